/*
 * With this JVM set up as basket server, checks that the spooler copies a connected user's
 * statistics into that user's metrics row. Tickets come from inbound plus outbound orders, and the
 * row also gets total memory, CPU as text, per-user JMS counts as their own columns and the
 * client's IP, while a "Top N" value already in the row is kept.
 */
package com.aldavio.tools.support.userMetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataSource.ISystemStatisticsDataSource;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsSource;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.jms.Connection;
import org.junit.jupiter.api.Test;

class UserMetricsDataSpoolerServiceTest {

    @Test
    void aConnectedUsersStatisticsReachItsRowWithoutTakingTheTopProcesses() throws Exception {
        TestPlatform.start();
        PropertyFile settings = PropertyFile.getInstance();
        // The process code decides which kind of process this JVM acts as; it is set back to
        // CLIENT in the finally block.
        settings.setProperty("PROCESS_CODE", "BASKET_SERVER");
        Connection u8 = TestPlatform.connect("u8");
        UserMetricsDataSpoolerService spooler = new UserMetricsDataSpoolerService();
        try {
            ISystemStatisticsDataSource source = SystemStatisticsDataSource.getStatisticsDataSource();
            Map<String, StatisticsDataBean> stats = new HashMap<String, StatisticsDataBean>();
            stats.put("InBoundOrder", new StatisticsDataBean("InBoundOrder", 3L));
            stats.put("OutBoundOrder", new StatisticsDataBean("OutBoundOrder", 5L));
            stats.put("TotalMemory", new StatisticsDataBean("TotalMemory", 2048L));
            stats.put("CpuUsagePerc", new StatisticsDataBean("CpuUsagePerc", 1.5f));
            source.update("u8", stats);
            Map<String, Serializable> jms = new HashMap<String, Serializable>(Collections.singletonMap("Count", 4));
            // JMS statistics arrive under "server" as a map from user id to that user's counters.
            source.update("server", Collections.singletonMap("JMSStatistics", new StatisticsDataBean("JMSStatistics",
                    new HashMap<String, Object>(Collections.singletonMap("u8", jms)))));
            UserMetrics metrics = UserMetricsSource.getUserMetricsSource().getUserMetrics();
            metrics.setValue("u8", "Top N", "java 3%");

            spooler.start();
            // Waits up to 50 × 100 ms for the first spool to fill Tickets.
            for (int i = 0; i < 50 && metrics.getValue("u8", "Tickets") == null; i++) {
                Thread.sleep(100);
            }
            // 3 inbound plus 5 outbound orders.
            assertEquals(8, metrics.getValue("u8", "Tickets"));
            assertEquals(2048L, metrics.getValue("u8", "Total Memory"));
            // The float 1.5f is stored as the text "1.5" in the "Aldavio" column.
            assertEquals("1.5", metrics.getValue("u8", "Aldavio"));
            assertEquals(4, metrics.getValue("u8", "Count"));
            assertEquals("java 3%", metrics.getValue("u8", "Top N"));
            assertEquals("127.0.0.1", metrics.getValue("u8", "IPs"));
        } finally {
            spooler.stop();
            u8.close();
            settings.setProperty("PROCESS_CODE", "CLIENT");
        }
    }
}
