// Stand-in for the platform's database session: sign-in is not rebuilt, so preparing a profile loads nothing.
package com.indigo.utils;

import com.indigo.zclasses.UserProfile;

public interface IDataSource {
    void prepareUserProfile(UserProfile userProfile) throws Exception;
}
