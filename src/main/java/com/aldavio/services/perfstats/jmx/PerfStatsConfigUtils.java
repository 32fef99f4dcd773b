/*
 * Loads the JMX Statistics Tool preferences through a config manager; when none are stored, it
 * builds defaults from the catalog description and saves them so later loads find them.
 */
package com.aldavio.services.perfstats.jmx;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.ConfigHelper;

public class PerfStatsConfigUtils {
    /**
     * Returns null when configManager is null, when neither a stored nor a default config exists,
     * or after any exception, which is logged rather than thrown.
     */
    public static Config getPreferencesConfig(IConfigManager configManager) {
        Config prefsConfig = null;
        
        try {
            if (configManager == null) {
                return null;
            }
            
            // Load up the config
            prefsConfig = configManager.loadConfig(new ConfigPath("/SupportTools/JMX Statistics Tool", "JMX Statistics Tool"));
            
            Config defaultConfig = null;
            if (prefsConfig == null) {
                defaultConfig = getDefaultConfig(configManager);
            }

            // Reached only when nothing was stored.
            if (defaultConfig != null) {
                // No stored config was found, so persist the defaults
                configManager.saveConfig(defaultConfig);
                Log.notice(PerfStatsConfigUtils.class.getSimpleName(), "getPreferencesConfig",
                                  "Saved Generic logger preferences config to DB : " + defaultConfig.toString(true));
                prefsConfig = defaultConfig;
            }
        } catch (Exception e) {
            Log.error(PerfStatsConfigUtils.class.getSimpleName(), "getPreferencesConfig",
                          "Exception occurred while retrieving PerfStatsMBean config", e);
        }
        return prefsConfig;
    }

    // Get the default Config from the catalog
    private static Config getDefaultConfig(IConfigManager configManager)
            throws Exception {
        // Defaults come from the config description registered under the same path used for
        // loading.
        return ConfigHelper.getDefaultConfig(null,
                        configManager.getConfigDescription("/SupportTools/JMX Statistics Tool"));
    }
}
