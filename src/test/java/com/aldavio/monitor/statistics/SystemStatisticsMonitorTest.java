package com.aldavio.monitor.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aldavio.io.RegistrySource;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataPoint.CPUStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataPoint.JMSHandlerDataPoint;
import com.aldavio.monitor.statistics.dataSource.ISystemStatisticsDataSource;
import com.aldavio.monitor.statistics.dataSource.ServerSystemStatisticsDataSource;
import com.indigo.main.TestPlatform;
import java.util.Map;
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

        store.removeUserStatistics(TestPlatform.USER);
        monitor.start();
        Map<String, StatisticsDataBean> figures = null;
        for (int i = 0; i < 100 && figures == null; i++) {
            Thread.sleep(100);
            figures = store.getStatisticsData(TestPlatform.USER);
        }
        assertNotNull(figures, "the client's first sample reached the server's store over RMI");
        assertEquals(Runtime.getRuntime().availableProcessors(), figures.get("NoOfCPU").getCurrentSnapshot());
        assertEquals(Runtime.getRuntime().maxMemory(), figures.get("MaxMemory").getCurrentSnapshot());

        monitor.stop();
        assertNull(store.getStatisticsData(TestPlatform.USER));
    }
}
