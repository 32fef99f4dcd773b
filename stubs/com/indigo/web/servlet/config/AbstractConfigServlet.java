// Stand-in for the platform's base config servlet: sign-in is not rebuilt, so every request is let through.
package com.indigo.web.servlet.config;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractConfigServlet {

    public static boolean validateUser(HttpServletRequest req, String appName) {
        return true;
    }
}
