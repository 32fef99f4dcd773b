// Stand-in for the platform's description of a config node or field: key, type, default, texts, editor and children.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigDescription implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private boolean multipleInstances;
    private Class<?> type;
    private Object defaultValue;
    private String displayName;
    private String description;
    private String category;
    private String variableName;
    private boolean required;
    private boolean editable = true;
    private List<?> choices;
    private ValueProvider valueProvider;
    private EditorProperty editorProperty;
    private IPropertyValidator propertyValidator;
    private Map<String, List<ConfigDescription>> dependencies;
    private final List<ConfigDescription> children = new ArrayList<ConfigDescription>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setMultipleInstances(boolean multipleInstances) { this.multipleInstances = multipleInstances; }
    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public Object getDefaultValue() { return defaultValue; }
    public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setDescription(String description) { this.description = description; }
    public void setCategory(String category) { this.category = category; }
    public String getVariableName() { return variableName; }
    public void setVariableName(String variableName) { this.variableName = variableName; }
    public void setRequired(boolean required) { this.required = required; }
    public void setEditorProperty(EditorProperty editorProperty) { this.editorProperty = editorProperty; }
    public IPropertyValidator getPropertyValidator() { return propertyValidator; }
    public void setPropertyValidator(IPropertyValidator propertyValidator) { this.propertyValidator = propertyValidator; }
    public void setDependencies(Map<String, List<ConfigDescription>> dependencies) { this.dependencies = dependencies; }
    public List<ConfigDescription> getChildren() { return children; }
    public void addChild(ConfigDescription child) { children.add(child); }

    public ConfigDescription addBooleanConfigDescription(String key, String displayName, boolean defaultValue,
            String description, String category, boolean required) {
        ConfigDescription cd = addField(key, Boolean.class, Boolean.valueOf(defaultValue), category, description, required);
        cd.setDisplayName(displayName);
        return cd;
    }

    public ConfigDescription addLongFieldConfigDescription(String key, long defaultValue) {
        return addField(key, Long.class, Long.valueOf(defaultValue), null, null, false);
    }

    public ConfigDescription addStringFieldConfigDescription(String key) {
        return addField(key, String.class, null, null, null, false);
    }

    /** A multi-choice field: the value is an ArrayList of some of the given values, the defaults at first. */
    public ConfigDescription addCheckBoxListComboBoxConfigDescription(String key, List<?> values, List<?> defaults,
            String category, String description, boolean required, boolean editable) {
        ConfigDescription cd = addField(key, ArrayList.class, new ArrayList<Object>(defaults), category, description, required);
        cd.choices = values;
        cd.editable = editable;
        return cd;
    }

    public ConfigDescription addComboBoxFieldDescription(String key, ValueProvider valueProvider, Class<?> type,
            String category, String description, boolean required, boolean editable) {
        ConfigDescription cd = addField(key, type, null, category, description, required);
        cd.valueProvider = valueProvider;
        cd.editable = editable;
        return cd;
    }

    private ConfigDescription addField(String key, Class<?> type, Object defaultValue, String category, String description,
            boolean required) {
        ConfigDescription cd = new ConfigDescription();
        cd.key = key;
        cd.type = type;
        cd.defaultValue = defaultValue;
        cd.category = category;
        cd.description = description;
        cd.required = required;
        addChild(cd);
        return cd;
    }
}
