// Stand-in for the platform's JIDE licence helper: it holds no licence key and unlocks nothing.
package com.aldavio.library.util;

public class JIDEUtil {
    public static void verifyLicence() {
    }
}
