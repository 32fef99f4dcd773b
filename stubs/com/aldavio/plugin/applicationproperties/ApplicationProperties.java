// Stand-in for the platform's application properties: per application id, defaults and per-user overrides read from the file named by the setting ApplicationPropertiesFile (keys "<appId>.<KEY>" and "<userId>.<appId>.<KEY>").
package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.properties.PropertyFile;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApplicationProperties {
    public static final String FILE_SETTING = "ApplicationPropertiesFile";
    private static final ApplicationProperties INSTANCE = new ApplicationProperties();
    private Properties cache;

    public static ApplicationProperties getInstance() { return INSTANCE; }

    /** Forgets what was read, so the next call reads the file again. */
    public synchronized void clearCache() { cache = null; }

    /** Application id to its properties for the user: the defaults overlaid with the user's own values. */
    public synchronized Map<String, Properties> getEffectiveData(String userId) throws IOException {
        if (cache == null) {
            Properties read = new Properties();
            try (InputStream in = new FileInputStream(PropertyFile.getInstance().getProperty(FILE_SETTING, "stubs/settings/application.properties"))) {
                read.load(in);
            }
            cache = read;
        }
        Map<String, Properties> data = new HashMap<String, Properties>();
        for (int pass = 0; pass < 2; pass++) {
            for (String key : cache.stringPropertyNames()) {
                String[] parts = key.split("\\.");
                if (pass == 0 && parts.length == 2) {
                    data.computeIfAbsent(parts[0], a -> new Properties()).setProperty(parts[1], cache.getProperty(key).trim());
                } else if (pass == 1 && parts.length == 3 && parts[0].equals(userId)) {
                    data.computeIfAbsent(parts[1], a -> new Properties()).setProperty(parts[2], cache.getProperty(key).trim());
                }
            }
        }
        return data;
    }
}
