// Replacement for JIDE's com.jidesoft.grid.PropertyTable: a JTable over a PropertyTableModel; each property's editor comes from CellEditorManager.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.converter.ObjectConverterManager;

public class PropertyTable extends JTable {
    private static final long serialVersionUID = 1L;
    private final TableCellRenderer renderer = new Renderer();
    private boolean rowAutoResizes;

    /** A click on a category row shows or hides its properties. */
    public PropertyTable(PropertyTableModel<?> model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row >= 0 && model().getPropertyAt(row) == null)
                    model().toggleCategory((String) getValueAt(row, 0));
            }
        });
    }

    private PropertyTableModel<?> model() { return (PropertyTableModel<?>) getModel(); }
    /** The property at the selected row, or null when none or a category row is selected. */
    Property getSelectedProperty() { return model().getPropertyAt(getSelectedRow()); }
    public void expandFirstLevel() { model().expandAll(); }

    /** When on, each row is as tall as its tallest renderer or editor. */
    public void setRowAutoResizes(boolean rowAutoResizes) {
        this.rowAutoResizes = rowAutoResizes;
        resizeRows();
    }

    private void resizeRows() {
        for (int row = 0; rowAutoResizes && row < getRowCount(); row++) {
            int height = getRowHeight();
            for (int column = 0; column < getColumnCount(); column++) {
                height = Math.max(height, prepareRenderer(getCellRenderer(row, column), row, column).getPreferredSize().height);
                if (isCellEditable(row, column))
                    height = Math.max(height, getCellEditor(row, column)
                        .getTableCellEditorComponent(this, getValueAt(row, column), false, row, column).getPreferredSize().height);
            }
            if (height != getRowHeight(row))
                setRowHeight(row, height);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (rowAutoResizes && !isEditing())
            resizeRows();
    }

    /** The editor registered for the property's type and editor context, else the table's text editor. */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        Property property = model().getPropertyAt(row);
        CellEditor editor = property == null ? null : CellEditorManager.getEditor(property.getType(), property.getEditorContext());
        return editor instanceof TableCellEditor ? (TableCellEditor) editor : super.getCellEditor(row, column);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        Property property = model().getPropertyAt(row);
        if (property != null && column == 1 && property.getType() == Boolean.class)
            return getDefaultRenderer(Boolean.class);
        return renderer;
    }

    /** Category rows in bold with +/- marks; values as their converter text; read-only values in grey. */
    private class Renderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                int row, int column) {
            Property property = model().getPropertyAt(row);
            String text;
            if (property == null)
                text = column > 0 ? "" : (model().isExpanded((String) value) ? "\u2212 " : "+ ") + value;
            else if (column == 0 || value == null)
                text = value == null ? "" : "   " + value;
            else
                text = ObjectConverterManager.toString(value, property.getType(), property.getConverterContext());
            super.getTableCellRendererComponent(table, text, selected, focus, row, column);
            setFont(property == null ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
            Color background = property == null ? UIManager.getColor("TableHeader.background") : table.getBackground();
            setBackground(selected ? table.getSelectionBackground() : background);
            boolean readOnly = property != null && column == 1 && !property.isEditable();
            setForeground(selected ? table.getSelectionForeground() : readOnly ? Color.GRAY : table.getForeground());
            return this;
        }
    }
}
