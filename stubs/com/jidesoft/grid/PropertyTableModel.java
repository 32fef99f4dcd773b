// Replacement for JIDE's com.jidesoft.grid.PropertyTableModel: properties grouped under expandable category rows, in a name/value table model.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import com.jidesoft.converter.ObjectConverterManager;

public class PropertyTableModel<T extends Property> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private final Map<String, List<T>> categories = new LinkedHashMap<>();
    private final Set<String> expanded = new HashSet<>();
    /** Each row is a category name (String) or a property. */
    private final List<Object> rows = new ArrayList<>();

    /** Categories come in {@code categoryOrder} first, then in the order first met; empty ones get no row. */
    public PropertyTableModel(List<T> properties, String[] categoryOrder) {
        for (String category : categoryOrder == null ? new String[0] : categoryOrder)
            categories.put(category, new ArrayList<>());
        for (T property : properties)
            categories.computeIfAbsent(Objects.toString(property.getCategory(), ""), c -> new ArrayList<>()).add(property);
        categories.values().removeIf(List::isEmpty);
        setExpanded(Set.of());
    }

    /** Shows the properties of the given categories only. */
    private void setExpanded(Set<String> shown) {
        expanded.clear();
        expanded.addAll(shown);
        rows.clear();
        categories.forEach((category, properties) -> {
            rows.add(category);
            if (expanded.contains(category))
                rows.addAll(properties);
        });
        fireTableDataChanged();
    }

    public void expandAll() { setExpanded(categories.keySet()); }
    public boolean isExpanded(String category) { return expanded.contains(category); }

    public void toggleCategory(String category) {
        Set<String> shown = new HashSet<>(expanded);
        if (!shown.remove(category))
            shown.add(category);
        setExpanded(shown);
    }

    /** The property shown at the row, or null for a category row. */
    public Property getPropertyAt(int row) {
        Object o = row >= 0 && row < rows.size() ? rows.get(row) : null;
        return o instanceof Property ? (Property) o : null;
    }

    @Override
    public int getRowCount() { return rows.size(); }
    @Override
    public int getColumnCount() { return 2; }
    @Override
    public String getColumnName(int column) { return column == 0 ? "Property" : "Value"; }

    @Override
    public Object getValueAt(int row, int column) {
        Property property = getPropertyAt(row);
        if (property == null)
            return column == 0 ? rows.get(row) : null;
        return column == 0 ? property.getName() : property.getValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Property property = getPropertyAt(row);
        return column == 1 && property != null && property.isEditable();
    }

    /** Text from a plain text editor is converted to the property's type; text that does not convert is dropped. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        Property property = getPropertyAt(row);
        if (column != 1 || property == null)
            return;
        Class<?> type = property.getType();
        if (value instanceof String && type != null && !type.isInstance(value)) {
            value = ObjectConverterManager.fromString((String) value, type, property.getConverterContext());
            if (value == null)
                return;
        }
        property.setValue(value);
        fireTableCellUpdated(row, column);
    }
}
