// Stand-in for the platform's config helpers: builds a config holding a description's defaults.
package com.aldavio.configuration.util;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import java.util.ArrayList;
import java.util.Collection;

public class ConfigHelper {
    /** With no parent the result is a stored config named by the last part of the key; else it is added to the parent. */
    public static Config getDefaultConfig(Config parent, ConfigDescription description) throws Exception {
        if (description == null) {
            throw new IllegalArgumentException("No config description given");
        }
        String key = description.getKey();
        Config config = parent == null ? new Config(key, key.substring(key.lastIndexOf('/') + 1)) : new Config(null, key);
        Object value = description.getDefaultValue();
        config.setValue(value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : value);
        for (ConfigDescription child : description.getChildren()) {
            getDefaultConfig(config, child);
        }
        if (parent != null) {
            parent.addChild(config);
        }
        return config;
    }
}
