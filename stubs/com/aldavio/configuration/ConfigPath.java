// Stand-in for the platform's config address: the description key and the name of one stored instance.
package com.aldavio.configuration;

public class ConfigPath {
    private final String path;
    private final String name;

    public ConfigPath(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() { return path; }
    public String getName() { return name; }
}
