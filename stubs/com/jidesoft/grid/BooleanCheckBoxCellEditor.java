// Replacement for JIDE's com.jidesoft.grid.BooleanCheckBoxCellEditor: a check-box editor for Boolean cells.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BooleanCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBoxCellEditor");
    private final JCheckBox checkBox = new JCheckBox();

    public BooleanCheckBoxCellEditor() {
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        checkBox.addActionListener(e -> stopCellEditing());
    }

    @Override
    public Object getCellEditorValue() {
        return checkBox.isSelected();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        checkBox.setSelected(Boolean.TRUE.equals(value));
        checkBox.setBackground(table.getSelectionBackground());
        return checkBox;
    }
}
