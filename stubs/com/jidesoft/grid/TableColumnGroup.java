// Replacement for JIDE's com.jidesoft.grid.TableColumnGroup: a header label over a set of table columns.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

public class TableColumnGroup {
    private final String headerValue;
    private final List<TableColumn> columns = new ArrayList<>();

    public TableColumnGroup(String headerValue) { this.headerValue = headerValue; }
    public void add(TableColumn column) { columns.add(column); }
    String getHeaderValue() { return headerValue; }
    boolean contains(TableColumn column) { return columns.contains(column); }
}
