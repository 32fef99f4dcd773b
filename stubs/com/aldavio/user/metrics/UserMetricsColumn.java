// Stand-in for the platform's user-metrics column: a name, the category it is grouped under and the type of its values.
package com.aldavio.user.metrics;

import java.io.Serializable;

public class UserMetricsColumn implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String columnName;
    private final String category;
    private final Class<?> type;

    public UserMetricsColumn(String columnName, String category, Class<?> type) {
        this.columnName = columnName;
        this.category = category;
        this.type = type;
    }

    public String getColumnName() { return columnName; }
    public String getCategory() { return category; }
    public Class<?> getType() { return type; }
}
