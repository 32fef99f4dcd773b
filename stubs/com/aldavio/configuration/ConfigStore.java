// Stand-in for the platform's config store: registered descriptions in memory, configs in files under the data folder.
package com.aldavio.configuration;

import com.aldavio.configuration.event.ConfigListener;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigStore implements IConfigManager {
    private static final String CLASS_NAME = ConfigStore.class.getSimpleName();
    private static final String SUFFIX = ".cfg";
    private final Map<String, ConfigDescription> descriptions = new ConcurrentHashMap<String, ConfigDescription>();
    private final Map<String, List<ConfigListener>> listeners = new ConcurrentHashMap<String, List<ConfigListener>>();

    /** Registers the descriptor's descriptions and, if it is migrateable and not yet migrated, saves its migrated configs. */
    public void register(ConfigDescriptor descriptor) throws Exception {
        List<ConfigDescription> list = descriptor.getConfigDescriptions();
        for (ConfigDescription cd : list) {
            descriptions.put(cd.getKey(), cd);
            Log.info(CLASS_NAME, "register", "Registered config description " + cd.getKey());
        }
        if (descriptor instanceof MigrateableConfigDescriptor && !((MigrateableConfigDescriptor) descriptor).isMigrationDone()) {
            for (Config config : ((MigrateableConfigDescriptor) descriptor).getMigratedConfigList(list)) {
                saveConfig(config);
                Log.notice(CLASS_NAME, "register", "Migrated config " + config.toString(true));
            }
        }
    }

    public ConfigDescription getConfigDescription(String key) { return descriptions.get(key); }

    public Config loadConfig(ConfigPath configPath) throws Exception {
        File file = file(configPath.getPath(), configPath.getName());
        return file.isFile() ? read(file) : null;
    }

    public synchronized Set<Config> loadConfigs(String path) throws Exception {
        Set<Config> configs = new LinkedHashSet<Config>();
        File[] files = dir(path).listFiles((d, name) -> name.endsWith(SUFFIX));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                configs.add(read(file));
            }
        }
        return configs;
    }

    public Config loadSingleInstanceConfig(String key) throws Exception {
        Set<Config> configs = loadConfigs(key);
        return configs.isEmpty() ? null : configs.iterator().next();
    }

    /** Checks the fields against their validators, writes the config to its file and tells the listeners of its path. */
    public void saveConfig(Config config) throws Exception {
        if (config.getPath() == null || config.getName() == null) {
            throw new IllegalArgumentException("A stored config needs a path and a name: " + config);
        }
        ConfigDescription cd = descriptions.get(config.getPath());
        if (cd != null) {
            for (ConfigDescription field : cd.getChildren()) {
                Config child = config.getChild(field.getKey());
                String message = field.getPropertyValidator() == null || child == null ? null : field.getPropertyValidator().validate(child);
                if (message != null) {
                    throw new IllegalArgumentException(field.getKey() + ": " + message);
                }
            }
        }
        synchronized (this) {
            File file = file(config.getPath(), config.getName());
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(config);
            }
        }
        HashSet<Config> saved = new HashSet<Config>();
        saved.add(config);
        SaveConfigEvent event = new SaveConfigEvent(config.getPath(), saved);
        for (ConfigListener listener : listeners.getOrDefault(config.getPath(), new CopyOnWriteArrayList<ConfigListener>())) {
            try {
                listener.configSaved(event);
            } catch (RuntimeException e) {
                Log.error(CLASS_NAME, "saveConfig", "Config listener of " + config.getPath() + " failed", e);
            }
        }
    }

    public void addConfigListener(String path, ConfigListener listener) {
        listeners.computeIfAbsent(path, p -> new CopyOnWriteArrayList<ConfigListener>()).add(listener);
    }

    public void removeConfigListener(String path, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    private static File dir(String path) {
        return new File(new File(PropertyFile.getInstance().getDataDir(), "config"), path);
    }

    private static File file(String path, String name) {
        return new File(dir(path), URLEncoder.encode(name, StandardCharsets.UTF_8) + SUFFIX);
    }

    private synchronized Config read(File file) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Config) in.readObject();
        }
    }
}
