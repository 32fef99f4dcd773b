// Stand-in for the platform's stored configuration: a named value with attributes and named children.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Config implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String path;
    private final String name;
    private Object value;
    private final Map<String, Config> children = new LinkedHashMap<String, Config>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /** path is the description key for a stored config, null for a child. */
    public Config(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() { return path; }
    public String getName() { return name; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    public Config getChild(String name) { return children.get(name); }
    public void addChild(Config child) { children.put(child.getName(), child); }

    public void addAttribute(String key, Object attribute) { attributes.put(key, attribute); }
    public Object getAttribute(String key) { return attributes.get(key); }

    public boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Long getLongValue() {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }

    public String getStringValue() { return value == null ? null : value.toString(); }

    public String toString(boolean withChildren) {
        StringBuilder sb = new StringBuilder(name).append('=').append(value);
        if (!attributes.isEmpty()) {
            sb.append(' ').append(attributes);
        }
        if (withChildren && !children.isEmpty()) {
            List<String> parts = new ArrayList<String>();
            for (Config child : children.values()) {
                parts.add(child.toString(true));
            }
            sb.append(" {").append(String.join(", ", parts)).append('}');
        }
        return sb.toString();
    }

    @Override
    public String toString() { return toString(false); }
}
