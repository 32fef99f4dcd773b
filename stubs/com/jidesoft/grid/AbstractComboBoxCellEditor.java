// Replacement for JIDE's com.jidesoft.grid.AbstractComboBoxCellEditor: a cell editor around an AbstractComboBox made by the subclass.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.combobox.AbstractComboBox;

public abstract class AbstractComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    private AbstractComboBox comboBox;

    public abstract AbstractComboBox createAbstractComboBox();

    /** Made on first use; picking an item or pressing Enter ends the edit. */
    public AbstractComboBox getComboBox() {
        if (comboBox == null) {
            comboBox = createAbstractComboBox();
            comboBox.addActionListener(e -> stopCellEditing());
        }
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        return getComboBox().getSelectedItem();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        getComboBox().setSelectedItem(value);
        return comboBox;
    }
}
