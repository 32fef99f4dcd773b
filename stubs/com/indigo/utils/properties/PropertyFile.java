// Stand-in for the platform's settings: one properties file, named by the system property "aldavio.settings"
// (the launcher sets it from its command line); ${name} in a value is replaced by that system property.
package com.indigo.utils.properties;

import com.indigo.utils.Required;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyFile {
    public static final String SETTINGS_PROPERTY = "aldavio.settings";
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final PropertyFile INSTANCE = new PropertyFile();
    private final Properties properties = new Properties();

    private PropertyFile() {
        String settings = System.getProperty(SETTINGS_PROPERTY);
        if (settings != null) {
            try (InputStream in = new FileInputStream(settings)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read settings " + settings, e);
            }
        }
    }

    public static PropertyFile getInstance() { return INSTANCE; }

    public void init(Properties userProperties) { properties.putAll(userProperties); }

    public String getProperty(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(value);
        StringBuffer expanded = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(expanded, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
        }
        return m.appendTail(expanded).toString().trim();
    }

    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public int getInteger(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue, Required required) {
        String value = getProperty(key);
        if (value == null && required == Required.REQUIRED) {
            throw new IllegalStateException("Missing setting " + key);
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String[] getBasketServerHosts() { return getProperty("BasketServerHosts", "localhost").split("\\s*,\\s*"); }
    public String getHTTPSPort() { return getProperty("HTTPSPort"); }
    public int getLogLevel(int defaultLevel) { return getInteger("LogLevel", defaultLevel); }
    public String getNamingProvider() { return getProperty("java.naming.provider.url"); }

    public String getRootDir() { return new File(getProperty("Root", ".")).toPath().toAbsolutePath().normalize().toString(); }
    public String getDataDir() { return getProperty("DataDir", getRootDir() + File.separator + "data"); }
    public String getClientLogDir() { return getProperty("ClientLogDir", getDataDir() + File.separator + "logs" + File.separator + "client"); }
    public String getAlgorithmsLogDir() { return getProperty("AlgorithmsLogDir", getDataDir() + File.separator + "logs" + File.separator + "algorithms"); }
    /** Largest size of a statistics history file, in MB. */
    public double getStatsSize() { return Double.parseDouble(getProperty("StatsSize", "1")); }
    /** Days a dated log or statistics file is kept (0 keeps them all). */
    public int getLogDaysToLive() { return getInteger("LogDaysToLive", 30); }

    public boolean isClient() { return "CLIENT".equals(getProperty("PROCESS_CODE", "CLIENT")); }
    public boolean isServer() { return "BASKET_SERVER".equals(getProperty("PROCESS_CODE")); }
    public boolean isFaceless() { return "FACELESS_CLIENT".equals(getProperty("PROCESS_CODE")); }

    @Override
    public String toString() { return new TreeMap<Object, Object>(properties).toString(); }
}
