// Replacement for JIDE's com.jidesoft.grid.CellEditorManager: a global registry of cell editor factories by value type and EditorContext.
package com.jidesoft.grid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.CellEditor;

public class CellEditorManager {
    private static final EditorContext DEFAULT_CONTEXT = new EditorContext("");
    private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> EDITORS = new ConcurrentHashMap<>();

    /** Registers the editors used when a property names no context: a check box for Boolean. */
    public static void initDefaultEditor() {
        CellEditorFactory checkBox = BooleanCheckBoxCellEditor::new;
        registerEditor(Boolean.class, checkBox, BooleanCheckBoxCellEditor.CONTEXT);
        registerEditor(Boolean.class, checkBox, null);
    }

    /** A later registration for the same type and context replaces the earlier one. */
    public static void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        EDITORS.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(context == null ? DEFAULT_CONTEXT : context, factory);
    }

    /** A new editor for the type and context, else for the type alone; null when neither is registered. */
    public static CellEditor getEditor(Class<?> type, EditorContext context) {
        Map<EditorContext, CellEditorFactory> byContext = type == null ? null : EDITORS.get(type);
        if (byContext == null)
            return null;
        CellEditorFactory factory = byContext.get(context == null ? DEFAULT_CONTEXT : context);
        if (factory == null)
            factory = byContext.get(DEFAULT_CONTEXT);
        return factory == null ? null : factory.create();
    }
}
