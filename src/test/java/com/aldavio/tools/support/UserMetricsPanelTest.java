/*
 * Checks that the panel shows one row per user in user-id order, with columns grouped under a
 * nested header by their group name. It also checks that values refresh on a second setUserMetrics
 * call and that selected rows map back to user ids.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.user.metrics.UserMetrics;
import com.jidesoft.grid.NestedTableHeader;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import org.junit.jupiter.api.Test;

class UserMetricsPanelTest {

    @Test
    void rowsAreUsersInNameOrderAndTheSelectionGivesTheirIds() throws Exception {
        UserMetrics metrics = new UserMetrics();
        metrics.addColumn("User", "Users", String.class);
        metrics.addColumn("Tickets", "Memory", Integer.class);
        metrics.addColumn("IPs", "Users", String.class);
        metrics.setValue("u2", "User", "u2");
        metrics.setValue("u2", "Tickets", 7);
        metrics.setValue("u1", "User", "u1");
        metrics.setValue("u1", "IPs", "127.0.0.1");
        UserMetricsPanel panel = new UserMetricsPanel();
        panel.setUserMetrics(metrics);
        // An empty task run with invokeAndWait returns only after the events queued before it, so
        // any update setUserMetrics posted to the event thread has been applied.
        EventQueue.invokeAndWait(() -> { });

        JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        assertTrue(table.getTableHeader() instanceof NestedTableHeader);
        // IPs was added after Tickets yet sits in column 1, next to User, since both belong to the
        // Users group; row 0 is u1 though u2 was set first.
        assertEquals("IPs", table.getColumnName(1));
        assertEquals("127.0.0.1", table.getValueAt(0, 1));
        assertEquals(7, table.getValueAt(1, 2));

        metrics.setValue("u2", "Tickets", 9);
        panel.setUserMetrics(metrics);
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
        assertEquals(9, table.getValueAt(1, 2));
        List<String> users = new ArrayList<String>();
        panel.getSelectedUsers(users);
        assertEquals(Arrays.asList("u2"), users);
    }
}
