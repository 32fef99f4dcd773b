// Stand-in for the platform's reference to the editor class of a config field.
package com.aldavio.configuration;

import java.io.Serializable;

public class EditorProperty implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String editorClassName;

    public EditorProperty(String editorClassName) { this.editorClassName = editorClassName; }

    public String getEditorClassName() { return editorClassName; }
}
