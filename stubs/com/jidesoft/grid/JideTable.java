// Replacement for JIDE's com.jidesoft.grid.JideTable: a JTable that can carry a NestedTableHeader.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JideTable extends JTable {
    private static final long serialVersionUID = 1L;

    public JideTable(TableModel model) {
        super(model);
    }

    /** On: the header becomes a NestedTableHeader (group labels above the column names); off: a plain header. */
    public void setNestedTableHeader(boolean nested) {
        if (nested != getTableHeader() instanceof NestedTableHeader)
            setTableHeader(nested ? new NestedTableHeader(getColumnModel()) : createDefaultTableHeader());
    }
}
