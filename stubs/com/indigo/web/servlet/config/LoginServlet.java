// Stand-in for the platform's web sign-in: a form at /login that signs the session in through UserProfile.login.
package com.indigo.web.servlet.config;

import com.aldavio.clientstartup.AldavioPasswordService;
import com.indigo.zclasses.UserProfile;
import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringEscapeUtils;

public class LoginServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final String APP_NAME = "aldavio";

    static String userAttribute(String appName) { return appName + ".user"; }

    public static void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String from = req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        resp.sendRedirect(req.getContextPath() + "/login?from=" + java.net.URLEncoder.encode(from, "UTF-8"));
    }

    public static void createErrorHTML(Throwable t, PrintWriter writer) {
        writer.write("<html><body><h3>Error</h3><p>" + StringEscapeUtils.escapeHtml(String.valueOf(t.getMessage()))
                + "</p></body></html>");
        writer.flush();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html");
        String from = StringEscapeUtils.escapeHtml(req.getParameter("from") == null ? "" : req.getParameter("from"));
        resp.getWriter().write("<html><body><form method=\"post\">User <input name=\"userid\"> Password"
                + " <input type=\"password\" name=\"password\"><input type=\"hidden\" name=\"from\" value=\"" + from
                + "\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String userId = req.getParameter("userid");
        String password = req.getParameter("password");
        UserProfile profile = null;
        try {
            if (userId != null && !userId.isEmpty() && password != null) {
                profile = UserProfile.login(userId, AldavioPasswordService.hashAndHex(userId + password));
            }
        } catch (Exception e) {
            createErrorHTML(e, resp.getWriter());
            return;
        }
        if (profile == null) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Invalid user or password");
            return;
        }
        req.getSession(true).setAttribute(userAttribute(APP_NAME), profile.getUserId());
        String from = req.getParameter("from");
        if (from != null && from.startsWith(req.getContextPath() + "/")) {
            resp.sendRedirect(from);
        } else {
            resp.getWriter().write("Signed in as " + profile.getUserId());
        }
    }
}
