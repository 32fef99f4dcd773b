/*
 * Checks the performance-stats MBean service. The service registers a bean that reads the current
 * user's figures from the registry's system statistics source, and it unregisters or re-registers
 * the bean when the on/off preference is saved. The test points DataDir at a temporary folder,
 * starts the platform and registry, and stores CPU and basket figures for the test user. It then
 * starts the service and reads attributes through the platform MBean server. The finally block
 * stops the service and clears DataDir, after which the bean must be gone.
 */
package com.aldavio.services.perfstats.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.io.RegistrySource;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataSource.ServerSystemStatisticsDataSource;
import com.indigo.main.TestPlatform;
import com.indigo.utils.Inbox;
import com.indigo.utils.properties.PropertyFile;
import configdescriptor.PerformanceStatsConfigDescriptor;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MBeanServiceTest {

    @Test
    void theProcessBeanShowsThisUsersStatisticsAndFollowsTheOnOffSetting(@TempDir File dataDir) throws Exception {
        PropertyFile.getInstance().setProperty("DataDir", dataDir.getAbsolutePath());
        ConfigRegistry.registerDescriptors();
        TestPlatform.start();
        TestPlatform.serveRegistry();
        // computeIfAbsent reuses a source already in the registry or creates one, so the update
        // below reaches the source the bean reads.
        ServerSystemStatisticsDataSource store = (ServerSystemStatisticsDataSource) RegistrySource.getRegistry()
                .computeIfAbsent("SystemStatisticsSource", k -> new ServerSystemStatisticsDataSource());
        // Before any update there are no figures for this user, and the CPU value reads as 0
        // instead of failing.
        assertEquals(0f, new PerformanceStatsImpl().getCpuUsagePerc(), "no statistics of this user yet");
        Map<String, StatisticsDataBean> stats = new HashMap<String, StatisticsDataBean>();
        stats.put("CpuUsagePerc", new StatisticsDataBean("CpuUsagePerc", 7.5f));
        stats.put("BasketCount", new StatisticsDataBean("BasketCount", 3));
        // Stored under the platform's user, whose figures the bean is expected to show.
        store.update(TestPlatform.USER, stats);
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.aldavio.services.perfstats.jmx:type=PerformanceStatsImpl");
        MBeanService service = new MBeanService();
        service.start();
        try {
            // Attributes come back boxed, so 7.5f and 3 are compared as a Float and an Integer.
            assertEquals(7.5f, server.getAttribute(name, "CpuUsagePerc"));
            assertEquals(3, server.getAttribute(name, "BasketCount"));
            // The inbox count is read from Inbox itself, not from the stored statistics.
            assertEquals(Inbox.getInstance().getNumberOfTickets(), server.getAttribute(name, "InboxOrdersCount"));

            IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
            Config config = PerfStatsConfigUtils.getPreferencesConfig(manager);
            config.getChild(PerformanceStatsConfigDescriptor.KEY_TURN_ON_PERFSTATS_MBEAN).setValue(Boolean.FALSE);
            // The bean is gone as soon as saveConfig returns, with no wait.
            manager.saveConfig(config);
            assertFalse(server.isRegistered(name));
            config.getChild(PerformanceStatsConfigDescriptor.KEY_TURN_ON_PERFSTATS_MBEAN).setValue(Boolean.TRUE);
            manager.saveConfig(config);
            assertTrue(server.isRegistered(name));
        } finally {
            service.stop();
            PropertyFile.getInstance().setProperty("DataDir", null);
        }
        // Stopping the service removes the bean even though the switch had registered it again.
        assertFalse(server.isRegistered(name));
    }
}
