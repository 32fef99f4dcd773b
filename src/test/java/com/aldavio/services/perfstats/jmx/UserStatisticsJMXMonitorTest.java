/*
 * Checks that the per-user JMX monitor keeps one bean per user in the set it is given, named
 * UserStatistics_<user> and built from that user's entry in the system statistics source. The test
 * runs as a basket server process and connects user u7. It stores figures for u7 and the server
 * user, refreshes with u7 and u9, and reads attributes; a refresh with an empty set must then
 * remove both beans. The finally block closes u7 and sets the process code back to CLIENT.
 */
package com.aldavio.services.perfstats.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import javax.jms.Connection;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.jupiter.api.Test;

class UserStatisticsJMXMonitorTest {

    @Test
    void aConnectedUserHasABeanWithItsOwnFiguresUntilItLeaves() throws Exception {
        TestPlatform.start();
        PropertyFile settings = PropertyFile.getInstance();
        settings.setProperty("PROCESS_CODE", "BASKET_SERVER");
        // BS_User is a system property, not a PropertyFile entry, and it stays set after the test.
        System.setProperty("BS_User", "server");
        Connection u7 = TestPlatform.connect("u7");
        try {
            Map<String, StatisticsDataBean> stats = new HashMap<String, StatisticsDataBean>();
            // The third value, 40, is what CpuUsagePercMax reports below.
            stats.put("CpuUsagePerc", new StatisticsDataBean("CpuUsagePerc", 12.5f, 40f, 1f, 10f));
            stats.put("MemoryUsage", new StatisticsDataBean("MemoryUsage", 1000L));
            SystemStatisticsDataSource.getStatisticsDataSource().update("u7", stats);
            SystemStatisticsDataSource.getStatisticsDataSource().update("server", stats);
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.aldavio.services.perfstats.jmx:type=UserStatistics_u7");

            UserStatisticsJMXMonitor monitor = new UserStatisticsJMXMonitor();
            monitor.refresh(new HashSet<String>(Arrays.asList("u7", "u9")));
            // u7 connected over the loopback address, which its bean reports as ConnectedIP.
            assertEquals("127.0.0.1", server.getAttribute(name, "ConnectedIP"));
            assertEquals(40f, server.getAttribute(name, "CpuUsagePercMax"));
            assertEquals(1000L, server.getAttribute(name, "MemoryUsage"));
            // JMSCount is empty text, not null, when the user has no JMS figures.
            assertEquals("", server.getAttribute(name, "JMSCount"));
            ObjectName u9 = new ObjectName("com.aldavio.services.perfstats.jmx:type=UserStatistics_u9");
            // u9 is in the refresh set but never connected and has no figures, yet it still gets a
            // bean that reads 0.
            assertEquals(0f, server.getAttribute(u9, "CpuUsagePerc"), "a user with no statistics yet");
            assertTrue(server.isRegistered(name));

            // Users missing from the new set lose their beans.
            monitor.refresh(Collections.<String>emptySet());
            assertFalse(server.isRegistered(name) || server.isRegistered(u9));
        } finally {
            u7.close();
            settings.setProperty("PROCESS_CODE", "CLIENT");
        }
    }
}
