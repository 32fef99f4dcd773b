// Stand-in for the platform's check-box editor of a Boolean config field.
package com.aldavio.library.ui.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanEditor {
    private final JCheckBox checkBox = new JCheckBox();

    public void set(Object value) {
        checkBox.setSelected(Boolean.TRUE.equals(value));
    }

    public JComponent getEditorComponent() { return checkBox; }

    public void setEditable(boolean editable) { checkBox.setEnabled(editable); }
}
