package com.aldavio.tools.support;

import com.indigo.utils.Log;

/**
 * Logging of the support tools to the platform log: debug lines, and audit lines (remote access, permissions)
 * that stay visible at the normal log level.
 */
public class LogUtils {

    private static final String AUDIT_PREFIX = "AUDIT: ";

    public static void log(String className, String methodName, String message) {
        Log.debug(className, methodName, message);
    }

    public static void logAudit(String className, String methodName, String message) {
        Log.notice(className, methodName, AUDIT_PREFIX + message);
    }
}
