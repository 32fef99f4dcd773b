/*
 * Makes two threads deadlock for real and checks that the smart stack trace service, with a client
 * check interval of 100, sends an alert bean to the client-side processor's listeners. It also
 * checks that the service writes to standard error one report naming both threads, the lock one
 * thread is blocked on with its owner, and the locks held. A final check confirms that a fresh
 * ThreadMonitor dump still shows the stuck threads.
 */
package com.aldavio.tools.support.threaddump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.tools.support.SmartStackTraceService;
import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.main.TestPlatform;
import com.indigo.utils.ObjectListener;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreadMonitorTest {

    @AfterEach
    void dropDataDir() {
        // Resets DataDir so later tests do not store configuration in this test's deleted
        // temporary folder.
        PropertyFile.getInstance().setProperty("DataDir", null);
    }

    @Test
    void deadlockIsLoggedOnceWithBothThreadsAndTheirLocksAndTheAlertIsSent(@TempDir File dataDir) throws Exception {
        TestPlatform.start();
        PropertyFile.getInstance().setProperty("DataDir", dataDir.getAbsolutePath());
        ConfigRegistry.registerDescriptors();
        IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
        Config config = ConfigHelper.getDefaultConfig(null, manager.getConfigDescription(SmartStackTraceConstants.PATH));
        // 100 instead of the 15000 default, so the deadlock is seen well within the alert wait
        // below.
        config.getChild(SmartStackTraceConstants.Properties.DEADLOCK_TIME_INTERVAL_CLIENT.getKey()).setValue(100L);
        manager.saveConfig(config);

        CountDownLatch alert = new CountDownLatch(1);
        ObjectListener alerts = object -> {
            if (object instanceof SmartStackTraceAlertBean) {
                alert.countDown();
            }
        };
        // The listener is added before the service starts so an early alert cannot be missed, and
        // removed in the finally block since the processor is a shared singleton.
        ClientSideProcessor.getInstance().addObjectListener(alerts);
        SmartStackTraceService service = new SmartStackTraceService();
        String report;
        try {
            report = TestPlatform.stderrOf(() -> {
                service.start();
                Object first = new Object();
                Object second = new Object();
                CountDownLatch bothHoldOne = new CountDownLatch(2);
                lockInTurn("deadlock-a", first, second, bothHoldOne);
                lockInTurn("deadlock-b", second, first, bothHoldOne);
                assertTrue(alert.await(10, TimeUnit.SECONDS), "no alert sent");
                // The 300 ms pause leaves room for further checks at the short interval, so the
                // single "Deadlock detected" count below shows a known deadlock is not reported
                // again.
                Thread.sleep(300);
            });
        } finally {
            service.stop();
            ClientSideProcessor.getInstance().removeObjectListener(alerts);
        }
        assertEquals(1, report.split("Deadlock detected: ").length - 1, report);
        assertTrue(report.contains("\"deadlock-a\"") && report.contains("\"deadlock-b\""), report);
        assertTrue(report.contains("BLOCKED on java.lang.Object@") && report.contains("owned by \"deadlock-a\""), report);
        assertTrue(report.contains("-  locked java.lang.Object@"), report);
        assertTrue(new ThreadMonitor().getThreadDump().contains("\"deadlock-a\""));
    }

    /**
     * Each thread takes its first lock, waits until both hold one, then asks for the other, so
     * with the lock order reversed the pair deadlocks on every run; as daemons, the stuck threads
     * do not keep the JVM alive.
     */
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
