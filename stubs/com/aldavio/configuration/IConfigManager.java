// Stand-in for the platform's config store interface.
package com.aldavio.configuration;

import com.aldavio.configuration.event.ConfigListener;
import java.util.Set;

public interface IConfigManager {
    Config loadConfig(ConfigPath configPath) throws Exception;

    Set<Config> loadConfigs(String path) throws Exception;

    Config loadSingleInstanceConfig(String key) throws Exception;

    void saveConfig(Config config) throws Exception;

    ConfigDescription getConfigDescription(String key);

    void addConfigListener(String path, ConfigListener listener);

    void removeConfigListener(String path, ConfigListener listener);
}
