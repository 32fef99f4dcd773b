// Stand-in for the platform's config-to-bean mapping: fills the description's type through the setters of its fields.
package com.aldavio.configuration;

import com.aldavio.configuration.util.ConfigHelper;

public class ConfigObjectManager {
    private static final ConfigObjectManager INSTANCE = new ConfigObjectManager();

    public static ConfigObjectManager getInstance() { return INSTANCE; }

    /** Stored values, or the defaults when nothing is stored, go to set + variable name with the field's type. */
    public Object getConfigObject(String path) throws Exception {
        IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
        ConfigDescription description = manager.getConfigDescription(path);
        if (description == null || description.getType() == null) {
            throw new IllegalArgumentException("No typed config description registered for " + path);
        }
        Config config = manager.loadSingleInstanceConfig(path);
        if (config == null) {
            config = ConfigHelper.getDefaultConfig(null, description);
        }
        Object bean = description.getType().getDeclaredConstructor().newInstance();
        for (ConfigDescription field : description.getChildren()) {
            String variable = field.getVariableName();
            if (variable != null) {
                Config child = config.getChild(field.getKey());
                String setter = "set" + Character.toUpperCase(variable.charAt(0)) + variable.substring(1);
                description.getType().getMethod(setter, field.getType())
                        .invoke(bean, child == null ? field.getDefaultValue() : child.getValue());
            }
        }
        return bean;
    }
}
