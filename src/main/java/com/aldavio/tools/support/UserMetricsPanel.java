/*
 * Shows per-user metrics in a Swing panel as a JIDE table whose nested header groups columns by
 * category. setUserMetrics reads a UserMetrics object under its lock, builds a fresh model and
 * table with rows sorted by user name, and hands it to setTable. On the event dispatch thread,
 * setTable either swaps in the whole table or copies the new data into the table already shown.
 * getSelectedUsers also reads that shown table on the event dispatch thread, so both paths share
 * the single table field.
 */
package com.aldavio.tools.support;

import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsColumn;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class UserMetricsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The table currently on screen. It stays null until the first setTable call reaches the event
     * dispatch thread, and only replaceTable assigns it.
     */
    private JTable table;

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setSize(800,600);


        // Sample data with nine columns in three categories and two users.
        final UserMetrics userMetrics = new UserMetrics();
        userMetrics.addColumn("User","Category 1", String.class);
        userMetrics.addColumn("Column 2","Category 1", String.class);
        userMetrics.addColumn("Column 3","Category 1", String.class);
        userMetrics.addColumn("Column 4","Category 2", String.class);
        userMetrics.addColumn("Column 5","Category 2", String.class);
        userMetrics.addColumn("Column 6","Category 2", String.class);
        userMetrics.addColumn("Column 7","Category 3", Integer.class);
        userMetrics.addColumn("Column 8","Category 3", Integer.class);
        userMetrics.addColumn("Column 9","Category 3", Integer.class);
        userMetrics.setValue("user1","User","user1");
        userMetrics.setValue("user1","Column 2","value 2");
        userMetrics.setValue("user1","Column 3","value 3");
        userMetrics.setValue("user1","Column 4","value 4");
        userMetrics.setValue("user1","Column 5","value 5");
        userMetrics.setValue("user1","Column 6","value 6");
        userMetrics.setValue("user1","Column 7",7);
        userMetrics.setValue("user1","Column 8",8);
        userMetrics.setValue("user1","Column 9",9);
        userMetrics.setValue("user2","User","user2");
        userMetrics.setValue("user2","Column 2","value 2");
        userMetrics.setValue("user2","Column 3","value 3");
        userMetrics.setValue("user2","Column 4","value 4");
        userMetrics.setValue("user2","Column 5","value 5");
        userMetrics.setValue("user2","Column 6","value 6");
        userMetrics.setValue("user2","Column 7",7);
        userMetrics.setValue("user2","Column 8",8);
        userMetrics.setValue("user2","Column 9",9);

        UserMetricsPanel userMetricsPanel = new UserMetricsPanel();
        userMetricsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Called from the main thread, so setTable posts the table to the event dispatch thread
        // with invokeLater, possibly after the frame is already visible.
        userMetricsPanel.setUserMetrics(userMetrics);
        frame.setContentPane(userMetricsPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * DefaultTableModel whose column names and classes come from plain arrays. getColumnName and
     * getColumnClass index straight into them, so each array needs one entry per model column.
     */
    private class UserMetricsTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 1L;

        private Class<?>[] columnTypes;
        private String[] columnNames;

        public UserMetricsTableModel(int rowCount, int columnCount) {
            super(rowCount, columnCount);
        }

        public void setColumnNames(String[] columnNames) {
            this.columnNames = columnNames;
        }

        public void setColumnTypes(Class<?>[] columnTypes) {
            this.columnTypes = columnTypes;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnTypes[columnIndex];
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }
    };



    /**
     * Clears the list, then adds the model column 0 value of each selected row. Off the event
     * dispatch thread it reruns itself there through invokeAndWait and blocks until that run ends.
     * Any exception from the hand-off is discarded. Nothing is added while no table is shown.
     */
    public void getSelectedUsers(final List<String> users) {
        users.clear();

        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        getSelectedUsers(users);
                    }
                });
            }
            catch (Throwable e) {
            }
        }
        else if (table != null) {
            int[] selectedRows = table.getSelectedRows();
            TableModel model = table.getModel();
            for (int i = 0; i < selectedRows.length; i++) {
                // Selected indices are used directly as model rows, and column 0 is taken to hold
                // the user name, as the "User" column does in main.
                users.add((String) model.getValueAt(selectedRows[i], 0));
            }
        }
    }

    public void setUserMetrics(UserMetrics userMetrics) {
        // Holding the monitor of userMetrics means code synchronized on the same object cannot
        // change it while categories, columns and cells are read.
        synchronized (userMetrics) {
            List<String> categories = userMetrics.getColumnCategories();

            Map<String, Map<String, Serializable>> tableData = userMetrics.getTable();
            Set<String> userSet = tableData.keySet();
            String[] users = new String[userSet.size()];
            tableData.keySet().toArray(users);
            // Row i belongs to users[i] in natural String order. For example, user1 lands in row 0
            // and user2 in row 1.
            Arrays.sort(users);

            int rowCount = tableData.size();

            List<UserMetricsColumn> allColumnsList = userMetrics.getAllColumns();
            String[] allColumns = new String[allColumnsList.size()];
            for (int i = 0; i < allColumns.length; i++) {
                allColumns[i] = allColumnsList.get(i).getColumnName();
            }

            int columnCount = allColumnsList.size();

            UserMetricsTableModel model = new UserMetricsTableModel(rowCount, columnCount);
            model.setColumnNames(allColumns);

            JideTable table = new JideTable(model);
            table.setNestedTableHeader(true);
            NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
            TableColumnModel columnModel = table.getColumnModel();

            Class<?>[] columnTypes = new Class[columnCount];

            // idx is the model column index and keeps counting across categories. A first category
            // of three columns fills 0 to 2, and the next category starts at 3. More category
            // columns than columnCount would overrun columnTypes.
            int idx = 0;
            for (String category : categories) {
                TableColumnGroup columnGroup = new TableColumnGroup(category);

                List<UserMetricsColumn> columns = userMetrics.getColumns(category);
                for (UserMetricsColumn column : columns) {
                    for (int i = 0; i < users.length; i++) {
                        Map<String, Serializable> row = tableData.get(users[i]);
                        // A user with no entry for this column gets a null cell.
                        Serializable value = row.get(column.getColumnName());
                        model.setValueAt(value, i, idx);
                    }

                    columnTypes[idx] = column.getType();
                    // Putting the view column at idx into the group makes the nested header draw
                    // the category name above its columns.
                    columnGroup.add(columnModel.getColumn(idx));

                    idx++;
                }

                header.addColumnGroup(columnGroup);
            }

            model.setColumnTypes(columnTypes);

            setTable(table);
        }
    }

    /**
     * Work is forced onto the event dispatch thread. Off it, the method re-posts itself with
     * invokeLater and returns at once, so the caller never waits.
     */
    private void setTable(JTable table) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setTable(table);
                }
            });
            return;
        }

        // The whole table is replaced when nothing is shown yet, or when the column count or any
        // column name differs. Only the new table carries the new header groups. Otherwise the
        // shown component stays and just its data changes.
        if (this.table == null) {
            replaceTable(table);
        }
        else {
            UserMetricsTableModel shownModel = (UserMetricsTableModel) this.table.getModel();
            UserMetricsTableModel newModel = (UserMetricsTableModel) table.getModel();

            if (shownModel.getColumnCount() != newModel.getColumnCount()) {
                replaceTable(table);
            }
            else {
                // Make sure the columns are actually the same
                for (int c = shownModel.getColumnCount() - 1; c >= 0; c--) {
                    if (!shownModel.getColumnName(c).equals(newModel.getColumnName(c))) {
                        replaceTable(table);
                        return;
                    }
                }

                // Add any additional rows that need to be added
                for (int r = shownModel.getRowCount(); r < newModel.getRowCount(); r++) {
                    // Appends rows past the shown count. For example, shown 2 and new 4 appends
                    // new rows 2 and 3.
                    shownModel.addRow((Vector) newModel.getDataVector().get(r));
                }

                // Remove any rows that need to be removed
                while (shownModel.getRowCount() > newModel.getRowCount()) {
                    // Trims from the end. For example, shown 3 and new 2 removes row 2 only.
                    shownModel.removeRow(shownModel.getRowCount() - 1);
                }

                // Update the rows
                for (int r = newModel.getRowCount() - 1; r >= 0; r--) {
                    for (int c = newModel.getColumnCount() - 1; c >= 0; c--) {
                        // Every cell is copied, including rows just appended. Only names were
                        // compared, so the shown model keeps its existing column classes.
                        shownModel.setValueAt(newModel.getValueAt(r, c), r, c);
                    }
                }
            }
        }
    }

    /**
     * Only reached on the event dispatch thread through setTable. validate lays out the new scroll
     * pane, because the panel may already be on screen.
     */
    private void replaceTable(JTable table) {
        this.table = table;

        removeAll();
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        validate();
    }
}
