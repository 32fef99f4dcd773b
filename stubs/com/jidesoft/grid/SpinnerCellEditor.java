// Replacement for JIDE's com.jidesoft.grid.SpinnerCellEditor: a JSpinner cell editor over a given SpinnerModel.
package com.jidesoft.grid;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.table.TableCellEditor;

public class SpinnerCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    private final JSpinner spinner;

    public SpinnerCellEditor(SpinnerModel model) {
        spinner = new JSpinner(model);
    }

    /** Commits the typed text; text that does not parse leaves the last valid value. */
    @Override
    public Object getCellEditorValue() {
        try {
            spinner.commitEdit();
        }
        catch (ParseException e) {
            // keep the last valid value
        }
        return spinner.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value != null)
            spinner.setValue(value);
        return spinner;
    }
}
