/*
 * Checks that the support tools startup service starts the client services except those named in
 * the disable property, logs each one to standard error, and stops them. The platform and registry
 * start once for the whole class. The request manager is pointed at a recording registry whose
 * static counters show that handlers were registered on start and unregistered on stop. After each
 * test the disable property is cleared.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.util.comm.requestresponse.DefaultHandlerListenerRegistry;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultSupportToolsStartupServiceTest {

    /** Loaded by the request manager from REQUEST_MANAGER_HANDLERS_LISTENERS. */
    public static class RecordingRegistry extends DefaultHandlerListenerRegistry {
        /**
         * The counters are static, so they persist across instances and tests. The first test
         * expects exactly 1, which holds only if the request manager has not been started earlier
         * in the run.
         */
        static int registered;
        static int unregistered;

        @Override
        public void registerRequestHandlers() {
            registered++;
        }

        @Override
        public void unregisterRequestHandlers() {
            unregistered++;
        }
    }

    @BeforeAll
    static void startPlatform() throws Exception {
        TestPlatform.start();
        TestPlatform.serveRegistry();
        ConfigRegistry.registerDescriptors();
        PropertyFile.getInstance().setProperty("REQUEST_MANAGER_HANDLERS_LISTENERS", RecordingRegistry.class.getName());
    }

    @AfterEach
    void enableAll() {
        PropertyFile.getInstance().setProperty(StartupServiceConstants.Property.DISABLE_STARTUP_SERVICES, null);
    }

    @Test
    void startsTheClientServicesButTheDisabledOnesAndStopsThem() throws Exception {
        PropertyFile.getInstance().setProperty(StartupServiceConstants.Property.DISABLE_STARTUP_SERVICES, "SHUTDOWN_HANDLER_SERVICE");
        DefaultSupportToolsStartupService service = new DefaultSupportToolsStartupService();
        // stderrOf captures what start writes to standard error, which is where each started or
        // disabled service is logged.
        String log = TestPlatform.stderrOf(() -> service.start());
        assertTrue(log.contains("Service started: REQUEST_MANAGER"), log);
        assertTrue(log.contains("Service started: USERMETRIC_MEMORY_SERVICE"), log);
        assertTrue(log.contains("Service disabled: SHUTDOWN_HANDLER_SERVICE"), log);
        // A disabled service is logged as disabled and never as started.
        assertFalse(log.contains("Service started: SHUTDOWN_HANDLER_SERVICE"), log);
        assertEquals(1, RecordingRegistry.registered);
        service.stop();
        assertEquals(1, RecordingRegistry.unregistered);
    }

    @Test
    void noStartupServiceStartsNothing() throws Exception {
        PropertyFile.getInstance().setProperty(StartupServiceConstants.Property.DISABLE_STARTUP_SERVICES,
                StartupServiceConstants.NO_STARTUP_SERVICE);
        String log = TestPlatform.stderrOf(() -> new DefaultSupportToolsStartupService().start());
        assertFalse(log.contains("Service started"), log);
    }
}
