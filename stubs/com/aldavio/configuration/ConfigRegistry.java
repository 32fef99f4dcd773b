// Stand-in for the platform's start-up step that registers the config descriptors found in package "configdescriptor".
package com.aldavio.configuration;

import com.indigo.utils.Log;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ConfigRegistry {
    private static final String CLASS_NAME = ConfigRegistry.class.getSimpleName();
    private static final String PACKAGE = "configdescriptor";

    public static void registerDescriptors() {
        final String METHOD = "registerDescriptors";
        ConfigStore store = (ConfigStore) ConfigManagerFactory.getInstance().getConfigManager();
        try {
            for (String className : classNames()) {
                Class<?> type = Class.forName(PACKAGE + "." + className);
                if (ConfigDescriptor.class.isAssignableFrom(type) && !type.isInterface()) {
                    try {
                        store.register((ConfigDescriptor) type.getDeclaredConstructor().newInstance());
                    } catch (Exception e) {
                        Log.error(CLASS_NAME, METHOD, "Could not register " + type.getName(), e);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(CLASS_NAME, METHOD, "Could not list package " + PACKAGE, e);
        }
    }

    /** Names of the top-level classes of the package, from class folders and jars on the class path. */
    private static List<String> classNames() throws Exception {
        List<String> names = new ArrayList<String>();
        Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(PACKAGE);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    addClassName(names, file);
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(PACKAGE + "/") && entry.indexOf('/', PACKAGE.length() + 1) < 0) {
                            addClassName(names, entry.substring(PACKAGE.length() + 1));
                        }
                    }
                }
            }
        }
        return names;
    }

    private static void addClassName(List<String> names, String file) {
        if (file.endsWith(".class") && file.indexOf('$') < 0) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }
}
