/*
 * Checks the log extraction tool. Preferences saved through the config manager must load back into
 * the panel, and the zip task must collect files within a date range from the given folders. The
 * dialog's OK action must hand both dates to its worker thread, and the drive filter must match
 * the configured prefixes. Each test points DataDir at a temporary folder and re-registers
 * descriptors, clearing DataDir afterwards. Helpers write files with chosen modification times,
 * list zip entry names without their folders, and read private fields by reflection.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.tools.support.FilesExtractorDialog.ZipAndUploadFilesPanel;
import com.aldavio.tools.support.FilesExtractorDialog.ZipAndUploadTask;
import com.aldavio.tools.support.SupportUtilities.ZipAndUploadResult;
import com.indigo.utils.properties.PropertyFile;
import configdescriptor.LogExtractionPrefsConfigDescriptor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesExtractorDialogTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    File dir;

    @BeforeEach
    void useTempDataDir() {
        PropertyFile.getInstance().setProperty("DataDir", new File(dir, "data").getAbsolutePath());
        ConfigRegistry.registerDescriptors();
    }

    @AfterEach
    void dropDataDir() {
        PropertyFile.getInstance().setProperty("DataDir", null);
    }

    @Test
    void newUserGetsConfiguredDirectoriesAndSavedPreferencesComeBack() throws Exception {
        IConfigManager manager = ConfigManagerFactory.getInstance().getConfigManager();
        // Starts from the descriptor's defaults, so the maximum upload size keeps the default of
        // 10 seen on the copy below.
        Config config = ConfigHelper.getDefaultConfig(null,
            manager.getConfigDescription(LogExtractionPrefsConfigDescriptor.CONFIG_DESC_KEY));
        // The server-side directory is a relative path and comes back exactly as stored.
        config.getChild(LogExtractionPrefsConfigDescriptor.SERVER_SIDE_DIRECTORIES_PROPERTY_NAME).setValue("data/custom");
        config.getChild(LogExtractionPrefsConfigDescriptor.CLIENT_SIDE_DIRECTORIES_PROPERTY_NAME).setValue(dir.getAbsolutePath());
        manager.saveConfig(config);

        LogsExtractionToolPreferences prefs = ZipAndUploadFilesPanel.loadPreferences();
        assertEquals("data/custom", prefs.getServerSideDirectories());
        // The client-side directories setting comes back as the valid drives for saving logs.
        assertEquals(dir.getAbsolutePath(), prefs.getValidDrivesToSaveLogs());

        // The copy is taken before the changes, and it still shows 10 after prefs is set to 3, so
        // the two share no state.
        LogsExtractionToolPreferences copy = prefs.copy();
        prefs.setOutputDirectoryToSaveZippedFiles(dir.getAbsolutePath());
        prefs.setMaxSizeOfUploadedFileInMB(3);
        assertTrue(ZipAndUploadFilesPanel.savePreferences(prefs));
        assertEquals(10, copy.getMaxSizeOfUploadedFileInMB());

        LogsExtractionToolPreferences loaded = ZipAndUploadFilesPanel.loadPreferences();
        assertEquals(dir.getAbsolutePath(), loaded.getOutputDirectoryToSaveZippedFiles());
        assertEquals(3, loaded.getMaxSizeOfUploadedFileInMB());
        assertEquals("data/custom", loaded.getServerSideDirectories());
    }

    @Test
    void clientLogsOfTheChosenRangeAreZippedWithTheirTime() throws Exception {
        File logs = new File(dir, "logs");
        File out = new File(dir, "out");
        out.mkdirs();
        long now = System.currentTimeMillis();
        // Files 10, 3, 2 and 0 days old. With a range from 4 days ago to 1 day ago, only the 3-day
        // and 2-day files fall inside.
        log(logs, "old.log", now - 10 * DAY);
        log(logs, "inside.log", now - 3 * DAY);
        log(logs, "sub/inside.trc", now - 2 * DAY);
        log(logs, "new.log", now);

        // call() runs the task on this thread and returns its result.
        ZipAndUploadResult result = ZipAndUploadTask.createNewTask(new Date(now - 4 * DAY), new Date(now - DAY),
            out.getAbsolutePath(), new String[] {logs.getAbsolutePath()}, false, 10, true).call();

        assertTrue(result.isSuccess(), result.getStatusMessage());
        assertTrue(result.getTimeInMilliSeconds() >= 0);
        // Names are compared without folders, so sub/inside.trc counts as inside.trc, which shows
        // subfolders are searched.
        assertEquals(List.of("inside.log", "inside.trc"), names(result));
        // The zip is written directly in the output folder.
        assertEquals(out, new File(result.getFilePath()).getParentFile());
    }

    @Test
    void withoutDatesOnlyFilesOfTodayAreZippedAlsoFromOlderFolders() throws Exception {
        File logs = new File(dir, "logs");
        File out = new File(dir, "out");
        out.mkdirs();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        log(logs, "today.log", System.currentTimeMillis());
        // old.trc is a year old, and old.txt is a year-old file passed in directly rather than
        // through a folder.
        log(logs, "old.trc", yearAgo.getTimeInMillis());
        log(dir, "old.txt", yearAgo.getTimeInMillis());
        log(logs, "older-folder/today.xml", System.currentTimeMillis());
        // today.xml is new, but its folder's time is set a year back, so the folder's own date
        // must not exclude the files inside it.
        assertTrue(new File(logs, "older-folder").setLastModified(yearAgo.getTimeInMillis()));

        // With null dates, only files from today are taken.
        ZipAndUploadResult result = ZipAndUploadTask.createNewTask(null, null, out.getAbsolutePath(),
            new String[] {logs.getAbsolutePath(), new File(dir, "old.txt").getAbsolutePath()}, false, 10, true).call();

        assertTrue(result.isSuccess(), result.getStatusMessage());
        assertEquals(List.of("today.log", "today.xml"), names(result));
    }

    @Test
    void aStartDateOnTodaysDayNumberInAnotherMonthKeepsTheDateFilter() throws Exception {
        // displayGUI builds the dialog, and the empty invokeAndWait lets queued Swing work finish
        // before the fields are read.
        FilesExtractorDialog.displayGUI();
        SwingUtilities.invokeAndWait(() -> { });
        ZipAndUploadFilesPanel panel = (ZipAndUploadFilesPanel) field(FilesExtractorDialog.class, "zipAndUploadFilespanel");
        // Creates the folder named by the dialog's DEFAULT_CLIENT_LOG_DIR constant before OK is
        // pressed.
        new File((String) field(FilesExtractorDialog.class, "DEFAULT_CLIENT_LOG_DIR")).mkdirs();
        panel.getToolPrefs().setOutputDirectoryToSaveZippedFiles(dir.getAbsolutePath());
        panel.getToolPrefs().setAllowAlgoLogsForZipAndUpload(false);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);

        // Sets the start date a year back, on the same day number, and presses OK on the event
        // thread, since Swing components are meant to be used there.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((com.jidesoft.combobox.DateComboBox) field(panel, "startDateComboBox")).setCalendar(yearAgo);
                panel.actionPerformed(new ActionEvent(field(panel, "okButton"), ActionEvent.ACTION_PERFORMED, "OK"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // The OK action leaves its worker in wThread. Both its start and end dates must be set,
        // and the test then waits for the worker to finish.
        Thread worker = (Thread) field(panel, "wThread");
        assertNotNull(field(worker, "sDate"));
        assertNotNull(field(worker, "eDate"));
        worker.join();
    }

    @Test
    void driveFilterAcceptsOnlyTheConfiguredDrives() {
        // Both "all" and an empty string accept any path.
        assertTrue(new FilesExtractorDialog.DriveFilter("all").accept("/any/where"));
        assertTrue(new FilesExtractorDialog.DriveFilter("").accept("/any/where"));
        FilesExtractorDialog.DriveFilter filter = new FilesExtractorDialog.DriveFilter("/data, /home/");
        // Matching ignores case, and entries are split on commas with the spaces trimmed. A plain
        // prefix is not enough, though: /database is rejected even though it starts with /data.
        assertTrue(filter.accept("/DATA/logs"));
        assertTrue(filter.accept("/home/u1"));
        assertFalse(filter.accept("/database"));
        assertFalse(filter.accept("/tmp/logs"));
    }

    private static List<String> names(ZipAndUploadResult result) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(result.getFilePath())) {
            // Keeps only the last part of each entry name, dropping its folders.
            zip.stream().forEach(e -> names.add(new File(e.getName()).getName()));
        }
        // Sorted so the comparison does not depend on the order of entries in the zip.
        Collections.sort(names);
        return names;
    }

    private static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field, and any other object reads an instance field of its
        // runtime class. getDeclaredField does not find fields declared on superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private static void log(File logs, String name, long modified) throws Exception {
        File file = new File(logs, name);
        file.getParentFile().mkdirs();
        // Each file holds its own name, so no file is empty.
        Files.writeString(file.toPath(), name);
        // setLastModified returns false when the time cannot be set, and the date filtering these
        // tests check would then mean nothing.
        assertTrue(file.setLastModified(modified));
    }
}
