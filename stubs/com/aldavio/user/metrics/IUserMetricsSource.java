// Stand-in for the platform's user-metrics store interface: the table of connected users that services fill and windows read.
package com.aldavio.user.metrics;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IUserMetricsSource {
    /** A copy of the table when reached remotely; the live table in the basket server. */
    UserMetrics getUserMetrics();

    /** Sets the given values in the user's row; a user without a row (not connected) is ignored. */
    void update(String userId, Map<String, Serializable> metrics);

    /** Same as {@link #update(String, Map)} for each pair; null slots are skipped. */
    void update(String[] userIds, Map<String, Serializable>[] metrics);

    void addColumns(List<UserMetricsColumn> columns);
}
