// Stand-in for the platform's start-up step that registers the config descriptors found in package "configdescriptor".
package com.aldavio.configuration;

import com.aldavio.utils.ClassInfo;
import com.aldavio.utils.IsAssignableFromUtils;
import com.indigo.utils.Log;

public class ConfigRegistry {
    private static final String CLASS_NAME = ConfigRegistry.class.getSimpleName();
    private static final String PACKAGE = "configdescriptor.";

    public static void registerDescriptors() {
        ConfigStore store = (ConfigStore) ConfigManagerFactory.getInstance().getConfigManager();
        for (ClassInfo info : IsAssignableFromUtils.getInstance().getSubclassInfo(ConfigDescriptor.class.getName())) {
            if (info.getQualifiedClassName().startsWith(PACKAGE)) {
                try {
                    store.register((ConfigDescriptor) Class.forName(info.getQualifiedClassName()).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    Log.error(CLASS_NAME, "registerDescriptors", "Could not register " + info, e);
                }
            }
        }
    }
}
