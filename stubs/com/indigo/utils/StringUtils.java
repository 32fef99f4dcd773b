// Stand-in for the platform's string checks.
package com.indigo.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean isNullOrWhitespace(String s) { return s == null || s.trim().isEmpty(); }
}
