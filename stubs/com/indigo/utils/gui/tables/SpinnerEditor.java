// Stand-in for the platform's table cell editor that edits a value with a JSpinner.
package com.indigo.utils.gui.tables;

import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    protected JSpinner spinner;

    public SpinnerEditor(JSpinner spinner) { this.spinner = spinner; }

    @Override
    public Object getCellEditorValue() { return spinner.getValue(); }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value != null) {
            spinner.setValue(value);
        }
        return spinner;
    }
}
