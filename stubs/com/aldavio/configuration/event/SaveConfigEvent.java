// Stand-in for the platform's event of a config save: the path and the saved configs.
package com.aldavio.configuration.event;

import com.aldavio.configuration.Config;
import java.util.Collection;
import java.util.HashSet;

public class SaveConfigEvent {
    private final String path;
    private final HashSet<Config> configs;

    public SaveConfigEvent(String path, HashSet<Config> configs) {
        this.path = path;
        this.configs = configs;
    }

    public String getPath() { return path; }
    public Collection<Config> getConfigs() { return configs; }
}
