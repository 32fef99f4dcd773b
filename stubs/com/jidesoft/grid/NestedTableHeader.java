// Replacement for JIDE's com.jidesoft.grid.NestedTableHeader: a table header with a top row of group labels spanning their columns.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NestedTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;
    private final List<TableColumnGroup> groups = new ArrayList<>();
    private final CellRendererPane rendererPane = new CellRendererPane();

    public NestedTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        add(rendererPane);
    }

    public void addColumnGroup(TableColumnGroup group) {
        groups.add(group);
        resizeAndRepaint();
    }

    private TableColumnGroup groupOf(int column) {
        for (TableColumnGroup group : groups)
            if (group.contains(getColumnModel().getColumn(column)))
                return group;
        return null;
    }

    /** Twice as tall once there are groups: labels above, column names below. */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (groups != null && !groups.isEmpty())
            size.height *= 2;
        return size;
    }

    /** With groups, column names take the lower half of the header; ungrouped ones are repainted full height. */
    @Override
    public Rectangle getHeaderRect(int column) {
        Rectangle r = super.getHeaderRect(column);
        if (groups != null && !groups.isEmpty()) {
            r.y = r.height / 2;
            r.height -= r.y;
        }
        return r;
    }

    /** Each group label spans the run of adjacent columns of that group; an ungrouped column's name fills the full height. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getTable() == null || groups.isEmpty())
            return;
        TableColumnModel model = getColumnModel();
        int top = getHeight() / 2;
        int x = 0;
        for (int c = 0; c < model.getColumnCount();) {
            TableColumnGroup group = groupOf(c);
            int width = 0;
            int first = c;
            do {
                width += model.getColumn(c++).getWidth();
            } while (group != null && c < model.getColumnCount() && groupOf(c) == group);
            TableColumn column = model.getColumn(first);
            TableCellRenderer renderer = group == null && column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                : getDefaultRenderer();
            Component label = renderer.getTableCellRendererComponent(getTable(),
                group == null ? column.getHeaderValue() : group.getHeaderValue(), false, false, -1, first);
            int height = group == null ? getHeight() : top;
            g.setColor(getBackground());
            g.fillRect(x, 0, width, height);
            rendererPane.paintComponent(g, label, this, x, 0, width, height, true);
            x += width;
        }
    }
}
