// Stand-in for the platform's GUI feature flags: "true"/"false" settings named by the flag's key.
package com.aldavio.config;

import com.indigo.utils.properties.PropertyFile;

public class GUIConfiguration {
    /** A flag that is not in the settings is off. */
    public static boolean isEnabled(String key) { return isEnabled(key, false); }

    public static boolean isEnabled(String key, boolean defaultValue) {
        return Boolean.parseBoolean(PropertyFile.getInstance().getProperty(key, String.valueOf(defaultValue)));
    }
}
