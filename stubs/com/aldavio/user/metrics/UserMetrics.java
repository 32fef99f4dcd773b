// Stand-in for the platform's user-metrics table: one row per user id, values by column name, columns grouped by category.
package com.aldavio.user.metrics;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserMetrics implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Columns by category, categories and columns in the order they were first added. */
    private final Map<String, List<UserMetricsColumn>> columns = new LinkedHashMap<String, List<UserMetricsColumn>>();
    private final Map<String, Map<String, Serializable>> table = new TreeMap<String, Map<String, Serializable>>();

    public synchronized void addColumn(String name, String category, Class<?> type) {
        addColumn(new UserMetricsColumn(name, category, type));
    }

    /** A column whose name is already known keeps its first category and type. */
    public synchronized void addColumn(UserMetricsColumn column) {
        for (UserMetricsColumn known : getAllColumns()) {
            if (known.getColumnName().equals(column.getColumnName())) {
                return;
            }
        }
        columns.computeIfAbsent(column.getCategory(), c -> new ArrayList<UserMetricsColumn>()).add(column);
    }

    public synchronized void setValue(String user, String column, Serializable value) {
        table.computeIfAbsent(user, u -> new LinkedHashMap<String, Serializable>()).put(column, value);
    }

    public synchronized Serializable getValue(String user, String column) {
        Map<String, Serializable> row = table.get(user);
        return row == null ? null : row.get(column);
    }

    public synchronized Map<String, Serializable> getRow(String user) { return table.get(user); }

    public synchronized Map<String, Serializable> removeRow(String user) { return table.remove(user); }

    /** The rows by user id, in user id order. */
    public synchronized Map<String, Map<String, Serializable>> getTable() { return table; }

    public synchronized List<String> getColumnCategories() { return new ArrayList<String>(columns.keySet()); }

    public synchronized List<UserMetricsColumn> getColumns(String category) {
        List<UserMetricsColumn> list = columns.get(category);
        return list == null ? new ArrayList<UserMetricsColumn>() : new ArrayList<UserMetricsColumn>(list);
    }

    /** All columns, category by category, in the same order as {@link #getColumns(String)} over the categories. */
    public synchronized List<UserMetricsColumn> getAllColumns() {
        List<UserMetricsColumn> all = new ArrayList<UserMetricsColumn>();
        for (List<UserMetricsColumn> list : columns.values()) {
            all.addAll(list);
        }
        return all;
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException { out.defaultWriteObject(); }
}
