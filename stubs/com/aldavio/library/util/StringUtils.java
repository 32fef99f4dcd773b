// Stand-in for the platform's string helpers.
package com.aldavio.library.util;

public class StringUtils {
    public static boolean nullOrEmpty(String value) { return value == null || value.isEmpty(); }
    public static boolean notNullOrEmpty(String value) { return !nullOrEmpty(value); }
}
