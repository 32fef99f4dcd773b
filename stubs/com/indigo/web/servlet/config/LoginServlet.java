// Stand-in for the platform's web sign-in helpers: the redirect to its sign-in page and its error page.
package com.indigo.web.servlet.config;

import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringEscapeUtils;

public class LoginServlet {

    public static void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String from = req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        resp.sendRedirect(req.getContextPath() + "/login?from=" + java.net.URLEncoder.encode(from, "UTF-8"));
    }

    public static void createErrorHTML(Throwable t, PrintWriter writer) {
        writer.write("<html><body><h3>Error</h3><p>" + StringEscapeUtils.escapeHtml(String.valueOf(t.getMessage()))
                + "</p></body></html>");
        writer.flush();
    }
}
