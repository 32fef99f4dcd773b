/*
 * Exercises the generalized logger service end to end against a temporary root. Each test writes
 * preferences through the shared config manager, starts the service and polls the log file until
 * the expected text appears. The first test re-saves the config while the service runs and checks
 * that the task choice and the on/off switch take effect without a restart. The second checks a
 * bare relative file name with root-relative paths turned off. The third checks that a per-basket
 * editor's enabled state follows the chosen tasks. Setup points Root and DataDir at the temporary
 * folder; teardown restores Root and clears DataDir.
 */
package com.aldavio.services.generalizedlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.indigo.utils.properties.PropertyFile;
import configdescriptor.GeneralizedLoggerConfigDescriptor;
import configdescriptor.GeneralizedLoggerConfigDescriptor.LoggerTaskNames;
import configdescriptor.GeneralizedLoggerConfigDescriptor.PerBasketBooleanEditor;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JCheckBox;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralizedLoggerServiceTest {
    private final IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
    @TempDir
    File root;
    private String runRoot;

    @BeforeEach
    void registerInEmptyRoot() {
        // PropertyFile is a process-wide singleton, so the run's Root is kept here and put back
        // after each test; otherwise other tests would see the temporary folder.
        runRoot = PropertyFile.getInstance().getProperty("Root");
        PropertyFile.getInstance().setProperty("Root", root.getAbsolutePath());
        PropertyFile.getInstance().setProperty("DataDir", new File(root, "data").getAbsolutePath());
        ConfigRegistry.registerDescriptors();
    }

    @AfterEach
    void dropRoot() {
        PropertyFile.getInstance().setProperty("Root", runRoot);
        PropertyFile.getInstance().setProperty("DataDir", null);
    }

    @Test
    void savedConfigDrivesWhatIsWrittenWhereAndWhenWithoutRestart() throws Exception {
        Config config = GenericLoggerUtils.getPreferencesConfig();
        set(config, GeneralizedLoggerConfigDescriptor.KEY_PERIOD_IN_SEC, 1L);
        set(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_IN_CUSTOM_FILE, true);
        set(config, GeneralizedLoggerConfigDescriptor.KEY_FILE_PATH, " logs/generic/out ");
        set(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, tasks(LoggerTaskNames.Memory_Info, LoggerTaskNames.CPU_Info));
        // A one-second period with the memory and CPU tasks. The path has spaces around it, yet
        // the expected file below sits under root without them, so the service is expected to trim
        // the path and resolve it against Root.
        manager.saveConfig(config);
        // The file name carries today's date in yyyy-MM-dd form, as
        // GenericLog-<year>-<month>-<day>.log.
        File log = new File(root, "logs/generic/out/GenericLog-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");

        GeneralizedLoggerService service = new GeneralizedLoggerService();
        service.start();
        try {
            // Waits for a CPU line. The file's first line must then be a memory line stamped
            // yyyy/MM/dd-HH:mm:ss.SSS, so memory is written before CPU.
            await(log, lines -> lines.stream().anyMatch(l -> l.contains(" CPU%: ")));
            assertTrue(lines(log).get(0).matches("\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d\\.\\d{3} Total memory: .*"));

            set(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, tasks(LoggerTaskNames.Metaspace_Info));
            // Switches to the metaspace task alone. The wait checks only the last line, so earlier
            // memory and CPU lines may remain in the file.
            manager.saveConfig(config);
            await(log, lines -> lines.get(lines.size() - 1).contains(" Used Metaspace: "));

            set(config, GeneralizedLoggerConfigDescriptor.KEY_TURN_ON_GENERIC_LOGGER, false);
            manager.saveConfig(config);
            // Sleeps 1.5 s, more than one period, so a tick already under way finishes before the
            // count is taken. A second 1.5 s must then add no lines.
            Thread.sleep(1500);
            int written = lines(log).size();
            Thread.sleep(1500);
            assertEquals(written, lines(log).size(), "lines written while turned off");

            set(config, GeneralizedLoggerConfigDescriptor.KEY_TURN_ON_GENERIC_LOGGER, true);
            manager.saveConfig(config);
            // Turning the logger back on must add lines beyond the count taken while it was off.
            await(log, lines -> lines.size() > written);
        } finally {
            service.stop();
        }
    }

    @Test
    void aBareFileNameNotUnderTheRootIsWrittenInTheWorkingFolder() throws Exception {
        Config config = GenericLoggerUtils.getPreferencesConfig();
        set(config, GeneralizedLoggerConfigDescriptor.KEY_PERIOD_IN_SEC, 1L);
        set(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_IN_CUSTOM_FILE, true);
        set(config, GeneralizedLoggerConfigDescriptor.KEY_CUSTOM_PATH_RELATIVE_TO_PW_ROOT, false);
        // A relative File resolves against the working folder. The temporary folder's name makes
        // this file unique per run, and it is deleted in finally because it lies outside the
        // temporary folder.
        File log = new File("generic-" + root.getName() + ".log");
        set(config, GeneralizedLoggerConfigDescriptor.KEY_FILE_PATH, log.getPath());
        manager.saveConfig(config);
        GeneralizedLoggerService service = new GeneralizedLoggerService();
        service.start();
        try {
            await(log, lines -> lines.stream().anyMatch(l -> l.contains(" CPU%: ")));
        } finally {
            service.stop();
            log.delete();
        }
    }

    @Test
    void perBasketEditorIsEditableOnlyWhileObjectsTaskIsSelected() throws Exception {
        Config config = GenericLoggerUtils.getPreferencesConfig();
        set(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, tasks(LoggerTaskNames.Memory_Info));
        manager.saveConfig(config);
        PerBasketBooleanEditor editor = new PerBasketBooleanEditor();
        JCheckBox box = (JCheckBox) editor.getEditorComponent();
        // Only the memory task was saved, so the box shows the value just set but stays disabled.
        editor.set(Boolean.TRUE);
        assertTrue(box.isSelected());
        assertFalse(box.isEnabled());

        // Passing the tasks key and a list straight to onConfigChange drives the editor without
        // saving a config.
        editor.onConfigChange(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, tasks(LoggerTaskNames.AldavioObjects_Info));
        assertTrue(box.isEnabled() && box.isSelected());
        editor.onConfigChange(GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, tasks(LoggerTaskNames.CPU_Info));
        // With only the CPU task chosen, the box is both disabled and cleared, so the earlier TRUE
        // is not kept as selected.
        assertFalse(box.isEnabled() || box.isSelected());
    }

    private static List<Object> tasks(LoggerTaskNames... names) {
        // Copies the names into a mutable ArrayList<Object> instead of returning the fixed-size
        // Arrays.asList view.
        return new ArrayList<Object>(Arrays.asList(names));
    }

    private static void set(Config config, String key, Object value) {
        config.getChild(key).setValue(value);
    }

    private static List<String> lines(File file) throws Exception {
        // A missing file reads as no lines, so polling can start before the service creates it.
        return file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    private static void await(File file, Predicate<List<String>> done) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds. An empty file never satisfies the
        // check, which keeps predicates such as get(size - 1) from an index error.
        for (int i = 0; i < 100 && !(lines(file).size() > 0 && done.test(lines(file))); i++) {
            Thread.sleep(50);
        }
        // Re-checks after the loop so that a timeout fails with the file's lines as the message.
        assertTrue(lines(file).size() > 0 && done.test(lines(file)), String.valueOf(lines(file)));
    }
}
