// Stand-in for the platform's access point to its config store.
package com.aldavio.configuration;

public class ConfigManagerFactory {
    private static final ConfigManagerFactory INSTANCE = new ConfigManagerFactory();
    private final ConfigStore store = new ConfigStore();

    public static ConfigManagerFactory getInstance() { return INSTANCE; }

    public IConfigManager getConfigManager() { return store; }
}
