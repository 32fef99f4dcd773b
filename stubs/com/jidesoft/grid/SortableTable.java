// Replacement for JIDE's com.jidesoft.grid.SortableTable: a JTable sorted by clicking its column headers.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {
    private static final long serialVersionUID = 1L;

    public SortableTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
    }

    /** The view row that shows the model row. */
    public int getSortedRowAt(int modelRow) {
        return convertRowIndexToView(modelRow);
    }

    @Override
    public void setRowSorter(RowSorter<? extends TableModel> sorter) {
        super.setRowSorter(sorter);
        TableModelWrapperUtils.register(getModel(), sorter);
    }
}
