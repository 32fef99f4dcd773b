// Stand-in for the platform's user profile; sign-in is not rebuilt: login accepts the user id it is given.
package com.indigo.zclasses;

import java.io.Serializable;
import java.util.Properties;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String userId;
    private final Properties userProperties = new Properties();

    public UserProfile(String userId) { this.userId = userId; }

    public static UserProfile login(String userId, String password) { return new UserProfile(userId); }

    public String getUserId() { return userId; }
    public String getSubId() { return userId; }
    public String getDbPassword() { return ""; }
    public Properties getUserProperties() { return userProperties; }
}
