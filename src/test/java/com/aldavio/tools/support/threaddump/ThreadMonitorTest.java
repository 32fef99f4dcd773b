package com.aldavio.tools.support.threaddump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.tools.support.deadlockdetection.DeadlockDetector;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreadMonitorTest {

    @AfterEach
    void dropDataDir() {
        PropertyFile.getInstance().setProperty("DataDir", null);
    }

    @Test
    void deadlockIsReportedOnceWithBothThreadsAndTheirLocks(@TempDir File dataDir) throws Exception {
        PropertyFile.getInstance().setProperty("DataDir", dataDir.getAbsolutePath());
        ConfigRegistry.registerDescriptors();
        IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
        Config config = ConfigHelper.getDefaultConfig(null, manager.getConfigDescription(SmartStackTraceConstants.PATH));
        config.getChild(SmartStackTraceConstants.Properties.DEADLOCK_TIME_INTERVAL_CLIENT.getKey()).setValue(100L);
        manager.saveConfig(config);

        ThreadMonitor monitor = new ThreadMonitor();
        List<String> reports = new CopyOnWriteArrayList<String>();
        DeadlockDetector detector = new DeadlockDetector();
        detector.addListener(bean -> reports.add(monitor.getThreadDump(bean)));
        try {
            Object first = new Object();
            Object second = new Object();
            CountDownLatch bothHoldOne = new CountDownLatch(2);
            lockInTurn("deadlock-a", first, second, bothHoldOne);
            lockInTurn("deadlock-b", second, first, bothHoldOne);
            for (int i = 0; i < 100 && reports.isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
        } finally {
            detector.cleanUp();
        }
        assertEquals(1, reports.size());
        String report = reports.get(0);
        assertTrue(report.contains("\"deadlock-a\"") && report.contains("\"deadlock-b\""), report);
        assertTrue(report.contains("BLOCKED on java.lang.Object@") && report.contains("owned by \"deadlock-a\""), report);
        assertTrue(report.contains("-  locked java.lang.Object@"), report);
        assertTrue(monitor.getThreadDump().contains("\"deadlock-a\""));
    }

    private static void lockInTurn(String name, Object held, Object wanted, CountDownLatch bothHoldOne) {
        Thread thread = new Thread(() -> {
            synchronized (held) {
                bothHoldOne.countDown();
                try {
                    bothHoldOne.await();
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (wanted) {
                    held.notify();
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
