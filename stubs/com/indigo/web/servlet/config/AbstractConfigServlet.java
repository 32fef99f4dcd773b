// Stand-in for the platform's base config servlet: its session sign-in check.
package com.indigo.web.servlet.config;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractConfigServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** True when the request's session has signed in to the given web app (see LoginServlet). */
    public static boolean validateUser(HttpServletRequest req, String appName) {
        HttpSession session = req.getSession(false);
        return session != null && session.getAttribute(LoginServlet.userAttribute(appName)) != null;
    }
}
