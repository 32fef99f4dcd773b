// Replacement for JIDE's com.jidesoft.grid.Property: one named, typed, categorised row of a PropertyTable; subclasses hold the value.
package com.jidesoft.grid;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import com.jidesoft.converter.ConverterContext;

public abstract class Property implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String description;
    private final Class<?> type;
    private final String category;
    private ConverterContext converterContext;
    private EditorContext editorContext;
    private boolean editable = true;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    protected Property(String name) { this(name, null); }
    protected Property(String name, String description) { this(name, description, String.class); }
    protected Property(String name, String description, Class<?> type) { this(name, description, type, null); }
    protected Property(String name, String description, Class<?> type, String category) { this(name, description, type, category, null); }

    protected Property(String name, String description, Class<?> type, String category, ConverterContext context) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.category = category;
        this.converterContext = context;
    }

    public abstract void setValue(Object value);
    public abstract Object getValue();
    public boolean hasValue() { return getValue() != null; }

    public String getName() { return name; }
    /** Properties are not nested here, so the full name is the name. */
    public String getFullName() { return name; }
    public String getDescription() { return description; }
    public Class<?> getType() { return type; }
    public String getCategory() { return category; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext converterContext) { this.converterContext = converterContext; }
    public EditorContext getEditorContext() { return editorContext; }
    public void setEditorContext(EditorContext editorContext) { this.editorContext = editorContext; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }

    /**
     * No listener can be added to changes in this stub, so this fires to no one, unlike JIDE's
     * Property, which takes listeners through addPropertyChangeListener.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changes.firePropertyChange(propertyName, oldValue, newValue);
    }
}
