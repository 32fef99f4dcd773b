/*
 * Checks that the memory service fills this user's metrics row with the ticket count, which is the
 * sum of the outbound and inbound ticket stores, and with memory figures where total is at least
 * free.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsSource;
import com.indigo.main.TestPlatform;
import com.indigo.sahara.communicator.ZConnection;
import org.junit.jupiter.api.Test;

class UserMetricMemoryServiceTest {

    @Test
    void theClientsTicketsAndMemoryReachItsRowOnTheServer() throws Exception {
        TestPlatform.start();
        TestPlatform.serveRegistry();
        UserMetrics table = UserMetricsSource.getLocal().getUserMetrics();
        // Clearing Total Memory first makes its reappearance the sign that the service has written
        // the row.
        table.setValue(TestPlatform.USER, "Total Memory", null);
        UserMetricMemoryService service = new UserMetricMemoryService();
        service.start();
        try {
            // Waits up to 50 × 100 ms, about 5 s.
            for (int i = 0; i < 50 && table.getValue(TestPlatform.USER, "Total Memory") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(ZConnection.getTicketStore().size() + ZConnection.getInboundTicketStore().size(),
                    table.getValue(TestPlatform.USER, "Tickets"));
            assertTrue((Long) table.getValue(TestPlatform.USER, "Total Memory") >= (Long) table.getValue(TestPlatform.USER, "Free Memory"));
        } finally {
            service.stop();
        }
    }
}
