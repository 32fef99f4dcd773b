/*
 * Runs statistics monitoring against a test platform that serves an RMI registry. The first test
 * checks that the client monitor has a CPU data point but no JMS one, and that its first sample
 * reaches the basket-server store in the registry with this JVM's figures. It then checks that
 * stopping removes the user's figures and ends the updater thread, and that a second start sends
 * again. The second test shortens the updater's refresh interval by reflection and checks that a
 * data point whose refresh throws is still polled afterwards. Both tests wait by polling with
 * short sleeps and fixed limits instead of fixed delays.
 */
package com.aldavio.monitor.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.io.RegistrySource;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataPoint.AbstractSystemStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataPoint.CPUStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataPoint.ISystemStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataPoint.JMSHandlerDataPoint;
import com.aldavio.monitor.statistics.dataSource.ISystemStatisticsDataSource;
import com.aldavio.monitor.statistics.dataSource.ServerSystemStatisticsDataSource;
import com.indigo.main.TestPlatform;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class SystemStatisticsMonitorTest {

    @Test
    void aClientSendsItsFiguresToTheBasketServerStoreUntilItStops() throws Exception {
        TestPlatform.start();
        TestPlatform.serveRegistry();
        ISystemStatisticsDataSource store = (ISystemStatisticsDataSource) RegistrySource.getRegistry()
                .computeIfAbsent("SystemStatisticsSource", key -> new ServerSystemStatisticsDataSource());
        SystemStatisticsMonitor monitor = SystemStatisticsMonitor.getInstance();
        assertNotNull(monitor.getDataPoint(CPUStatisticsDataPoint.class.getName()));
        assertNull(monitor.getDataPoint(JMSHandlerDataPoint.class.getName()), "the JMS counts are the basket server's");

        // Removing the user's entry first means a sample left by an earlier run cannot satisfy the
        // wait below.
        store.removeUserStatistics(TestPlatform.USER);
        monitor.start();
        Map<String, StatisticsDataBean> figures = null;
        // This waits at most 100 rounds of 100 ms, about 10 s, for the first sample to arrive.
        for (int i = 0; i < 100 && figures == null; i++) {
            Thread.sleep(100);
            figures = store.getStatisticsData(TestPlatform.USER);
        }
        assertNotNull(figures, "the client's first sample reached the server's store over RMI");
        // The expected values come from this JVM's Runtime, since the test platform's client runs
        // in this same process.
        assertEquals(Runtime.getRuntime().availableProcessors(), figures.get("NoOfCPU").getCurrentSnapshot());
        assertEquals(Runtime.getRuntime().maxMemory(), figures.get("MaxMemory").getCurrentSnapshot());

        monitor.stop();
        // Checked with no wait, so stop must remove the user's figures before it returns.
        assertNull(store.getStatisticsData(TestPlatform.USER));
        // The updater thread may take up to about 5 s to end; updaterRuns finds it by its name
        // prefix.
        for (int i = 0; i < 50 && updaterRuns(); i++) {
            Thread.sleep(100);
        }
        assertFalse(updaterRuns(), "the updater stopped with the monitor");

        monitor.start();
        figures = null;
        for (int i = 0; i < 100 && figures == null; i++) {
            Thread.sleep(100);
            figures = store.getStatisticsData(TestPlatform.USER);
        }
        // Stopping before the assertion means the updater does not outlive the test even when the
        // assertion fails.
        monitor.stop();
        assertNotNull(figures, "a start after a stop sends again");
    }

    @Test
    void aDataPointWhoseRefreshFailsOnceIsStillPolledLater() throws Exception {
        TestPlatform.start();
        TestPlatform.serveRegistry();
        RegistrySource.getRegistry().computeIfAbsent("SystemStatisticsSource", key -> new ServerSystemStatisticsDataSource());
        final AtomicInteger polls = new AtomicInteger();
        ISystemStatisticsDataPoint failsOnce = new AbstractSystemStatisticsDataPoint() {
            @Override
            public Map<String, StatisticsDataBean> getStatistics() {
                polls.incrementAndGet();
                return Collections.singletonMap("Probe", new StatisticsDataBean("Probe", 1));
            }

            @Override
            public void refresh() {
                // refresh throws while exactly one poll has been counted, so a third poll shows
                // that polling went on after the failure.
                if (polls.get() == 1) {
                    throw new IllegalStateException("first refresh fails");
                }
            }
        };
        Field interval = SystemStatisticsUpdater.class.getDeclaredField("REFRESH_INTERVAL");
        interval.setAccessible(true);
        // The interval is cut to 100 ms so that three polls fit in the 5 s wait; the finally block
        // puts back 60000 and stops the updater even when the assertion fails.
        interval.set(null, 100L);
        SystemStatisticsUpdater updater = SystemStatisticsUpdater.getInstance();
        try {
            updater.sendStatistics(Collections.singletonMap("probe", failsOnce));
            for (int i = 0; i < 50 && polls.get() < 3; i++) {
                Thread.sleep(100);
            }
            assertTrue(polls.get() >= 3, "polled " + polls.get() + " times");
        } finally {
            updater.stop();
            interval.set(null, 60000L);
        }
    }

    private static boolean updaterRuns() {
        // The updater's thread is found only by its "ReportLogger_Timer" name prefix, so any
        // thread with that prefix counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("ReportLogger_Timer"));
    }
}
