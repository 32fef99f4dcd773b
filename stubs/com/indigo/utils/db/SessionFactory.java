// Stand-in for the platform's database session factory; sign-in is not rebuilt and no database is opened.
package com.indigo.utils.db;

import com.indigo.utils.IDataSource;

public class SessionFactory {
    private static final IDataSource USER_SESSION = userProfile -> { };

    public static void initLoginSession(String driver, String url, String user, String password) {
    }

    public static void initUserSession(String driver, String url, String user, String password) {
    }

    public static IDataSource getUserSession() { return USER_SESSION; }
}
