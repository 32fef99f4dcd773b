/*
 * Checks three configuration paths against a fresh, empty DataDir for each test. Performance stats
 * start enabled with a period of 60; a saved change reloads and reaches the path's listeners in
 * one event, and a zero period is refused without an event. Logger defaults hold five tasks, and a
 * stored task list lacking Metaspace_Info gains it once on registration. The smart stack trace
 * bean starts from defaults and then follows stored values.
 */
package configdescriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigObjectManager;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.event.ConfigListener;
import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.services.generalizedlogger.GenericLoggerUtils;
import com.aldavio.services.perfstats.jmx.PerfStatsConfigUtils;
import com.aldavio.tools.support.threaddump.SmartStackTraceConfig;
import com.aldavio.tools.support.threaddump.SmartStackTraceConstants;
import com.indigo.utils.properties.PropertyFile;
import configdescriptor.GeneralizedLoggerConfigDescriptor.LoggerTaskNames;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigDescriptorsTest {
    private static final String JMX = PerformanceStatsConfigDescriptor.CONFIG_DESC_KEY;
    private static final String LOGGER = GeneralizedLoggerConfigDescriptor.CONFIG_DESC_KEY;
    private final IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();

    @BeforeEach
    void registerInEmptyDataDir(@TempDir File dataDir) {
        // DataDir is set before registering descriptors so each test's configuration lives in its
        // own temporary folder and starts from defaults.
        PropertyFile.getInstance().setProperty("DataDir", dataDir.getAbsolutePath());
        ConfigRegistry.registerDescriptors();
    }

    @AfterEach
    void dropDataDir() {
        // Clears DataDir so nothing later writes to the deleted folder.
        PropertyFile.getInstance().setProperty("DataDir", null);
    }

    @Test
    void savedJmxSettingsComeBackAndReachTheListenersOfThePath() throws Exception {
        Config config = PerfStatsConfigUtils.getPreferencesConfig(manager);
        assertTrue(config.getChild(PerformanceStatsConfigDescriptor.KEY_TURN_ON_PERFSTATS_MBEAN).getBooleanValue());
        assertEquals(60L, config.getChild(PerformanceStatsConfigDescriptor.KEY_PERIOD_IN_SEC).getLongValue());
        List<SaveConfigEvent> events = new ArrayList<SaveConfigEvent>();
        ConfigListener listener = new ConfigListenerAdapter() {
            public void configSaved(SaveConfigEvent saveEvent) {
                events.add(saveEvent);
            }
        };
        // Listeners are kept per path; this one is removed in finally so it does not outlive this
        // test.
        manager.addConfigListener(JMX, listener);
        try {
            config.getChild(PerformanceStatsConfigDescriptor.KEY_PERIOD_IN_SEC).setValue(30L);
            manager.saveConfig(config);
            assertEquals(30L, PerfStatsConfigUtils.getPreferencesConfig(manager).getChild(PerformanceStatsConfigDescriptor.KEY_PERIOD_IN_SEC).getLongValue());
            // One save gives exactly one event, carrying the path and the saved values.
            assertEquals(1, events.size());
            assertEquals(JMX, events.get(0).getPath());
            assertEquals(30L, events.get(0).getConfigs().iterator().next().getChild(PerformanceStatsConfigDescriptor.KEY_PERIOD_IN_SEC).getLongValue());

            config.getChild(PerformanceStatsConfigDescriptor.KEY_PERIOD_IN_SEC).setValue(0L);
            // A zero period is refused with IllegalArgumentException, and the unchanged event
            // count shows listeners are not told of a refused save.
            assertThrows(IllegalArgumentException.class, () -> manager.saveConfig(config));
            assertEquals(1, events.size());
        } finally {
            manager.removeConfigListener(JMX, listener);
        }
    }

    @Test
    void loggerDefaultsHoldFiveTasksAndAnOldTaskListGainsMetaspaceOnce() throws Exception {
        Config defaults = GenericLoggerUtils.getPreferencesConfig();
        assertEquals(5, ((List<?>) defaults.getChild(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS).getValue()).size());

        Config old = ConfigHelper.getDefaultConfig(null, manager.getConfigDescription(LOGGER));
        // A stored list holding only Memory_Info, without Metaspace_Info.
        old.getChild(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS).setValue(new ArrayList<Object>(Arrays.asList(LoggerTaskNames.Memory_Info)));
        manager.saveConfig(old);
        // Registering again migrates the stored list, appending Metaspace_Info after the existing
        // task.
        ConfigRegistry.registerDescriptors();
        assertEquals(Arrays.asList(LoggerTaskNames.Memory_Info, LoggerTaskNames.Metaspace_Info), storedTasks());

        Config migrated = manager.loadSingleInstanceConfig(LOGGER);
        ((List<?>) migrated.getChild(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS).getValue()).remove(LoggerTaskNames.Metaspace_Info);
        manager.saveConfig(migrated);
        ConfigRegistry.registerDescriptors();
        assertEquals(Arrays.asList(LoggerTaskNames.Memory_Info), storedTasks());
    }

    @Test
    void smartStackTraceBeanIsFilledFromDefaultsThenFromStoredValues() throws Exception {
        SmartStackTraceConfig bean = (SmartStackTraceConfig) ConfigObjectManager.getInstance().getConfigObject(SmartStackTraceConstants.PATH);
        assertTrue(bean.isEnableDeadLockServer() && bean.isEnableDeadLockClient());
        // The bean comes straight from the descriptor defaults, since the temporary DataDir holds
        // nothing yet.
        assertEquals(15000L, bean.getDeadlockTimePeriodClient());

        Config config = ConfigHelper.getDefaultConfig(null, manager.getConfigDescription(SmartStackTraceConstants.PATH));
        config.getChild(SmartStackTraceConstants.Properties.DEADLOCK_TIME_INTERVAL_CLIENT.getKey()).setValue(5000L);
        manager.saveConfig(config);
        // Fetching the bean again after the save gives the stored client period, while the server
        // period, saved at its default, stays 15000.
        bean = (SmartStackTraceConfig) ConfigObjectManager.getInstance().getConfigObject(SmartStackTraceConstants.PATH);
        assertEquals(5000L, bean.getDeadlockTimePeriodClient());
        assertEquals(15000L, bean.getDeadlockTimePeriodServer());
    }

    private List<?> storedTasks() throws Exception {
        // Reloads from the store each time, so it shows what registration left there rather than
        // any object in memory.
        return (List<?>) manager.loadSingleInstanceConfig(LOGGER).getChild(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS).getValue();
    }
}
