// Replacement for JIDE's com.jidesoft.grid.TableModelWrapperUtils: maps a sorted table's view rows to its model rows.
package com.jidesoft.grid;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

public class TableModelWrapperUtils {
    /** The sorter a SortableTable uses over each model. */
    private static final Map<TableModel, WeakReference<RowSorter<?>>> SORTERS = new WeakHashMap<>();

    static synchronized void register(TableModel model, RowSorter<?> sorter) {
        if (model != null)
            SORTERS.put(model, new WeakReference<>(sorter));
    }

    /** The model rows shown at the view rows of the SortableTable over {@code model}; ascending when {@code sort}. */
    public static int[] getActualRowsAt(TableModel model, int[] viewRows, boolean sort) {
        RowSorter<?> sorter;
        synchronized (TableModelWrapperUtils.class) {
            WeakReference<RowSorter<?>> ref = SORTERS.get(model);
            sorter = ref == null ? null : ref.get();
        }
        int[] rows = viewRows.clone();
        for (int i = 0; sorter != null && i < rows.length; i++)
            rows[i] = sorter.convertRowIndexToModel(rows[i]);
        if (sort)
            Arrays.sort(rows);
        return rows;
    }
}
