/*
 * Builds a single reusable Swing dialog where the user picks a date-time window and one of three
 * actions: zip the client log folders into a local folder, zip them into a temp folder and upload
 * the zip to the server, or ask the server for configured locations and save the response to a
 * local folder. ZipAndUploadFilesPanel checks the inputs on the event thread, then starts a
 * WorkerThread that runs a ZipAndUploadTask or DownloadFilesTask on a single-thread executor and
 * posts the ZipAndUploadResult back to updateGUI through invokeLater. The panel and
 * PreferencesPanel share LogsExtractionToolPreferences objects, which are saved per user through
 * ConfigUtilFactory. The Cancel button reaches into the running worker to cancel its future and
 * abort the HttpMethod held by FileTransferTask. DriveFilter limits chosen output folders to the
 * configured drives, and a static recent-files list is kept in an XML file under the data
 * directory.
 */
package com.aldavio.tools.support;

import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities;
import com.indigo.utils.Log;
import com.indigo.utils.gui.ButtonUtil;
import com.indigo.utils.gui.HelpManager;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.PropertyFile;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.converter.StringConverter;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.spinner.SpinnerWheelSupport;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.PartialSide;
import com.aldavio.config.GUIConfiguration;
import com.aldavio.library.io.IOUtil;
import com.aldavio.tools.support.SupportUtilities.ZipAndUploadResult;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * A tool for extracting client log and configuration files into a zip, or
 * downloading server logs to the workstation.
 */
public class FilesExtractorDialog {

    /**
     * Class name passed as the logging category to Log.debug in the help-link handler.
     */
    private static final String                 CLASS_NAME               = FilesExtractorDialog.class
                                                                               .getName();
    /**
     * Read once when the class loads. Every client save or upload zips this directory, so a change
     * to the property file only takes effect here in a new run of the program.
     */
    private static final String                 DEFAULT_CLIENT_LOG_DIR   = PropertyFile
                                                                               .getInstance()
                                                                               .getClientLogDir();

    /**
     * Also fixed at class load. It is added to the zip list, and its readability is checked, only
     * when the preferences allow algo logs.
     */
    private static final String                 DEFAULT_ALGO_LOG_DIR     = PropertyFile
                                                                               .getInstance()
                                                                               .getAlgorithmsLogDir();
    private static final String                 TITLE                    = "Logs Extraction Tool";
    /**
     * CRLF separator used in error and status text. updateGUI splits upload status messages on
     * this same string, so a status message built with another separator would be read as a single
     * line.
     */
    private static final String                 NEW_LINE                 = "\r\n";
    /**
     * Owner frame for the dialog, fetched when the class is first used; the dialog stays tied to
     * this frame for its whole life.
     */
    private static final JFrame                 PTS_MAIN_FRAME           = MainPTSFrame
                                                                               .getInstance();
    /**
     * Single dialog reused across displayGUI calls. It stays non-null after the window is closed
     * and disposed, so later calls show the same dialog again instead of building a new one.
     */
    private static JDialog                      dialogInstance           = null;
    /**
     * Panel inside dialogInstance. It is created together with the dialog and reset each time the
     * existing dialog is shown again.
     */
    private static ZipAndUploadFilesPanel       zipAndUploadFilespanel;

    /**
     * Private because the class only serves as a holder of static entry points and nested types.
     */
    private FilesExtractorDialog() {
        // hidden
    }

    /**
     * Entry point when run on its own. It only schedules the dialog on the event thread, so the
     * frame from MainPTSFrame.getInstance is still used as the owner.
     */
    public static void main(String[] args) {
        displayGUI();

    }

    /**
     * Creates the dialog, or resets and shows the already created one
     * 
     * @param title
     *            the dialog title
     */
    private static void createAndShowGUI(String title) {

        SupportUtilities.log("createAndShowGui",
            "creating gui with titile : " + title);

        // The first call builds, packs and centers the dialog. pack must run before
        // centerComponent, because centering uses the packed size.
        if (dialogInstance == null) {
            dialogInstance = new JDialog(PTS_MAIN_FRAME, title);
            dialogInstance.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            zipAndUploadFilespanel = new ZipAndUploadFilesPanel(dialogInstance);
            dialogInstance.getContentPane().add(zipAndUploadFilespanel);
            dialogInstance.pack();
            MultiMonitorUtilities.centerComponent(dialogInstance);
            dialogInstance.setResizable(true);
            dialogInstance.setVisible(true);
        }
        else {
            // Reuse path: the inputs go back to their defaults (unticked boxes, today's dates,
            // first action) before the dialog is focused or shown again.
            zipAndUploadFilespanel.resetComponents();
            if (dialogInstance.isVisible()) {
                SupportUtilities.log("createAndShowGUI",
                    "Log Files extractor window was already Open");
                // The dialog is already showing, so only focus is requested. It is not re-centered
                // and stays wherever the user moved it.
                dialogInstance.requestFocus();
            }
            else {
                MultiMonitorUtilities.centerComponent(dialogInstance);
                dialogInstance.setVisible(true);
            }
        }

    }

    /**
     * Kicks off files extractor dialog creation on the event dispatch thread
     */
    public static void displayGUI() {

        // Swing components must be created and changed on the event dispatch thread, so callers
        // from any thread go through invokeLater here.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI(TITLE);
            }
        });
    }

    /**
     * Panel which enables interaction between the user and the tool
     */
    public static class ZipAndUploadFilesPanel extends JPanel implements
            ActionListener {

        private static final long                      serialVersionUID                      = -8928212542443644587L;

        /**
         * Preferences in force for the panel's actions. PreferencesPanel replaces this reference
         * through setToolPrefs, and showFileChooser updates it in place when the user picks a new
         * folder.
         */
        private LogsExtractionToolPreferences           toolPrefs;
        /**
         * Its default help listeners are stripped in initComponents, so only actionPerformed
         * handles clicks.
         */
        private JButton                                helpButton                            = HelpManager
                                                                                                 .createHelpButton("Help");
        private JButton                                cancelButton                          = ButtonUtil
                                                                                                 .createCancelButton();
        /**
         * Runs whichever action is selected in actionComboBox.
         */
        private JButton                                okButton                              = ButtonUtil
                                                                                                 .createConfirmButton();
        private JButton                                preferencesButton                     = new JButton(
                                                                                                 "Preferences");
        /**
         * Doubles as the status line: setString shows each step, and setIndeterminate(true) marks
         * a running worker.
         */
        private JProgressBar                           progressBar                           = new JProgressBar();
        /**
         * Start and end date pickers. The calendar date comes from here and the time of day from
         * the matching spinner.
         */
        private DateComboBox                           startDateComboBox                     = createDateComboBox();
        private DateComboBox                           endDateComboBox                       = createDateComboBox();
        private JDialog                                dialog                                = null;
        /**
         * Result popup built by updateGUI. The old popup is hidden and dropped before a new one is
         * built.
         */
        private JidePopup                              statusPopup;
        /**
         * Non-null only while a preferences popup exists. The Preferences button toggles it, and
         * hidePreferencesPopup sets it back to null.
         */
        private JidePopup                              preferencesPopup;
        /**
         * True while an upload runs. handleUploadClientLogs sets it; the worker reads it as the
         * upload flag, and updateGUI and Cancel also read it; enableInput(true) clears it.
         */
        private boolean                                uploadButtonSelected                  = false;
        /**
         * Time-of-day spinners; they can be used only while both checkboxes are ticked.
         */
        private JSpinner                               startTimeSpinner                      = createDateSpinner();
        private JSpinner                               endTimeSpinner                        = createDateSpinner();
        /**
         * These boxes enable the time spinners, and the item listener keeps the two in step. When
         * the start date is today and the start box is unticked, the date filter is dropped
         * entirely.
         */
        private JCheckBox                              startCheckBox                         = new JCheckBox();
        private JCheckBox                              endCheckBox                           = new JCheckBox();

        /**
         * Type and name keys under which the preferences are loaded and saved for the current user
         * id.
         */
        private static final String                    LOGS_EXTRACTION_TOOL_PREFERENCES_TYPE = "supporttoolspreferences";
        private static final String                    LOGS_EXTRACTION_TOOL_PREFERENCES_NAME = "logextractiontool";
        private static final String                    READY_STATUS_MESSAGE                  = "Ready";
        /**
         * Combo entries. actionPerformed picks the handler by comparing the selected text to these
         * titles, so the text and the dispatch must be changed together.
         */
        private static final String                    COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_EXTRACTION      = "Download Client Logs To Workstation";
        private static final String                    COMBO_BOX_ACTION_TITLE_FOR_SERVER_LOG_EXTRACTION      = "Download Server Logs To Workstation";
        private static final String                    COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_UPLOAD_TO_SERVER      = "Send Client Logs To Server";
        private String[]                               comboBoxActions                       = { COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_EXTRACTION,
                                                                                                     COMBO_BOX_ACTION_TITLE_FOR_SERVER_LOG_EXTRACTION,
                                                                                                     COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_UPLOAD_TO_SERVER };
        private JComboBox                              actionComboBox                        = new JComboBox(
                                                                                                 comboBoxActions);

        /**
         * Worker for the running action. It is null when no action has been started or the last
         * one was cancelled. Cancel checks its future to decide between stopping work and closing
         * the window.
         */
        private WorkerThread                           wThread                               = null;

        /**
         * Creates an instance of ZipAndUploadFilesPanel
         */
        private ZipAndUploadFilesPanel(JDialog dialog) {
            // GridBagLayout holds the three stacked rows built in layoutGUI.
            super(new GridBagLayout());
            this.dialog = dialog;

            // Preferences are loaded before layoutGUI because initComponents and the later
            // handlers read them; loadPreferences never returns null.
            toolPrefs = loadPreferences();

            layoutGUI();
            SupportUtilities.log("ZipAndUploadFilesPanel.init",
                "finished creating zip and upload files panel");
        }

        /**
         * Layout the various gui components
         */
        private void layoutGUI() {
            // An empty-titled border gives the panel an outline without a caption.
            setBorder(BorderFactory.createTitledBorder(""));
            JPanel startDateTimePanel = new JPanel(new GridBagLayout());
            // Both date-time panels are built the same way. The spinners start disabled because
            // the checkboxes start unticked.
            initDateTimePanel(startDateTimePanel, startDateComboBox,
                startCheckBox, startTimeSpinner, "Start Date and Time");
            startTimeSpinner.setEnabled(false);
            JPanel endDateTimePanel = new JPanel(new GridBagLayout());
            initDateTimePanel(endDateTimePanel, endDateComboBox, endCheckBox,
                endTimeSpinner, "End Date and Time");
            endTimeSpinner.setEnabled(false);
            JPanel dateInputPanel = new JPanel(new GridBagLayout());
            // One constraints object is reused for all inner panels. GridBagLayout copies the
            // constraints on add, so changing fields after an add only affects later components.
            // With gridx and gridy left RELATIVE, each add goes to the right of the previous one
            // in the same row.
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = .5;
            gc.insets = new Insets(0, 0, 0, 10);
            dateInputPanel.add(startDateTimePanel, gc);
            gc.insets = new Insets(0, 0, 0, 0);
            dateInputPanel.add(endDateTimePanel, gc);

            JPanel actionPrefsPanel = new JPanel(new GridBagLayout());
            gc.insets = new Insets(3, 0, 3, 5);
            gc.fill = GridBagConstraints.NONE;
            JLabel actionsLabel = new JLabel("Action:");
            actionPrefsPanel.add(actionsLabel, gc);
            actionPrefsPanel.add(actionComboBox, gc);
            gc.insets = new Insets(3, 2, 3, 5);
            actionPrefsPanel.add(preferencesButton, gc);
            actionPrefsPanel.add(helpButton, gc);

            JPanel okCancelPanel = new JPanel(new GridBagLayout());
            gc.insets = new Insets(0, 0, 3, 5);
            gc.weightx = 0;
            okCancelPanel.add(okButton, gc);
            okCancelPanel.add(cancelButton, gc);

            JPanel actionsPanel = new JPanel(new GridBagLayout());
            actionsPanel.setBorder(BorderFactory.createEtchedBorder());
            // Setting gridy to 0 and then 1 stacks the action row above the OK/Cancel row inside
            // actionsPanel. weightx 0 on the second row keeps the buttons at their natural width,
            // centered.
            gc.gridy = 0;
            gc.insets = new Insets(3, 0, 0, 0);
            gc.weightx = .5;
            gc.fill = GridBagConstraints.HORIZONTAL;
            actionsPanel.add(actionPrefsPanel, gc);
            gc.gridy++;
            gc.insets = new Insets(3, 0, 3, 0);
            gc.weightx = 0;
            actionsPanel.add(okCancelPanel, gc);

            JPanel statusPanel = new JPanel(new BorderLayout());
            progressBar.setStringPainted(true);
            progressBar.setString(READY_STATUS_MESSAGE);
            statusPanel.add(progressBar);

            // Fresh constraints for the outer panel: date inputs on row 0, actions on row 1 and
            // the status bar on row 2, all filling horizontally.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            this.add(dateInputPanel, gbc);

            gbc.gridy++;
            gbc.insets = new Insets(5, 1, 0, 0);
            this.add(actionsPanel, gbc);

            gbc.gridy++;
            // REMAINDER makes the status bar the last cell in its row.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            this.add(statusPanel, gbc);

            // Listeners and initial enable states are set only after all components are placed.
            initComponents();
        }

        /**
         * initialize all the controls
         */
        private void initComponents() {
            // This panel is the single ActionListener for all its buttons; actionPerformed tells
            // them apart by event source.
            preferencesButton.addActionListener(this);
            okButton.addActionListener(this);

            cancelButton.addActionListener(this);

            // Remove the default helpbutton actionListeners
            // added in HelpManager.createHelpButton()
            ActionListener[] listeners = helpButton.getActionListeners();
            // Without removing them, a click would run the default help action as well as the one
            // in actionPerformed.
            for (ActionListener listener : listeners)
                helpButton.removeActionListener(listener);
            helpButton.addActionListener(this);

            // Each checkbox gets its own listener instance, though both behave the same.
            startCheckBox.addItemListener(getItemListener());
            endCheckBox.addItemListener(getItemListener());
            // enableInput(true) leaves the spinners as they are unless both boxes are ticked, so
            // the spinners are disabled explicitly right after the defaults are set.
            enableInput(true);
            initializeSpinners();
            startTimeSpinner.setEnabled(false);
            endTimeSpinner.setEnabled(false);
            // The help button works only when the GUI configuration enables this key.
            helpButton
                .setEnabled(GUIConfiguration
                    .isEnabled("mainmenu.help.system.extract.logs.help"));
        }

        /**
         * Sets the default start and end times of the time spinners
         */
        private void initializeSpinners() {
            // The spinner editor shows only HH:mm, so only the hour and minute of these values are
            // visible and later read back by getTimeHour and getTimeMinute. Their calendar date is
            // not used, because the date comes from the date combos.
            Date sDate = SupportUtilities.getModifiedDate(new Date(), 0, 1, 1);
            Date eDate = SupportUtilities
                .getModifiedDate(new Date(), 23, 59, 59);
            startTimeSpinner.setValue(sDate);
            endTimeSpinner.setValue(eDate);
        }

        /**
         * Creates a date-time panel with the specified date and time
         * components
         */
        private void initDateTimePanel(JPanel panel, DateComboBox dateComboBox,
                JCheckBox checkBox, JSpinner timeSpinner, String borderTitle) {
            // Titled border with 4-pixel inner padding on the left, bottom and right.
            panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(borderTitle), BorderFactory
                    .createEmptyBorder(0, 4, 4, 4)));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weightx = .5;
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.insets = new Insets(0, 0, 0, 5);
            // The date combo, checkbox and spinner go left to right in one row. The spinner gets
            // weight 0 and a little internal padding, so it keeps its natural width.
            panel.add(dateComboBox, gbc);
            panel.add(checkBox, gbc);
            gbc.weightx = 0;
            gbc.ipadx = 5;
            gbc.ipady = 1;
            gbc.insets = new Insets(0, 0, 0, 0);
            panel.add(timeSpinner, gbc);

        }

        /**
         * Creates a JSpinner for time
         */
        private JSpinner createDateSpinner() {
            // Starts at the current time. The null bounds leave the model unbounded, and
            // Calendar.MINUTE is the field the arrows step.
            Calendar calendar = Calendar.getInstance();
            String TIME_FORMAT = "HH:mm";
            SpinnerDateModel spinnerModel = new SpinnerDateModel(calendar
                .getTime(), null, null, Calendar.MINUTE);
            JSpinner timeSpinner = new JSpinner(spinnerModel);
            JSpinner.DateEditor dateEditor = new JSpinner.DateEditor(
                timeSpinner, TIME_FORMAT);
            timeSpinner.setEditor(dateEditor);
            // Lets the mouse wheel step the spinner as well.
            SpinnerWheelSupport.installMouseWheelSupport(timeSpinner);
            return timeSpinner;
        }

        /**
         * Creates a DateComboBox initialised with the current date and
         * locale
         */
        private DateComboBox createDateComboBox() {
            // Each combo gets its own model, so the start and end pickers hold separate dates.
            DefaultDateModel model = new DefaultDateModel();
            DateComboBox dateComboBox = new DateComboBox(model);
            dateComboBox.setCalendar(Calendar.getInstance());
            dateComboBox.setLocale(Locale.getDefault());
            // With the None button hidden, the user has no button that clears the date.
            dateComboBox.setShowNoneButton(false);
            dateComboBox.setShowWeekNumbers(false);
            return dateComboBox;
        }

        /**
         * Method to enable/disable all the input components
         * 
         * @param enable
         *            Enables input fields when <code>true</code>,
         *            otherwise disables input components
         */
        private void enableInput(boolean enable) {
            // The date combos and checkboxes follow the flag directly.
            startDateComboBox.setEnabled(enable);
            endDateComboBox.setEnabled(enable);
            startCheckBox.setEnabled(enable);
            endCheckBox.setEnabled(enable);

            // When enabling, the spinners are turned on only if both boxes are ticked; otherwise
            // they keep their current state, which the item listener already keeps in line with
            // the boxes. When disabling, everything is turned off, spinners included.
            if (enable && startCheckBox.isSelected()
                    && endCheckBox.isSelected()) {
                startTimeSpinner.setEnabled(enable);
                endTimeSpinner.setEnabled(enable);
            } else if (!enable) {
                startCheckBox.setEnabled(enable);
                endCheckBox.setEnabled(enable);
                startTimeSpinner.setEnabled(enable);
                endTimeSpinner.setEnabled(enable);
            }
            // OK, the action combo and Preferences are locked while a worker runs. Cancel is never
            // disabled here, so a running task can still be stopped.
            okButton.setEnabled(enable);
            actionComboBox.setEnabled(enable);
            preferencesButton.setEnabled(enable);
            // Re-enabling marks the end of any upload, so the flag is cleared for the next action.
            if (enable == true)
                uploadButtonSelected = !enable;

        }

        /**
         * Returns an ItemListener for watching the CheckBox selections
         * and enabling the respective date-time components
         */
        private ItemListener getItemListener() {
            // Any tick or untick turns both spinners on or off together. Mirroring the other box
            // fires that box's listener once more, which sets this box to the value it already
            // has; setSelected with an unchanged value fires no item event, so the chain ends
            // there.
            return new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        endTimeSpinner.setEnabled(true);
                        startTimeSpinner.setEnabled(true);
                    }
                    else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        endTimeSpinner.setEnabled(false);
                        startTimeSpinner.setEnabled(false);
                    }

                    if (e.getItem() == startCheckBox)
                        endCheckBox.setSelected(startCheckBox.isSelected());
                    else if (e.getItem() == endCheckBox)
                        startCheckBox.setSelected(endCheckBox.isSelected());
                }
            };
        }

        /**
         * Gets the Output Directory location where the zip file should
         * be generated
         * 
         * @return the configured client output directory
         */
        private String getOutputDirectory() {
            // Client-side zip output folder from the current preferences. handleSaveClientLogs
            // reads it again after showFileChooser stores a new choice.
            return toolPrefs.getOutputDirectoryToSaveZippedFiles();
        }

        
        /**
         * Local folder where downloaded server logs are written. It is read again after
         * showFileChooser stores a new choice.
         */
        private String getServerLogsDirectory(){
            return toolPrefs.getOutputDirectoryToSaveServerLogs();
        }
        /**
         * @return the toolPrefs
         */
        public LogsExtractionToolPreferences getToolPrefs() {
            return toolPrefs;
        }

        /**
         * @param prefs
         *            the toolPrefs to set
         */
        public void setToolPrefs(LogsExtractionToolPreferences prefs) {
            // Replaces the reference, not the content. PreferencesPanel passes either a copy or
            // its own edited object, and later handlers read whichever was set last.
            this.toolPrefs = prefs;
        }

        /**
         * Drive list text from the preferences. It is given to DriveFilter and shown in prompts; a
         * blank value or all allows any drive.
         */
        public String getAllowedDrives() {
            return toolPrefs.getValidDrivesToSaveLogs();
        }

        /**
         * To validate we need to ensure user selects directory from
         * only valid drives
         * 
         * @param filePath
         *            the directory to check
         * @return <code>true</code> if the directory is on an allowed drive
         */
        protected boolean isValidDirectory(String filePath) {
            // A new filter is built on each call, so a changed preference takes effect at once.
            // Example on a backslash system: with drives C:,D: the path D:\logs passes, while
            // E:\logs is logged and rejected.
            DriveFilter driveFilter = new DriveFilter(getAllowedDrives());
            boolean valid = driveFilter.accept(filePath);
            if (!valid)
                SupportUtilities.log("isValidDirectory", "Invalid drive : "
                        + filePath + "  Valid drives : " + getAllowedDrives());
            return valid;
        }

        /**
         * To show the FileChooser for selecting the output file
         * location and filename
         * 
         * @return the chooser result, approve or cancel
         */
        protected int showFileChooser(String filePath,
                boolean changeClientSideDirectory) {
            final String METHOD_NAME = "showFileChooser";
            final String popupTitle = "Invalid Directory";
            // selectedFile starts as the rejected path so the prompt can show it, then holds each
            // folder the chooser returns.
            String selectedFile = filePath;

            final String confirmDialogMessageForClient = "The Output Directory configured in Client Preferences, \n" + selectedFile + "\n does not exist or is not valid."
                    + "\n Valid Drives : " + getAllowedDrives() + '\n'
                    + "Do you want to select another location?";
            
            final String confirmDialogMessageForServer = "The Directory to save server logs configured in Server Preferences, \n" + selectedFile + "\n does not exist or is not valid."
                    + "\n Valid Drives : " + getAllowedDrives() + '\n'
                    + "Do you want to select another location?";

            final int confirmDialogOption = JOptionPane.YES_NO_OPTION;
            String confirmDialogMessage = null;
            // The flag picks both the prompt wording and which preference a valid choice is
            // written to.
            if(changeClientSideDirectory)
            	confirmDialogMessage = confirmDialogMessageForClient;
            else
            	confirmDialogMessage = confirmDialogMessageForServer;
            
            // A No answer returns CANCEL_OPTION before any chooser is shown.
            int confirmDialogResult = JOptionPane.showConfirmDialog(dialog,
                confirmDialogMessage, popupTitle, confirmDialogOption);
            if (confirmDialogResult == JOptionPane.NO_OPTION) {
                SupportUtilities.log(METHOD_NAME,
                    "confirm dialog cancelled");
                return JFileChooser.CANCEL_OPTION;
            }

            boolean driveInvalid = true;

            // Loops until the user cancels the chooser or picks a folder on an allowed drive. Each
            // invalid pick shows an error and opens a fresh chooser.
            while (driveInvalid) {
                SupportUtilities.log(METHOD_NAME, "Popping file chooser");

                FolderChooser chooser = new FolderChooser(popupTitle);

                int selection = chooser.showDialog(dialog,
                    "Select output zip file directory");
                // Cancelling the chooser in any round returns CANCEL_OPTION, which makes the
                // calling handler stop without running a task.
                if (selection == JFileChooser.CANCEL_OPTION) {
                    SupportUtilities.log(METHOD_NAME, "chooser cancelled");
                    return JFileChooser.CANCEL_OPTION;
                }
                else {
                    selectedFile = chooser.getSelectedFile().getAbsolutePath();
                    // Only the drive is checked here. Existence and write access are checked again
                    // by the caller's loop, which may call this method again.
                    if (isValidDirectory(selectedFile) == false) {
                        String invalidDriveMessage = "Not a valid drive : "
                                + selectedFile
                                + "\n Please select a location from any of these drives : \n"
                                + this.getAllowedDrives();
                        SupportUtilities.log(METHOD_NAME,
                            "invalid drive selected : " + selectedFile);
                        JOptionPane.showMessageDialog(dialog,
                            invalidDriveMessage, popupTitle,
                            JOptionPane.ERROR_MESSAGE);
                        driveInvalid = true;
                        continue;
                    }
                    else {
                        SupportUtilities.log(METHOD_NAME,
                            "success! valid file selected : " + selectedFile);
                        // The choice is stored in the preferences and saved at once, so it
                        // persists beyond this run. The caller then reads it back through the
                        // getters.
                        if(changeClientSideDirectory)
                        	toolPrefs.setOutputDirectoryToSaveZippedFiles(selectedFile);
                        else
                        	toolPrefs.setOutputDirectoryToSaveServerLogs(selectedFile);
                        savePreferences(toolPrefs);
                        return JFileChooser.APPROVE_OPTION;
                    }
                }
            }
            SupportUtilities.log(METHOD_NAME, "shd never come here!!!");
            return JFileChooser.APPROVE_OPTION;
        }

        /**
         * Handler triggered when OK button is clicked. Performs
         * validation and zipping of the client log and configuration
         * files into the specified directory
         */
        private void handleSaveClientLogs() {
            final String METHOD_NAME = "ZipAndUploadPanel.handleSaveClientLogs";
            SupportUtilities.log("ZipAndUploadPanel.handleSaveClientLogs",
                "User selected Save Client Logs");

            // Each setString step shows progress on the status bar while validation runs on the
            // event thread.
            progressBar.setString("Save Client Logs");

            String oFile = getOutputDirectory();

            String errorMsg = "";

            // Each date is built from the combo's calendar date plus the spinner's hour and
            // minute. The start passes 1 as its last argument and the end passes 59.
            Date sDate = SupportUtilities.getModifiedDate(startDateComboBox
                .getDate(), getTimeHour(startTimeSpinner),
                getTimeMinute(startTimeSpinner), 1);
            Date eDate = SupportUtilities.getModifiedDate(endDateComboBox
                .getDate(), getTimeHour(endTimeSpinner),
                getTimeMinute(endTimeSpinner), 59);
            SupportUtilities.log("ZipAndUploadPanel.handleSaveClientLogs",
                "Input selection dates " + sDate + " ---> " + eDate);

            progressBar.setString("About to Validate Dates");
            // The dates are compared only when both are non-null. If the combined start is later,
            // the message names the date when the combo dates alone are out of order, and the time
            // otherwise. For example, the same day with start 14:00 and end 09:00 gives the time
            // message.
            if (eDate != null && sDate != null && sDate.after(eDate)) {
                if (startDateComboBox.getDate().after(
                    endDateComboBox.getDate()))
                    errorMsg += ("End Date can't be before Start Date" + NEW_LINE);
                else
                    errorMsg += ("End Time can't be before Start Time" + NEW_LINE);
            }
            /*
             * if date is todays date then no filter
             */
            if (DateUtils.isSameDay(startDateComboBox.getDate(), new Date())
                    && startCheckBox.isSelected() == false) {
                // Clearing both dates means no time filter is sent to the task. This happens only
                // when the start date is today and the boxes are unticked, and it runs after the
                // order check, so a wrong order still reports an error.
                eDate = null;
                sDate = null;
            }

            progressBar
                .setString("About to Validate Zip File Directory Location");
            // An empty output folder is an error; any other value is checked in the loop below.
            if (oFile == null || oFile.length() == 0) {
                errorMsg += "Please specify/select the Directory for the Output File"
                        + NEW_LINE;
            }
            else {
                File dir = new File(oFile);

                // The folder must exist, be writable, be a directory and be on an allowed drive.
                // Each failure asks the user for another folder. Declining returns at once; an
                // accepted folder is read back from the preferences and checked again by this
                // loop.
                while ((dir.exists() == false) || (dir.canWrite() == false)
                        || (dir.isDirectory() == false)
                        || (this.isValidDirectory(dir.getAbsolutePath()) == false)) {
                    SupportUtilities.log(METHOD_NAME,
                        "output directory does not exist : "
                                + dir.getAbsolutePath());
                    int chooserResult = showFileChooser(dir.getAbsolutePath(), true);
                    if (chooserResult != JFileChooser.APPROVE_OPTION) {
                        progressBar.setString("");
                        return;
                    }
                    SupportUtilities.log(METHOD_NAME, "checking new path : "
                            + getOutputDirectory());
                    dir = new File(getOutputDirectory());
                }
            }

            // The client log folder must be readable before zipping starts. The error is collected
            // rather than shown at once, so all problems appear in one dialog.
            if (new File(DEFAULT_CLIENT_LOG_DIR).canRead() == false) {
                errorMsg += "You don't have Read Write permission to read the files from"
                        + DEFAULT_CLIENT_LOG_DIR + NEW_LINE;
            }

            if (toolPrefs.isAllowAlgoLogsForZipAndUpload()
                    && new File(DEFAULT_ALGO_LOG_DIR).canRead() == false) {
                errorMsg += "You don't have Read Write permission to read the files from"
                        + DEFAULT_ALGO_LOG_DIR + NEW_LINE;
            }

            // Any collected error stops the action and is shown in a single dialog; no inputs are
            // locked in that case.
            if (errorMsg.length() > 0) {
                progressBar.setString("");
                JOptionPane.showMessageDialog(dialog, errorMsg, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            }
            else {
                progressBar.setString("About to Extract Log files");
                // Inputs are locked before the worker starts and are unlocked by updateGUI or by
                // Cancel.
                enableInput(false);
                progressBar
                    .setString("Extraction of Log files and Zip is in progress. Please Wait...");
                
                progressBar.setIndeterminate(true);
                // The list always starts with the client log folder; the algo folder is added only
                // when the preferences allow it.
                List<String> filesToZip = new ArrayList<String>();

                filesToZip.add(DEFAULT_CLIENT_LOG_DIR);

                if (toolPrefs.isAllowAlgoLogsForZipAndUpload()) {
                    filesToZip.add(DEFAULT_ALGO_LOG_DIR);
                }
                // Zips into the chosen folder. ACTION_UPLOAD only selects ZipAndUploadTask over
                // the download task. Whether the zip is then uploaded comes from
                // uploadButtonSelected, which is false on this path.
                wThread = new WorkerThread(sDate, eDate, getOutputDirectory(),
                    filesToZip.toArray(new String[0]), WorkerThread.ACTION_UPLOAD);
                wThread.start();

            }
        }
        
        /**
         * Handler triggered when OK button is clicked. Performs
         * validation, zipping of the client log and configuration
         * files and uploading of the zip to the server
         */
        private void handleUploadClientLogs() {
            final String METHOD_NAME = "ZipAndUploadPanel.handleUploadClientLogs";
            SupportUtilities.log("ZipAndUploadPanel.handleUploadClientLogs",
                "user selected Upload Client Logs");

            // Set before validation so the worker later passes true as the upload flag; it is
            // cleared again if validation fails.
            uploadButtonSelected = true;
            String errorMsg = "";

            Date sDate = SupportUtilities.getModifiedDate(startDateComboBox
                .getDate(), getTimeHour(startTimeSpinner),
                getTimeMinute(startTimeSpinner), 1);
            Date eDate = SupportUtilities.getModifiedDate(endDateComboBox
                .getDate(), getTimeHour(endTimeSpinner),
                getTimeMinute(endTimeSpinner), 59);
            SupportUtilities.log("ZipAndUploadPanel.handleUploadClientLogs",
                "Input selection dates " + sDate + " ---> " + eDate);

            progressBar.setString("About to Validate Dates");
            if (eDate != null && sDate != null && sDate.after(eDate)) {
                if (startDateComboBox.getDate().after(
                    endDateComboBox.getDate()))
                    errorMsg += ("End Date can't be before Start Date" + NEW_LINE);
                else
                    errorMsg += ("End Time can't be before Start Time" + NEW_LINE);
            }
            /*
             * if date is todays date then no filter
             */
            if (DateUtils.isSameDay(startDateComboBox.getDate(), new Date())
                    && startCheckBox.isSelected() == false) {
                eDate = null;
                sDate = null;
            }

            // On a date error the upload flag is reset here, since enableInput(true) is not called
            // on this path.
            if (errorMsg.length() > 0) {
                uploadButtonSelected = false;
                progressBar.setString("");
                JOptionPane.showMessageDialog(dialog, errorMsg, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            }
            else {
                progressBar.setString("About to Extract Log files");
                enableInput(false);
                progressBar
                    .setString("Extraction of Log files, Zip and Upload is in progress...");
                progressBar.setIndeterminate(true);
                List<String> filesToZip = new ArrayList<String>();

                filesToZip.add(DEFAULT_CLIENT_LOG_DIR);

                if (toolPrefs.isAllowAlgoLogsForZipAndUpload()) {
                    filesToZip.add(DEFAULT_ALGO_LOG_DIR);
                }
                // The zip goes to a temporary folder because it is only kept until it is uploaded,
                // and ZipAndUploadTask deletes it after the upload attempt. No output-folder or
                // read-permission checks run on this path.
                wThread = new WorkerThread(sDate, eDate,
                    SupportUtilities.getTempDir(),
                    filesToZip.toArray(new String[0]), WorkerThread.ACTION_UPLOAD);
                wThread.start();

            }
        }
        
        
        /**
         * Handler triggered when OK button is clicked. Performs
         * validation and downloading of the server log and configuration
         * files into the specified directory
         */
        private void handleSaveServerLogs() {
            final String METHOD_NAME = "ZipAndUploadPanel.handleSaveServerLogs";
            SupportUtilities.log("ZipAndUploadPanel.handleSaveServerLogs",
                "user selected Save Server Logs");

            String errorMsg = "";

            // Server locations are gathered in a fixed order, skipping blank ones. The custom
            // server-side directories value is added as a single entry.
            List<String> filesToZip = new ArrayList<String>();

            if(!StringUtils.isBlank(toolPrefs.getAlgoLogsLocationOnServer())){
                filesToZip.add(toolPrefs.getAlgoLogsLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getBasketServerLogsLocationOnServer())){
                filesToZip.add(toolPrefs.getBasketServerLogsLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getTradeMonitorLogsLocationOnServer())){
                filesToZip.add(toolPrefs.getTradeMonitorLogsLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getJbossLogsLocationOnServer())){
                filesToZip.add(toolPrefs.getJbossLogsLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getConfFilesLocationOnServer())){
                filesToZip.add(toolPrefs.getConfFilesLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getFlatFilesLocationOnServer())){
                filesToZip.add(toolPrefs.getFlatFilesLocationOnServer());
            }
            if(!StringUtils.isBlank(toolPrefs.getServerSideDirectories())){
                filesToZip.add(toolPrefs.getServerSideDirectories());
            }
            if(!StringUtils.isBlank(toolPrefs.getReportsLocationOnServer())){
                filesToZip.add(toolPrefs.getReportsLocationOnServer());
            }
            // With nothing configured, the user is told at once, before any dates or folders are
            // checked.
            if(filesToZip.isEmpty()){
                errorMsg = "No files configured for download";
                progressBar.setString("");
                JOptionPane.showMessageDialog(dialog, errorMsg, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Read before validation. If the loop below replaces the folder, the new value is read
            // again through getServerLogsDirectory.
            String oFile = getServerLogsDirectory();

            Date sDate = SupportUtilities.getModifiedDate(startDateComboBox
                .getDate(), getTimeHour(startTimeSpinner),
                getTimeMinute(startTimeSpinner), 1);
            Date eDate = SupportUtilities.getModifiedDate(endDateComboBox
                .getDate(), getTimeHour(endTimeSpinner),
                getTimeMinute(endTimeSpinner), 59);
            SupportUtilities.log("ZipAndUploadPanel.handleSaveServerLogs",
                "Input selection dates " + sDate + " ---> " + eDate);

            progressBar.setString("About to Validate Dates");
            if (eDate != null && sDate != null && sDate.after(eDate)) {
                if (startDateComboBox.getDate().after(
                    endDateComboBox.getDate()))
                    errorMsg += ("End Date can't be before Start Date" + NEW_LINE);
                else
                    errorMsg += ("End Time can't be before Start Time" + NEW_LINE);
            }
            /*
             * if date is todays date then no filter
             */
            if (DateUtils.isSameDay(startDateComboBox.getDate(), new Date())
                    && startCheckBox.isSelected() == false) {
                eDate = null;
                sDate = null;
            }

            progressBar
                .setString("About to Validate Zip File Directory Location");
            if (oFile == null || oFile.length() == 0) {
                errorMsg += "Please specify/select the Directory to save server logs"
                        + NEW_LINE;
            }
            else {
                File dir = new File(oFile);

                // The same four checks as for the client folder, but a new choice is stored as the
                // server-logs folder instead.
                while ((dir.exists() == false) || (dir.canWrite() == false)
                        || (dir.isDirectory() == false)
                        || (this.isValidDirectory(dir.getAbsolutePath()) == false)) {
                    SupportUtilities.log(METHOD_NAME,
                        "output directory does not exit : "
                                + dir.getAbsolutePath());
                    int chooserResult = showFileChooser(dir.getAbsolutePath(), false);
                    if (chooserResult != JFileChooser.APPROVE_OPTION) {
                        progressBar.setString("");
                        return;
                    }
                    SupportUtilities.log(METHOD_NAME, "checking new path : "
                            + getServerLogsDirectory());
                    dir = new File(getServerLogsDirectory());
                }
            }


            if (errorMsg.length() > 0) {
                progressBar.setString("");
                JOptionPane.showMessageDialog(dialog, errorMsg, "Input Error",
                    JOptionPane.ERROR_MESSAGE);
            }
            else {
                progressBar.setString("About to Extract Log files");
                enableInput(false);
                progressBar
                    .setString("Extraction of Log files, Download Server Logs is in progress...");
                progressBar.setIndeterminate(true);
                // ACTION_DOWNLOAD makes the worker build a DownloadFilesTask, and it also tells
                // Cancel to abort the HTTP request.
                wThread = new WorkerThread(sDate, eDate, getServerLogsDirectory(),
                    filesToZip.toArray(new String[0]), WorkerThread.ACTION_DOWNLOAD);
                wThread.start();
            }
        }

        /**
         * Handles all kinds of events taking place on the GUI
         * components
         */
        public void actionPerformed(ActionEvent e) {
            final String METHOD_NAME = "ZipAndUploadPanel.actionPerformed";
            
            if (e.getSource() == okButton) {
                SupportUtilities.log(
                    "ZipAndUploadPanel.actionPerformed",
                    "OK button pressed");
                progressBar.setString("OK button pressed");
                // Dispatches on the combo text, matched case-insensitively against the three
                // titles; text that matches none does nothing.
                String action = (String) actionComboBox.getSelectedItem();
                if(action.equalsIgnoreCase(COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_EXTRACTION)){
                    handleSaveClientLogs();
                }else if(action.equalsIgnoreCase(COMBO_BOX_ACTION_TITLE_FOR_SERVER_LOG_EXTRACTION)){
                    handleSaveServerLogs();
                }else if(action.equalsIgnoreCase(COMBO_BOX_ACTION_TITLE_FOR_CLIENT_LOG_UPLOAD_TO_SERVER)){
                    handleUploadClientLogs();
                }
            }
            else if (e.getSource() == preferencesButton) {
                // The button toggles. A visible popup is closed; otherwise a new PreferencesPanel
                // is built, which reloads the stored preferences and hands this panel a copy.
                if (preferencesPopup != null && preferencesPopup.isPopupVisible()) {
                    hidePreferencesPopup();
                }
                else {
                    PreferencesPanel prefsPanel = new PreferencesPanel(this);
                    // The popup is anchored to the Preferences button, and focus goes to the Save
                    // button of the new panel.
                    preferencesPopup = UIUtilities.createPopup(preferencesButton, prefsPanel, "Logs Extraction Preferences");
                    preferencesPopup.setDefaultFocusComponent(prefsPanel.getDefaultFocusComponent());
                    preferencesPopup.showPopup();
                }
            }
            else if (e.getSource() == cancelButton) {
                SupportUtilities.log(
                    "ZipAndUploadPanel.actionPerformed",
                    "user selected cancel button");

                // A worker with an unfinished future means a task is in progress, so Cancel stops
                // it; otherwise Cancel closes the window.
                if(wThread != null && wThread.future != null && !wThread.future.isDone()){
                    // cancel(true) interrupts the executor thread running the task. The tasks
                    // check isInterrupted between steps and return early.
                    boolean cancelSuccess = wThread.future.cancel(true);
                    // Download runs are recognised by the worker's action and upload runs by
                    // uploadButtonSelected, since both zip-only and upload runs use ACTION_UPLOAD.
                    if(uploadButtonSelected || WorkerThread.ACTION_DOWNLOAD.equals(wThread.action)){
                        //for an upload or a download, abort connection between client and server otherwise the Task may continue running till request gets timed out
                        SupportUtilities.log(
                            "ZipAndUploadPanel.actionPerformed",
                            "About to interrupt the main worker thread");
                        wThread.interrupt();
                        SupportUtilities.log("ZipAndUploadPanel.actionPerformed", "workerThread isAlive " + wThread.isAlive());
                        // The task or its HttpMethod may still be null if no request has been
                        // created yet; then only the interrupts apply.
                        if(wThread.task != null){
                            HttpMethod httpMethod = wThread.task.getHttpMethod();
                            if(httpMethod != null){
                              SupportUtilities.log(
                                    "ZipAndUploadPanel.actionPerformed",
                                    "About to Abort the Upload process");
                              httpMethod.abort();
                              SupportUtilities.log(
                                  "ZipAndUploadPanel.actionPerformed",
                                  "Abort process - End");
                              
                            }
                        }
                    }
                  SupportUtilities.log("ZipAndUploadPanel.actionPerformed", "Cancel Attempt " + cancelSuccess);
                  
                  // The GUI is reset here because a cancelled future makes future.get throw in the
                  // worker, so updateGUI is never called for this run.
                  enableInput(true);
                  progressBar.setString(READY_STATUS_MESSAGE);
                  progressBar.setIndeterminate(false);
                  // With the worker dropped, the next Cancel closes the window.
                  wThread = null;
                }else{
                    SwingUtilities.getWindowAncestor(this).dispose();
                }
            }
            else if (e.getSource() == helpButton) {
                // Open the support tools help page
                try {
                    // The help URL comes from SupportUtilities. A malformed URL is only logged at
                    // debug level, and nothing is shown to the user.
                    DesktopUtil.getDesktop().openLink(new URL(SupportUtilities.getSupportToolsHelpURL()));
                }
                catch (MalformedURLException me) {
                    Log.debug(CLASS_NAME, "ZipAndUploadPanel.actionPerformed",
                        "Unable to open (malformed) URL: " + SupportUtilities.getSupportToolsHelpURL());
                }
            }
            else {
                // Any other event source is only logged.
                SupportUtilities.log("ZipAndUploadPanel.actionPerformed",
                    "Unknown event received from " + e.getSource());
            }
        }

        /**
         * Resets the input components to their default state
         */
        private void resetComponents() {
            try {
                // Unticking the boxes also fires the item listener, which disables the spinners
                // again. The spinners then get their default times and the combos get today's
                // date.
                startTimeSpinner.setEnabled(false);
                endTimeSpinner.setEnabled(false);
                startCheckBox.setSelected(false);
                endCheckBox.setSelected(false);
                initializeSpinners();
                startDateComboBox.setCalendar(Calendar.getInstance());
                endDateComboBox.setCalendar(Calendar.getInstance());
                // Index 0 is the client log extraction entry.
                actionComboBox.setSelectedIndex(0);
            }
            catch (Exception e) {
                // Any failure while resetting is only logged, so showing the dialog still goes
                // ahead.
                Log.error(getClass().getName(), "resetComponents",
                    "Exception occurred while resetting the components "
                            + e.getMessage());

            }
        }

        /**
         * Extracts the hour from the spinner value
         * 
         * @param timeSpinner
         *            the spinner to read
         * 
         * @return the hour value
         */
        private int getTimeHour(JSpinner timeSpinner) {
            // The spinner value is a Date, and only its hour of day (0 to 23) is taken; 14:30
            // gives 14.
            Object value = timeSpinner.getValue();
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) value);
            return cal.get(Calendar.HOUR_OF_DAY);
        }

        /**
         * Extracts the minute from the spinner value
         * 
         * @param timeSpinner
         *            the spinner to read
         * 
         * @return the minute value
         */
        private int getTimeMinute(JSpinner timeSpinner) {
            // Reads the minute the same way getTimeHour reads the hour; 14:30 gives 30.
            Object value = timeSpinner.getValue();
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) value);
            return cal.get(Calendar.MINUTE);
        }

        /**
         * Shows the result of the zipped file to the user
         * 
         * @param result
         *            Result to be shown
         */
        private void updateGUI(ZipAndUploadResult result) {
            // Runs on the event thread, through invokeLater from WorkerThread.run. The busy status
            // is cleared before any popup appears.
            progressBar.setString("");
            progressBar.setIndeterminate(false);

            try {
                // Create the status popup, but first ensure a clean
                // state
                if (result.isSuccess() == false) {
                    // Any previous status popup is hidden and dropped, so only one is shown at a
                    // time.
                    if (statusPopup != null) {
                        if (statusPopup.isVisible())
                            statusPopup.hidePopup();
                        statusPopup = null;
                    }

                    // Close button
                    statusPopup = UIUtilities.createPopup(actionComboBox,
                        new JPanel());
                    // The Close action reads the statusPopup field when clicked, so it hides
                    // whatever popup is current at that moment.
                    JButton closeButton = new JButton(new AbstractAction(
                        "Close") {
                        private static final long serialVersionUID = 1L;

                        public void actionPerformed(ActionEvent e) {
                            statusPopup.hidePopup();
                        }
                    });

                    // Layout the popup
                    JPanel panel = UIUtilities.createPopupPanel(
                        "Unable to complete request!", "Reason: "
                                + result.getStatusMessage(),
                        new JButton[] { closeButton });

                    // Show popup
                    statusPopup.getContentPane().removeAll();
                    statusPopup.getContentPane().add(panel);
                    statusPopup.setDefaultFocusComponent(closeButton);
                    statusPopup.showPopup();
                }
                else { // successful zip or upload operation

                    if (statusPopup != null) {
                        if (statusPopup.isVisible())
                            statusPopup.hidePopup();
                        statusPopup = null;
                    }

                    statusPopup = UIUtilities.createPopup(actionComboBox,
                        new JPanel());

                    // There are two success layouts. Upload results show the server and a size
                    // parsed from the message; zip and download results show the file location
                    // with an Open Folder button.
                    if (uploadButtonSelected) {
                        // handling for successful upload continues below...
                        SupportUtilities.log("updateGUI", result
                            .getStatusMessage());

                        // Close button
                        JButton closeButton = new JButton("Close");
                        closeButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                if (statusPopup.isVisible()) {
                                    statusPopup.hidePopup();
                                }
                            }
                        });

                        String title = "Upload Status: Success!";

                        // Build the message
                        StringBuilder message = new StringBuilder();
                        message.append("Log files Uploaded to Server Successfully.");
                        message.append(NEW_LINE);
                        // The server shown is the host of the upload URI. If parsing fails it
                        // stays empty, and the popup still appears.
                        String serverAddress = "";
                        try {
                            URI uri = new URI(SupportUtilities
                                .getFileUploadURI());
                            serverAddress = uri.getHost();
                        }
                        catch (Exception ex) {
                            // Nothing to do exception ignored!
                        }
                        message.append("Server : " + serverAddress);
                        message.append(NEW_LINE);

                        // filesize bytes info is contained within
                        // status message

                        long fileSize = 0;
                        // The size sits on a line that starts with UploadFileSize followed by one
                        // separator character. For example, the line UploadFileSize=2048 yields
                        // 2048, shown as 2 KB. Without such a line the size stays 0.
                        String msgs[] = result.getStatusMessage().split(
                            NEW_LINE);
                        for (String msg : msgs) {
                            if (msg.startsWith("UploadFileSize")) {
                                String fileBytes = msg
                                        .substring("UploadFileSize"
                                                .length() + 1);
                                // A blank value after the prefix leaves the size at 0. A
                                // non-numeric value throws and lands in the catch below.
                                if (StringUtils.isNotBlank(fileBytes))
                                    fileSize = Long.parseLong(fileBytes);
                            }
                        }
                        message.append("File Size : "
                                + FileUtils.byteCountToDisplaySize(fileSize));
                        message.append("     ");
                        // The duration is measured by the task and formatted by SupportUtilities.
                        message.append("Time taken: "
                                + SupportUtilities.formatDuration(result
                                    .getTimeInMilliSeconds(), true));

                        // Show popup
                        statusPopup.getContentPane().add(
                            UIUtilities.createPopupPanel(title,
                                message.toString(), new JButton[] { closeButton }));
                        statusPopup.setDefaultFocusComponent(closeButton);
                        statusPopup.showPopup();

                    }

                    else { // handling for successful zip continues
                           // below...
                        String oFileName = result.getFilePath();

                        // The button opens the parent folder of the result file; /out/logs.zip
                        // opens /out.
                        final String folderName = new File(oFileName)
                                .getParent();

                        // Open folder button
                        final JButton openFolderButton = new JButton(
                                "Open Folder");
                        openFolderButton
                                .addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        if (e.getSource() == openFolderButton) {
                                            boolean success = DesktopUtil
                                                    .getDesktop().openLink(
                                                        new File(folderName));
                                            if (!success) {
                                                JOptionPane
                                                        .showMessageDialog(
                                                            dialog,
                                                            "Unable to open the Folder "
                                                                    + folderName,
                                                            "Open folder",
                                                            JOptionPane.ERROR_MESSAGE);
                                            }
                                        }
                                    }
                                });
                        // The button is always shown but can be used only when the GUI
                        // configuration enables it.
                        openFolderButton
                                .setEnabled(GUIConfiguration
                                        .isEnabled("mainmenu.help.system.extract.logs.openfolder"));                        

                        // Close button
                        JButton closeButton = new JButton("Close");
                        closeButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                statusPopup.hidePopup();
                            }
                        });

                        // Determine zip file size and file name
                        String title = "Status: Success!";

                        // Location is the path with the file name cut off the end, so
                        // /out/logs.zip shows /out/ with its trailing separator.
                        File file = new File(oFileName);
                        String actualFile = file.getName();

                        // Build the message
                        StringBuilder message = new StringBuilder();
                        // Only results whose action is saveServerLogs get their status text, such
                        // as the per-folder lines from the server, placed above the file details.
                        if (result.getAction() != null
                                && result.getAction().equals("saveServerLogs")) // for
                                                                                // saveServerLogs
                                                                                // action
                            message.append(result.getStatusMessage() + "\n \n");
                        message.append("Zip File   : " + actualFile);
                        message.append(NEW_LINE);
                        message.append("Location : "
                                + oFileName.substring(0, oFileName.length()
                                        - actualFile.length()));
                        message.append(NEW_LINE);
                        message.append("File Size  : "
                                + SupportUtilities.getFileSize(file));
                        message.append("     ");
                        message.append("Time taken : "
                                + SupportUtilities.formatDuration(result
                                    .getTimeInMilliSeconds(), true));

                        // Show popup
                        JButton[] buttons = new JButton[] { openFolderButton,
                                closeButton };

                        statusPopup.getContentPane().add(
                            UIUtilities.createPopupPanel(title,
                                message.toString(), buttons));

                        // Focus starts on the Open Folder button.
                        statusPopup.setDefaultFocusComponent(openFolderButton);
                        statusPopup.showPopup();
                    }
                }
            }
            catch (Exception e) {
                // Any failure while building the popup, such as an unparsable size, is shown as an
                // error. The lines after the catch still run, so the inputs are not left locked.
                JOptionPane.showMessageDialog(dialog,
                    "Error showing task status. " + e.getMessage(),
                    "Unexpected Error", JOptionPane.ERROR_MESSAGE);

            }
            // Inputs are re-enabled in every case, which also clears uploadButtonSelected.
            enableInput(true);
            progressBar.setString(READY_STATUS_MESSAGE);
        }

        /**
         * Hide the preferences popup for resetting the prefs object
         */
        private void hidePreferencesPopup() {
            // Does nothing when no popup exists.
            if (preferencesPopup == null)
                return;

            preferencesPopup.hidePopup();
            // With the field nulled, the next Preferences click builds a new panel with freshly
            // loaded preferences.
            preferencesPopup = null;
        }

        /**
         * 
         * The worker thread which extracts the files requested after
         * validating the input
         * 
         * 
         */
        private class WorkerThread extends Thread {

            /**
             * Only ACTION_DOWNLOAD changes behaviour in run; any other value, null included,
             * builds a ZipAndUploadTask.
             */
            public static final String ACTION_UPLOAD ="upload";
            public static final String ACTION_DOWNLOAD ="download";
            
            private Date sDate;

            private Date eDate;

            /**
             * Output folder: the user's chosen folder for saves and downloads, the temp folder for
             * uploads.
             */
            private String zipFilePath;

            private String[] filesToZip;

            /**
             * Written by this thread in run and read by the Cancel handler on the event thread; it
             * stays null until run has submitted the task.
             */
            private Future<ZipAndUploadResult> future;
            
            /**
             * Kept so Cancel can reach the task's HttpMethod and abort it.
             */
            private FileTransferTask task;
            
            private String action = ACTION_UPLOAD;
            
            private WorkerThread(Date sDate, Date eDate, String zipFilePath,
                    String[] filesToZip, String action) {
                this.sDate = sDate;
                this.eDate = eDate;
                this.zipFilePath = zipFilePath;
                this.filesToZip = filesToZip;
                this.action = action;
                
            }

            public void run() {

              final String METHOD_NAME = "WorkerThread.run";
              
              // The download limit is sent on to the server. The upload path uses the overload
              // with fetchRunningFiles set to true and reads uploadButtonSelected at this moment.
              if(action != null && action.equals(ACTION_DOWNLOAD)){
                  task = DownloadFilesTask.createNewTask(sDate, eDate, zipFilePath,
                      filesToZip,
                      toolPrefs.getMaxDownloadSizeInMB());
              } else {
                  task = ZipAndUploadTask.createNewTask(sDate, eDate, zipFilePath,
                          filesToZip, uploadButtonSelected,
                          toolPrefs.getMaxSizeOfUploadedFileInMB(),
                          true);
              }
                // Each run submits the task to its own executor, which ends its thread once the task
                // is done. The future is stored so the cancel button can call cancel(true) on it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                future = executor.submit(task);
                executor.shutdown();
                
                try {

                    // Blocks this thread until the task ends. A cancelled future throws here, so
                    // no result is posted and Cancel resets the GUI itself.
                    final ZipAndUploadResult result = future.get();
                    // The result is handed to the event thread because updateGUI changes Swing
                    // components.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateGUI(result);
                        }
                    });
                }
                catch (Exception es) {
                    // Cancellation, interruption and task exceptions all end up here and are
                    // passed to processError.
                    SupportUtilities.processError(
                        "run",es);
                }

            }
        }

        /**
         * This never returns null. The result, loaded or new, gets init().
         */
        public static LogsExtractionToolPreferences loadPreferences() {
        
            // Starts with a fresh instance, so a load failure still leaves a usable object.
            LogsExtractionToolPreferences result = new LogsExtractionToolPreferences();
            try {
                result = (LogsExtractionToolPreferences) ConfigUtilFactory.getInstance().loadObject(
                    SupportUtilities.getUserId(),
                    LOGS_EXTRACTION_TOOL_PREFERENCES_TYPE,
                    LOGS_EXTRACTION_TOOL_PREFERENCES_NAME);
            }
            catch (Exception e) {
                SupportUtilities.processError(
                    "LogsExtractionToolPreferences.loadPreferences",
                    e);
            }
            // A null from the store is replaced by a fresh instance as well.
            if (result == null) {
                SupportUtilities.log(
                    "LogsExtractionToolPreferences.loadPreferences",
                    "creating new instance of prefs");
                result = new LogsExtractionToolPreferences();
            }
            result.init();

            SupportUtilities.log(
                "LogsExtractionToolPreferences.loadPreferences",
                result.toString());

            return result;

        }

        /**
         * Stores the preferences for the current user under the same type and name keys that
         * loadPreferences reads. Returns false if saving throws, after reporting the error through
         * processError. The preferences are logged in either case.
         */
        public static boolean savePreferences(
                LogsExtractionToolPreferences prefs) {
            boolean result = true;
            try {
                ConfigUtilFactory.getInstance().saveObject(
                    SupportUtilities.getUserId(),
                    LOGS_EXTRACTION_TOOL_PREFERENCES_TYPE,
                    LOGS_EXTRACTION_TOOL_PREFERENCES_NAME, prefs);
            }
            catch (Exception e) {
                result = false;
                SupportUtilities.processError(
                    "LogsExtractionToolPreferences.savePreferences",
                    e);
            }

            SupportUtilities.log(
                "LogsExtractionToolPreferences.savePreferences",
                prefs.toString());

            return result;

        }

    }
    
    /**
     * Common base for the two tasks. Each subclass stores its request in httpMethod, so the Cancel
     * handler can abort it from the event thread while call is blocked on the network.
     */
    abstract static class FileTransferTask implements Callable<ZipAndUploadResult>{
        protected HttpMethod httpMethod;

        /**
         * @return the httpMethod
         */
        public HttpMethod getHttpMethod() {
            return httpMethod;
        }
    }

    /**
     * Zips the requested files and optionally uploads the zip to the server
     */
    public static class ZipAndUploadTask extends FileTransferTask {

        private Date     sDate;

        private Date     eDate;
        
        /**
         * Upload limit in MB; a value of 0 or less skips the size prompt.
         */
        private int uploadFileLimit;

        private String   zipFilePath;

        private String[] filesToZip;

        private boolean  upload;
        
        /**
         * Passed through to SupportUtilities.zip. The panel always sets it to true, while the
         * six-argument overload sets it to false.
         */
        private boolean fetchRunningFiles;

        private ZipAndUploadTask() { };
        /**
         * To create a new task to perform the zipping of files and
         * upload the file to the server as per flag indicated
         * 
         * @param sDate
         *            the Start Date from which files needs to be added
         * @param eDate
         *            the End Date up to which files needs to be added
         * @param zipFilePath
         *            the path to the zip file
         * @param filesToZip
         *            the array containing list of files to be added to
         *            the zipped file
         * @param upload
         *            flag indicating whether the zipped file needs to
         *            be uploaded to the server or not
         * @param fileLimit
         *            the upload file size limit in MB
         */
        public static ZipAndUploadTask createNewTask(Date sDate, Date eDate,
                String zipFilePath, String[] filesToZip, boolean upload, int fileLimit) {
            // Delegates with fetchRunningFiles set to false.
            return createNewTask(sDate, eDate, zipFilePath, filesToZip, upload,fileLimit,false);
        }
        
        /**
         * Plain factory that copies the arguments into a new task without checking them; null
         * dates are passed on to zip unchanged.
         */
        public static ZipAndUploadTask createNewTask(Date sDate, Date eDate,
                String zipFilePath, String[] filesToZip, boolean upload, int fileLimit, boolean fetchRunnngFiles) {
            ZipAndUploadTask task = new ZipAndUploadTask();

            task.sDate = sDate;
            task.eDate = eDate;
            task.zipFilePath = zipFilePath;
            task.filesToZip = filesToZip;
            task.upload = upload;
            task.uploadFileLimit = fileLimit;
            task.fetchRunningFiles = fetchRunnngFiles;
            return task;
        }

        public ZipAndUploadResult call() throws Exception {
            // Zipping always runs first. The upload follows only a successful zip with the upload
            // flag set.
            ZipAndUploadResult result = SupportUtilities.zip(filesToZip, sDate,
                eDate, zipFilePath, fetchRunningFiles);
            
            final String METHOD_NAME = "ZipAndUploadTask.call";
            // An interrupt during zipping is noticed only after zip returns; then the zip result
            // is returned without uploading.
            if (Thread.currentThread().isInterrupted()) {
                SupportUtilities
                        .log(METHOD_NAME,
                            "Current Thread got interrupted. Aborting the process...");
                return result;
            }
            
            if (result.isSuccess() && upload) {

                SupportUtilities.log("ZipAndUploadTask.call",
                    "about to start upload process");
                File tempFile = new File(result.getFilePath());
                // Over-limit prompt: a refusal throws from handleUploadFileLimit and becomes a
                // failed result with the message Refused by user.
                if(uploadFileLimit > 0) {
                	try {
                		handleUploadFileLimit(tempFile.length(), uploadFileLimit);
                	} catch (Exception e) {
                		return ZipAndUploadResult.createInstance(false, "Refused by user.");
                	}
                }
                
                // Upload the file
                httpMethod = new PostMethod(SupportUtilities.getFileUploadURI());
                // The PostMethod goes into the inherited field before the upload starts, so Cancel
                // can abort it. The upload result replaces the zip result, so updateGUI sees the
                // upload status.
                result = SupportUtilities
                    .uploadFile((PostMethod)httpMethod, result.getFilePath());

                // delete the temporary zip file
                if (tempFile.delete() == false) {
                    // The temporary zip is deleted after the upload attempt, whatever its result;
                    // a failed delete is only logged.
                    SupportUtilities
                        .log(
                            "ZipAndUploadTask.call",
                            "Unable to delete the temporary zip file created "
                                    + tempFile.getAbsolutePath());
                }
                else {
                    SupportUtilities.log("ZipAndUploadTask.call",
                        "temporary file removed - "
                                + tempFile.getAbsolutePath());
                }

                SupportUtilities.log("ZipAndUploadTask.call",
                    "upload status : " + result.getStatusMessage());
            }

            return result;
        }
        
        /**
         * Returns normally to allow the upload and throws to refuse it. Example: a 3,670,016-byte
         * file is 3.5 MB, so with a limit of 3 the user is asked, and with a limit of 4 it passes
         * without a prompt.
         */
        private void handleUploadFileLimit(long fileLength, long  limitSizeMB) throws InterruptedException {
        	if(limitSizeMB <= 0) {// a non-positive limit means unlimited
        		return;
        	}        	        	       
        	
        	// 1048576 bytes make one MB.
        	double fileLengthMB = ((double) fileLength) / 1048576;
            fileLengthMB = SupportUtilities.roundTwoDecimals(fileLengthMB);
        	if(fileLengthMB <= limitSizeMB) {
        		return;
        	}
        	//at this point, we know our upload file limit is exceeded        	
        	Log.info(getClass().getName(), "handleUploadFileLimit", "Upload file exceeds file size limit. File size: " + fileLengthMB  + " Limit Size: " + limitSizeMB);
        	Object message = new StringBuilder().append("The file to be uploaded (").append(fileLengthMB).append("MB) ")
        		.append(" exceeds the preference for upload file size limit of ").append(limitSizeMB).append("MB.")
        		.append(NEW_LINE).append("Do you want to continue file upload?")
        		.toString();
        	String title = "Exceeds upload file size limit";
        	// Any answer other than Yes, including closing the dialog, counts as a refusal.
        	int userChoice = JOptionPane.showConfirmDialog(dialogInstance, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        	switch(userChoice) {
        	case JOptionPane.YES_OPTION: return;
        	default: throw new RuntimeException("Remote user refused!"); 
        	}        	
        }
    }

    /**
     * Panel showing the various extraction preferences and provides
     * functionality for changing the preference values
     */
    public static class PreferencesPanel extends JPanel {

        private static final long                   serialVersionUID = 1L;

        /**
         * Entries beyond eight are dropped by pruneRecentFileList.
         */
        private static final int                    MAX_RECENT_FILES = 8;

        /**
         * Base name of the XML file in the tmp folder of the data directory.
         */
        private static final String                 RECENT_FILES_LIST                      = "SupportToolsRecentFilesList";

        /**
         * The display names double as property names and map keys, so a changed label must still
         * match in initialize, createTable and setValue.
         */
        private static final String          PREFERENCE_1                            = "Output Directory To save Client Logs";

        private static final String          PREFERENCE_4                            = "Allow Remote Zip & Upload?";
        private static final String          PREFERENCE_5                            = "Allow Algo Logs For Zip & Upload?";
        private static final String          PREFERENCE_6                            = "Maximum Size of Uploaded File in MB";
        private static final String          PREFERENCE_7                            = "Valid drives to save logs";
        private static final String          SERVER_PREFERENCE_1                     = "Flat files location";        
        private static final String          SERVER_PREFERENCE_2                     = "Algo logs location";        
        private static final String          SERVER_PREFERENCE_3                     = "Basket Server logs location";        
        private static final String          SERVER_PREFERENCE_4                     = "JBoss logs location";
        private static final String          SERVER_PREFERENCE_5                     = "Trade Monitor logs location";
        private static final String          SERVER_PREFERENCE_6                     = "Reports location";
        private static final String          SERVER_PREFERENCE_7                     = "Configuration files location";
        private static final String          SERVER_PREFERENCE_8                     = "Customize";
        private static final String          SERVER_PREFERENCE_9                     = "Output Directory to save Server Logs";
        private static final String          SERVER_PREFERENCE_10                     = "Maximum Download Size in MB";

        private static final String          CLIENT_CATEGORY                         = "Client Preferences";
        private static final String          SERVER_CATEGORY                         = "Server Preferences";

        /**
         * First category in the table model; it holds the read-only drive list.
         */
        public static final String           GENERAL_CATEGORY     = "General";

        /**
         * Working copy edited through the table; it is saved only when Save passes validation.
         */
        private LogsExtractionToolPreferences prefs;

        private ZipAndUploadFilesPanel       zipAndUploadFilesPanel;

        /**
         * Values shown by the table, keyed by property name; SampleProperty reads and writes here.
         */
        private HashMap<String, Object>                  map              = new HashMap<String, Object>();

        private JButton                             savePreferencesButton;
        private JButton                             cancelPreferencesButton;

        /**
         * Shared by all panels and guarded by the synchronized public methods. It is loaded on
         * first use, or again by initialize.
         */
        private static List<String>                 recentFilesList;

        /**
         * The listModified flag is used to determine if the recent
         * files list has been modified or unchanged.
         */
        private static volatile boolean              listModified     = false;

        private PropertyTable                       _table           = null;

        /**
         * Constructs a PreferencePanel and initializes the
         * PropertyTable
         * 
         * @param zipAndUploadFilesPanel
         *            the panel to notify of preference changes
         */
        public PreferencesPanel(ZipAndUploadFilesPanel zipAndUploadFilesPanel) {
            // initialize must run before setupGUI because createTable reads prefs.
            this.zipAndUploadFilesPanel = zipAndUploadFilesPanel;
            initialize();
            setupGUI();
        }

        /**
         * Loads the recent files list from its XML file, starting with
         * an empty list if nothing could be read.
         */
        private static void initRecentFilesList() {
            // Read the list of recent files/folders
            List<String> loadedList = null;
            try {

                // Any read failure, such as a missing file, leaves the list empty.
                loadedList = (List<String>) IOUtil
                    .readObjectFromXmlFile(getRecentFilePath());
            }
            catch (Exception e) {
                // nothing to do
            }
            // Always a new mutable list, so the loaded list itself is never changed.
            recentFilesList = new ArrayList<String>();
            if (loadedList != null && loadedList.size() > 0) {
                recentFilesList.addAll(loadedList);
            }
            pruneRecentFileList();
        }

        /**
         * Prunes the recent files list upto a <b>MAX</b> length of
         * <b>{@value #MAX_RECENT_FILES}</b>
         */
        private static void pruneRecentFileList() {
            // Example: with 10 entries, indexes 9 and 8 are removed from the end, leaving the
            // eight newest at the front.
            if (recentFilesList.size() < MAX_RECENT_FILES) {
                return;
            }
            for (int index = recentFilesList.size() - 1; index >= MAX_RECENT_FILES; index--) {
                recentFilesList.remove(index);
            }
        }

        /**
         * Adds the specified <b>file</b> to the recent file list
         * 
         * @param file
         *            the file or folder to add
         */
        public static synchronized void addToRecentFilesList(String file) {
            // Loaded on first use.
            if (recentFilesList == null) {
                initRecentFilesList();
            }
            if (StringUtils.isBlank(file)) {
                // empty is not added
                return;
            }
            // Removing first moves an existing entry to the front instead of adding a duplicate.
            recentFilesList.remove(file);
            recentFilesList.add(0, file);
            pruneRecentFileList();
            // Marks the list for saving.
            if (listModified == false)
                listModified = true;

        }

        /**
         * Gets the recent list of <code>String</code> containing
         * filenames and folders
         * 
         * @return list of recent files
         */
        public static synchronized List<String> getRecentFilesList() {
            if (recentFilesList == null) {
                initRecentFilesList();
            }

            // Callers get a read-only view that reflects later changes.
            return Collections.unmodifiableList(recentFilesList);
        }

        /**
         * To persist the recent file list
         */
        private static void saveRecentFilesList() {
            // Nothing is written for an empty or unchanged list.
            if (recentFilesList == null || recentFilesList.size() == 0
                    || listModified == false) {
                return;
            }
            try {
                String filepath = getRecentFilePath();
                File parentFile = new File(filepath).getParentFile();
                // The tmp folder is created when missing so that the write has somewhere to go.
                if (parentFile != null && parentFile.exists() == false) {
                    parentFile.mkdirs();
                }
                IOUtil.writeObjectToXmlFile(filepath, recentFilesList, true);
            }
            catch (Exception e) {
                // Nothing to do
                SupportUtilities.log("saveRecentFilesList",
                    "Unable to save recent files list to file. "
                            + e.getMessage());
            }
            // The flag is cleared even after a failed write, so the same changes are not written
            // again on the next close.
            if (listModified == true)
                listModified = false;

        }

        /**
         * @return the file path where the recent file list is to be
         *         saved
         */
        private static String getRecentFilePath() {
            // The path is the data directory, then tmp, then the list file name with .xml.
            StringBuffer filepath = new StringBuffer();
            filepath.append(PropertyFile.getInstance().getDataDir())
                    .append(File.separator).append("tmp").append(
                        File.separator).append(RECENT_FILES_LIST).append(
                        ".xml");
            return filepath.toString();
        }

        /**
         * Initialize the Map for the PropertyTable
         */
        private void initialize() {

            // Loads the stored preferences afresh rather than using the main panel's object, so
            // unsaved edits from a cancelled popup are gone.
            prefs = ZipAndUploadFilesPanel.loadPreferences();
            if (prefs == null) {
                return;
            }

            // The main panel gets its own copy, so edits in this table do not affect running
            // actions until Save hands over prefs.
            zipAndUploadFilesPanel.setToolPrefs(prefs.copy());


            // EXTRACTION PREFERENCES
            map.put(PREFERENCE_1, prefs.getOutputDirectoryToSaveZippedFiles());
            map.put(PREFERENCE_4, prefs.isAllowRemoteZipAndUpload());
            map.put(PREFERENCE_5, prefs.isAllowAlgoLogsForZipAndUpload());
            map.put(PREFERENCE_6, prefs.getMaxSizeOfUploadedFileInMB());
            map.put(PREFERENCE_7, prefs.getValidDrivesToSaveLogs());
            map.put(SERVER_PREFERENCE_1, prefs.getFlatFilesLocationOnServer());
            map.put(SERVER_PREFERENCE_2, prefs.getAlgoLogsLocationOnServer());
            map.put(SERVER_PREFERENCE_3, prefs.getBasketServerLogsLocationOnServer());
            map.put(SERVER_PREFERENCE_4, prefs.getJbossLogsLocationOnServer());
            map.put(SERVER_PREFERENCE_5, prefs.getTradeMonitorLogsLocationOnServer());
            map.put(SERVER_PREFERENCE_6, prefs.getReportsLocationOnServer());
            map.put(SERVER_PREFERENCE_7, prefs.getConfFilesLocationOnServer());
            map.put(SERVER_PREFERENCE_10, prefs.getMaxDownloadSizeInMB());
            // The Customize entry is mapped only when custom directories are set, matching the row
            // that createTable adds.
            if(StringUtils.isNotBlank(prefs.getServerSideDirectories())){
                map.put(SERVER_PREFERENCE_8, prefs.getServerSideDirectories());
            }
            map.put(SERVER_PREFERENCE_9, prefs.getOutputDirectoryToSaveServerLogs());

            // Reloads the recent list from disk each time a preferences panel is built.
            initRecentFilesList();
        }

        /**
         * Method to instantiate all the GUI Components in the panel
         */
        private void setupGUI() {

            setLayout(new BorderLayout());

            // EXTRACTION PREFERENCES
            _table = createTable();
            // PropertyPane wraps the table, and the border draws only a lowered etched line along
            // the top.
            PropertyPane _pane = new PropertyPane(_table);
            _pane.setBorder(new JideTitledBorder(
                new PartialEtchedBorder(PartialEtchedBorder.LOWERED,
                    PartialSide.NORTH), "", JideTitledBorder.LEADING,
                JideTitledBorder.ABOVE_TOP));
            add(_pane, BorderLayout.CENTER);

            savePreferencesButton = new JButton("Save");
            savePreferencesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // stop any active cell editing so the edited value
                    // reaches the preferences before validation
                    if (_table.isEditing()) {
                        // The editor is stopped only when a component, row and column are all in
                        // edit. stopCellEditing commits the value through SampleProperty.setValue.
                        int editingColumn = _table.getEditingColumn();
                        int editingRow = _table.getEditingRow();
                        Component comp = _table.getEditorComponent();

                        if (comp != null && editingRow >= 0 && editingColumn >= 0)
                            _table.getCellEditor().stopCellEditing();
                    }

                    // Only valid preferences are saved and passed to the main panel, which then
                    // shares this object. On failure, the popup stays open with an error shown.
                    if (validate(prefs)) {
                        // validate preferences
                        ZipAndUploadFilesPanel.savePreferences(prefs);
                        // Store Preferences
                        if (zipAndUploadFilesPanel != null) {
                            // Notify the zip and upload files panel of the modifications
                            zipAndUploadFilesPanel.setToolPrefs(prefs);
                            zipAndUploadFilesPanel.hidePreferencesPopup();
                        }
                    }

                    // The recent list is saved whether or not validation passed.
                    saveRecentFilesList();

                }
            });

            cancelPreferencesButton = new JButton("Cancel");
            cancelPreferencesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (zipAndUploadFilesPanel != null) {
                        // Restore the panel's copy, discarding
                        // non-persisted changes
                        prefs = zipAndUploadFilesPanel.getToolPrefs();

                        zipAndUploadFilesPanel.hidePreferencesPopup();
                    }

                    saveRecentFilesList();
                }
            });

            JPanel sPanel = new JPanel();
            sPanel.add(savePreferencesButton);
            sPanel.add(cancelPreferencesButton);
            add(sPanel, BorderLayout.SOUTH);

        }

        /**
         * Returns the default focus component of panel
         */
        public Component getDefaultFocusComponent() {
            return savePreferencesButton;
        }

        private boolean validate(LogsExtractionToolPreferences prefs) {
            StringBuilder message = new StringBuilder();

            // Both output folders must be set and must exist, and the upload limit must be at
            // least 1. All messages are collected and shown together.
            if (StringUtils.isBlank(prefs.getOutputDirectoryToSaveZippedFiles())) {
                message
                    .append("Please specify/select the Output Directory to save Zipped Files.")
                    .append(NEW_LINE);
            }
            else {
                File file = new File(prefs
                    .getOutputDirectoryToSaveZippedFiles());
                if (file.exists() == false) {
                    message.append(
                        "Output Directory to save zipped files, configured in Client Preferences, does not exist").append(NEW_LINE);
                }
            }
            
            if (StringUtils.isBlank(prefs.getOutputDirectoryToSaveServerLogs())) {
                message
                    .append("Please specify/select the Output Directory to save Server Logs.")
                    .append(NEW_LINE);
            }
            else {
                File file2 = new File(prefs
                    .getOutputDirectoryToSaveServerLogs());
                if (file2.exists() == false) {
                    message.append(
                        "Output Directory to save Server Logs, configured in Server Preferences, does not exist").append(NEW_LINE);
                }
            }

            // The limit must be 1 or more; its spinner editor already starts at 1.
            int limitSize = prefs.getMaxSizeOfUploadedFileInMB();
            if (limitSize <= 0) {
            	message.append("Max limit size of uploaded files can not be less than 1!").append(NEW_LINE);
            }
            
            // An empty message means every check passed.
            if (StringUtils.isBlank(message.toString()))
                return true;

            Log.warning(getClass().getName(), "validate", message.toString());

            // Show error popup
            final JidePopup alertPopup = UIUtilities.createPopup(this,
                new JPanel());
            // Error popup anchored to this panel. Close hides it, and the preferences popup stays
            // open so the values can be corrected.
            JButton closeButton = new JButton(new AbstractAction("Close") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    alertPopup.hidePopup();
                }
            });
            alertPopup.getContentPane().removeAll();
            alertPopup.getContentPane().add(
                UIUtilities.createPopupPanel("Unable to save preferences",
                    message.toString(), new JButton[] { closeButton }));
            alertPopup.setDefaultFocusComponent(closeButton);
            alertPopup.showPopup();

            return false;
        }

        /**
         * Method to create a table of properties and editors/renderers
         * 
         * @return the property table
         */
        @SuppressWarnings("unchecked")
        private PropertyTable createTable() {
            // Initialize the default converter and editor for built-in
            // datatypes such as string, integer, double, boolean, etc.
            ObjectConverterManager.initDefaultConverter();
            // Editors are registered globally with CellEditorManager and told apart by editor
            // context; each property picks its editor through setEditorContext.
            CellEditorManager.initDefaultEditor();

            CellEditorManager.registerEditor(Date.class,
                new UIUtilities.TimeCellEditor(),
                UIUtilities.TimeCellEditor.EDITOR_CONTEXT);

            // Spinner from 1 upward in steps of 1, used for the upload limit.
            UIUtilities.NumberSpinnerCellEditor numberSpinner1 = new UIUtilities.NumberSpinnerCellEditor(
                1, 1, Integer.MAX_VALUE, 1);
            CellEditorManager.registerEditor(Integer.class, numberSpinner1,
                numberSpinner1.getEditorContext());

            // Spinner from 0 upward, used for the download limit, where 0 is the unlimited
            // setting.
            UIUtilities.NumberSpinnerCellEditor numberSpinner2 = new UIUtilities.NumberSpinnerCellEditor(
                0, 0, Integer.MAX_VALUE, 1);
            CellEditorManager.registerEditor(Integer.class, numberSpinner2,
                numberSpinner2.getEditorContext());

            CellEditorManager
                .registerEditor(String.class,
                    new UIUtilities.FolderNameCellEditor(PREFERENCE_1),
                    UIUtilities.FolderNameCellEditor.EDITOR_CONTEXT);

            // One combo editor per server location, each given its own relative path string and
            // its own context.
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref1 = new UIUtilities.ComboBoxCellEditor("data/cache");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref2 = new UIUtilities.ComboBoxCellEditor("data/logs/algorithms");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref3 = new UIUtilities.ComboBoxCellEditor("data/logs/server");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref4 = new UIUtilities.ComboBoxCellEditor("data/logs/appserver");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref5 = new UIUtilities.ComboBoxCellEditor("data/logs/trademonitor");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref6 = new UIUtilities.ComboBoxCellEditor("data/reports");
            UIUtilities.ComboBoxCellEditor cellEditorForServerPref7 = new UIUtilities.ComboBoxCellEditor("conf");
            
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref1, cellEditorForServerPref1.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref2, cellEditorForServerPref2.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref3, cellEditorForServerPref3.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref4, cellEditorForServerPref4.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref5, cellEditorForServerPref5.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref6, cellEditorForServerPref6.getEditorContext());
            CellEditorManager.registerEditor(String.class, cellEditorForServerPref7, cellEditorForServerPref7.getEditorContext());



            final ArrayList<SampleProperty> list = new ArrayList<SampleProperty>();

            // ------------ CLIENT PREFERENCES-------------
            SampleProperty property = new SampleProperty(PREFERENCE_1,
                "Select output Directory to save the client log files.",
                String.class, CLIENT_CATEGORY);

            // The filename converter context plus the folder editor give this row a folder picker;
            // whether it can be edited depends on the GUI configuration.
            property.setConverterContext(StringConverter.CONTEXT_FILENAME);

            property
                .setEditorContext(UIUtilities.FolderNameCellEditor.EDITOR_CONTEXT);
            
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.outputdirectory"));

            list.add(property);

            property = new SampleProperty(
                PREFERENCE_4,
                "Select the check box if you want to allow remote users to be able to zip & upload log files from your machine.",
                Boolean.class, CLIENT_CATEGORY);

            property.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);

            list.add(property);

            property = new SampleProperty(PREFERENCE_5,
                "Select the check box if you want to include the algo logs as well.",
                Boolean.class, CLIENT_CATEGORY);

            property.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);

            list.add(property);

            property = new SampleProperty(PREFERENCE_6,
                    "Select maximum size of uploaded file. Warning message will be popped up "
                            + "if the file to be uploaded exceeds this limit. "
                            + "Minimum limit size is of 1 MB.",
                    Integer.class, CLIENT_CATEGORY);

            property.setEditorContext(numberSpinner1.getEditorContext());
            list.add(property);

            property = new SampleProperty(
                    PREFERENCE_7,
                        "Comma separated list of valid drive names where logs can be stored. Can be "
                                + "configured in /Log Extraction Preferences config through Config Management",
                        String.class, GENERAL_CATEGORY);
                // Read-only; its value comes from the stored preferences.
                property.setEditable(false);
                list.add(property);
                
             // ------------ SERVER PREFERENCES-------------   
                
             property = new SampleProperty(SERVER_PREFERENCE_9,
                "Select output Directory to save the Server log files.",
                String.class, SERVER_CATEGORY);

            property.setConverterContext(StringConverter.CONTEXT_FILENAME);

            property
                .setEditorContext(UIUtilities.FolderNameCellEditor.EDITOR_CONTEXT);
            
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.outputdirectory.server.logs"));
            
            list.add(property);
            
            property = new SampleProperty(
                SERVER_PREFERENCE_10,
                    "Select maximum download size. Selecting 0 for this value will allow unlimited download. "
                            + "For other values, Download will fail if the size exceeds this.",
                    Integer.class, SERVER_CATEGORY);

            property.setEditorContext(numberSpinner2.getEditorContext());
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_1,
                        "Specify the location of Flat files on server.",
                        String.class, SERVER_CATEGORY);

                property.setEditorContext(cellEditorForServerPref1.getEditorContext());
                property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.flatfilelocation", true));
                list.add(property);
                
            property = new SampleProperty(
                    SERVER_PREFERENCE_2,
                        "Specify the location for Algo logs on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref2.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.algologslocation", true));
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_3,
                        "Specify the location for Basket Server logs on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref3.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.bslogslocation", true));
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_4,
                        "Specify the location for JBoss logs on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref4.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.jbosslogslocation", true));
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_5,
                        "Specify the location for Trade Monitor logs on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref5.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.trademonitorlogs", true));
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_6,
                        "Specify the location for Reports on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref6.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.reportslocation", true));
            list.add(property);
            
            property = new SampleProperty(
                    SERVER_PREFERENCE_7,
                        "Specify the location for Configuration files logs on server.",
                        String.class, SERVER_CATEGORY);
            property.setEditorContext(cellEditorForServerPref7.getEditorContext());
            property.setEditable(GUIConfiguration.isEnabled("mainmenu.help.system.extract.logs.configfileslocation", true));
            list.add(property);
            
            // The Customize row appears only when custom directories exist, and it is read-only.
            if(StringUtils.isNotBlank(prefs.getServerSideDirectories())){
                property = new SampleProperty(
                        SERVER_PREFERENCE_8,
                            "Custom locations on server to download the files from. " +
                            "Can be configured in /Log Extraction Preferences config through Config Management",
                            String.class, SERVER_CATEGORY);
                property.setEditable(false);
                list.add(property);
            }

            // The category order here sets the order of the groups in the table.
            PropertyTableModel model = new PropertyTableModel(
                list, new String[] { GENERAL_CATEGORY, CLIENT_CATEGORY, SERVER_CATEGORY });
            PropertyTable table = new PropertyTable(model);
            // Shows the category rows expanded one level.
            table.expandFirstLevel();
            table.setRowAutoResizes(true); // make row heights resizable
            // set preferred scrollable viewport size
            Dimension dim = table.getPreferredSize();
            // The viewport is 2.2 times the preferred width and two rows taller; a 200x300 table
            // with 20-pixel rows gets a 440x340 viewport.
            int width = (int) (dim.width * 2.2);
            int height = dim.height + 2 * table.getRowHeight();
            table.setPreferredScrollableViewportSize(new Dimension(width,
                height));
            return table;
        }

        /**
         * A class to store a particular property which has access to
         * a reference to the lexically enclosing class for
         * Preferences
         * <p>
         * We don't have to implement every method in Property. To
         * learn more, please read the Property source code.
         * 
         * 
         */
        private class SampleProperty extends Property {

            private static final long serialVersionUID = 949626201373505945L;

            public SampleProperty(String name, String description,
                    Class<?> type, String category, ConverterContext context) {
                super(name, description, type, category, context);
            }

            public SampleProperty(String name, String description,
                    Class<?> type, String category) {
                super(name, description, type, category);
            }

            public SampleProperty(String name, String description, Class<?> type) {
                super(name, description, type);
            }

            public SampleProperty(String name, String description) {
                super(name, description);
            }

            public SampleProperty(String name) {
                super(name);
            }

            /**
             * Null values are ignored, and an unchanged value skips the map, the preferences and
             * the change event.
             */
            public void setValue(Object value) {

                if (value == null) {
                    return;
                }

                Object old = getValue();
                if (!JideSwingUtilities.equals(old, value)) {
                    String name = getFullName();
                    // The map keeps the displayed value, and the matching setter below keeps prefs
                    // in step. Names without a branch, such as the drive list, only change the
                    // map.
                    map.put(name, value);

                    if (name.equals(PREFERENCE_1)) {
                        SupportUtilities.log("SampleProperty.setValue",
                            "Setting output folder to : " + value);
                        prefs.setOutputDirectoryToSaveZippedFiles((String) value);
                    } else if (name.equals(PREFERENCE_4)) {
                        prefs.setAllowRemoteZipAndUpload((Boolean)value);
                    } else if (name.equals(PREFERENCE_5)) {
                        prefs.setAllowAlgoLogsForZipAndUpload((Boolean) value);
                    } else if (name.equals(PREFERENCE_6)) {
                        prefs.setMaxSizeOfUploadedFileInMB((Integer) value);
                    } else if (name.equals(SERVER_PREFERENCE_1)) {
                        prefs.setFlatFilesLocationOnServer((String)value);
                    } else if (name.equals(SERVER_PREFERENCE_2)) {
                        prefs.setAlgoLogsLocationOnServer((String) value);
                    } else if (name.equals(SERVER_PREFERENCE_3)) {
                        prefs.setBasketServerLogsLocationOnServer((String) value); 
                    } else if (name.equals(SERVER_PREFERENCE_4)) {
                        prefs.setJbossLogsLocationOnServer((String) value);
                    } else if (name.equals(SERVER_PREFERENCE_5)) {
                        prefs.setTradeMonitorLogsLocationOnServer((String) value);
                    } else if (name.equals(SERVER_PREFERENCE_6)) {
                        prefs.setReportsLocationOnServer((String) value);
                    } else if (name.equals(SERVER_PREFERENCE_7)) {
                        prefs.setConfFilesLocationOnServer((String) value);
                    } else if (name.equals(SERVER_PREFERENCE_9)) {
                        prefs.setOutputDirectoryToSaveServerLogs((String) value);
                    }else if (name.equals(SERVER_PREFERENCE_10)) {
                        prefs.setMaxDownloadSizeInMB((Integer) value);
                    }
                    // The change event lets the table repaint the new value.
                    firePropertyChange("value", old, value);
                }
            }

            /**
             * Values come from the map, keyed by the property's full name.
             */
            public Object getValue() {
                return map.get(getFullName());
            }

            /**
             * A row has a value only when the map holds a non-null entry for it.
             */
            public boolean hasValue() {
                return map.get(getFullName()) != null;
            }

        }


    }
    
    /**
     * Requests the configured locations from the server in one GET and writes the response body to
     * a local file.
     */
    public static class DownloadFilesTask extends FileTransferTask {

        private Date     sDate;

        private Date     eDate;

        private String   downloadLocation;

        private String[] filesToZip;
        
        /**
         * Sent to the server as MaximumDownloadSize; the preference text treats 0 as unlimited.
         */
        private int maxDownloadFileLimit;

        private DownloadFilesTask() { };

        public static DownloadFilesTask createNewTask(Date sDate, Date eDate,
                String downloadLocation, String[] filesToZip, int fileLimit) {
            SupportUtilities
                .log("DownloadFilesTask.createNewTask",
                    "creating download files task with downloadLocation : "
                            + downloadLocation);

            DownloadFilesTask task = new DownloadFilesTask();

            task.sDate = sDate;
            task.eDate = eDate;
            task.downloadLocation = downloadLocation;
            task.filesToZip = filesToZip;
            task.maxDownloadFileLimit = fileLimit;
            return task;
        }
        
        /**
         * Built from the host address on each call, over HTTPS.
         */
        public String getFileDownloadURI() {
            return "https://"
                    + SupportUtilities.getHostAddress()
                    + "/aldavio/stfc";
        }


        @Override
        public ZipAndUploadResult call() throws Exception {


            final String METHOD_NAME = "DownloadFilesTask.call";
            try {

                boolean success = true;
                StringBuilder statusMessage = new StringBuilder();
                // Stays -1 unless an OK response arrives.
                long processTimeInMs = -1;
                String outputFilePath = null;
                // Prepared result for the interrupted case, returned by the checks around the
                // request.
                ZipAndUploadResult abortedResult = new ZipAndUploadResult("saveServerLogs", false, "Downloading server logs aborted.",
                    null, processTimeInMs);
                StringBuffer commaSaperatedFileNames = new StringBuffer();
                // Each name gets a trailing comma and space. For example, a and b give a, b,
                // followed by a final separator, which is removed below to leave a, b.
                for (String fileName : filesToZip) {
                    commaSaperatedFileNames.append(fileName + ", ");
                }

                // No comma means there were no names at all; this is reported as a successful
                // result with no file.
                if (!commaSaperatedFileNames.toString().contains(",")) {

                    ZipAndUploadResult result = new ZipAndUploadResult(
                        "saveServerLogs", true,
                        "No files configured for download.",
                        null, 0);
                    SupportUtilities.log("DownloadFilesTask.call",
                        "No files to download. exiting with result :  " + result);
                    return result;
                }

                //removing last ", " from comma separated file names
                commaSaperatedFileNames = commaSaperatedFileNames.replace(
                    commaSaperatedFileNames.lastIndexOf(", "), commaSaperatedFileNames.length(), "");

                // Send HTTP request to the server
                httpMethod = new GetMethod(getFileDownloadURI());

                // kk gives hours 1 to 24, so midnight is sent as 24. The comma and space are part
                // of the text the server receives.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "MM/dd/yyyy, kk:mm");
                
                String startDate = null;
                // A null date is sent as a null parameter, which leaves that end of the range
                // open.
                if(sDate != null){
                    try{
                    startDate = dateFormat.format(sDate);
                    } catch(Exception e){
                        SupportUtilities.log("DownloadFilesTask.call", "Could not send start date to server for filtering logs due to exception : " + e.getMessage());
                    }
                }
                
                String endDate = null;
                if(eDate != null){
                    try{
                    endDate = dateFormat.format(eDate);
                    } catch(Exception e){
                        SupportUtilities.log("DownloadFilesTask.call", "Could not send end date to server for filtering logs due to exception : " + e.getMessage());
                    }
                }
                
                // All the filters travel in the query string of the GET.
                httpMethod.setQueryString(new NameValuePair[] {
                    new NameValuePair("action", "downloadFiles"),
                    new NameValuePair("fileNames", commaSaperatedFileNames.toString()),
                    new NameValuePair("startDate", startDate),
                    new NameValuePair("endDate", endDate),
                    new NameValuePair("MaximumDownloadSize", String.valueOf(maxDownloadFileLimit))   
                });

                // Start the clock
                long start = System.nanoTime();

                // Checked before sending, so if Cancel interrupted the executor thread, no request
                // is made.
                if (Thread.currentThread().isInterrupted()) {
                    SupportUtilities
                            .log(METHOD_NAME,
                                "Current Thread got interrupted. Aborting the process...");
                    return abortedResult;
                }
                
                SupportUtilities
                        .log(
                            "DownloadFilesTask.call",
                            "Sending download files request with filenames : "
                                    + commaSaperatedFileNames + ";   start date : " + startDate + ";   end date : " + endDate);
                
                // The Cancel handler may also abort the request while this call is blocked.
                int status = SupportUtilities.executeHttpMethod(httpMethod);
                
                // Checked again after the response, so a cancelled run does not write a file.
                if (Thread.currentThread().isInterrupted()) {
                    SupportUtilities
                            .log(METHOD_NAME,
                                "Current Thread got interrupted. Aborting the process...");
                    return abortedResult;
                }

                if (status == HttpStatus.SC_OK) {

                    // Save the returned file to the specified location
                    // in the client's machine
                    SupportUtilities
                            .log("DownloadFilesTask.call",
                                "got successful response for download files request..going to save files");

                    // The local file name is built from the user id with _server added, plus the
                    // date range.
                    String filename = SupportUtilities.getFileName(SupportUtilities.getUserId() + "_server",
                        sDate, eDate);

                    SupportUtilities.log("DownloadFilesTask.call", "got fielname : " + filename);
                    
                    // The server reports its outcome in a status header: the overall status, then
                    // optionally a semicolon and space and a comma-separated per-folder message.
                    // Example: partial; a ok,b missing gives overall status partial and two
                    // message lines.
                    Header statusHeader = httpMethod.getResponseHeader("status");
                    
                    // Without the header the body is not saved, and the result is a failure.
                    if(statusHeader == null){
                        SupportUtilities.log("DownloadFilesTask.call", "status header is null");
                        success = false;
                        statusMessage.append("\n Download status unknown. Cannot save server log files.").append(NEW_LINE);
                    }
                    else
                    {
                        String serverResponseStatus = statusHeader.getValue();
                        SupportUtilities.log("DownloadFilesTask.call", "SERVER RESPONSE STATUS HEADER : " + serverResponseStatus);
                        String overallStatus = null;
                        String folderStatusMessage = null;

                        if(serverResponseStatus != null)
                        {
                            serverResponseStatus = serverResponseStatus.trim();
                            if(serverResponseStatus.equals("success"))
                                overallStatus = serverResponseStatus;
                        }

                        // split always yields at least one element, so the first element becomes
                        // the overall status even when it was already set to success above.
                        String[] statusElements = serverResponseStatus.split("; ");
                    
                        if(statusElements != null)
                        {
                            overallStatus = statusElements[0];
                            if(statusElements.length > 1)
                            {
                                folderStatusMessage = statusElements[1];
                                folderStatusMessage = folderStatusMessage.replace(",", "\n");
                            }
                        }
                        if(overallStatus != null){
                            // Any status but failure saves the body, whether success or partial.
                            // The per-folder lines become the message shown above the file
                            // details.
                            if(!overallStatus.equals("failure")){

                                try
                                {
                                    outputFilePath = writeServerLogsOnClient(downloadLocation, filename);
                                    statusMessage.append(StringUtils.defaultString(folderStatusMessage));
                                }
                                catch(Exception e)
                                {
                                    // A write error turns the run into a failure carrying the
                                    // exception text, and outputFilePath stays null.
                                    success = false;
                                    statusMessage.append("\n Saving server logs on client failed. \n"  + e.getMessage());

                                    SupportUtilities.log("DownloadFilesTask.call", "status : " + statusMessage.toString());
                                }
                                SupportUtilities
                                        .log("DownloadFilesTask.call",
                                            "finished saving downloaded files");
                            }
                            else
                            {
                                success = false;
                                statusMessage.append("\n Could not get logs from server. " + StringUtils.defaultString(folderStatusMessage));
                            }
                        }
                        else
                        {
                            SupportUtilities.log("DownloadFilesTask.call", "Status of server response not known.");
                            statusMessage.append("\n Could not get logs from server. Server response status unknown.");
                        }
                    }

                    // Converts nanoseconds to milliseconds; 2,500,000,000 ns gives 2500 ms.
                    processTimeInMs = ((System.nanoTime() - start) / 1000000L);
                }
                else { // response failure

                    SupportUtilities.log("DownloadFilesTask.call",
                        "got failure response for download files request");
                    // A non-200 response fails with the status text, such as Not Found for 404.
                    success = false;

                    statusMessage.append(
                        "Download failed, response="+ HttpStatus.getStatusText(status))
                            .append(NEW_LINE);

                    SupportUtilities.log("DownloadFilesTask.call", "status : " + statusMessage.toString());
                }

                // The action saveServerLogs tells updateGUI to show the status text above the file
                // details.
                ZipAndUploadResult result = new ZipAndUploadResult("saveServerLogs", success,
                    statusMessage.toString(), outputFilePath, processTimeInMs);
                SupportUtilities.log("DownloadFilesTask.call", "exiting with result :  " + result);
                return result;
            }
            catch (Exception e) {
                // Any exception becomes a failed result carrying its message, so future.get sees a
                // result rather than an exception.
                ZipAndUploadResult result = new ZipAndUploadResult("saveServerLogs", false, e.getMessage(),
                    null, 0);
                SupportUtilities.log("DownloadFilesTask.call",
                    "exception in download files task :  " + e.getMessage());
                return result;

            }

        }

        private String writeServerLogsOnClient(String downloadLocation,
                String filename) throws Exception{
            
          final String METHOD_NAME = "writeServerLogsOnClient";
          
          // Last interrupt check before writing; throwing here makes call report the save as
          // failed.
          if (Thread.currentThread().isInterrupted()) {
              SupportUtilities.log(METHOD_NAME,
                    "Current Thread got interrupted. Aborting the process...");
              throw new Exception("Download Server logs process aborted.");
          }
            
            // The body is streamed into a file named filename inside downloadLocation; the
            // returned path is what updateGUI shows.
            return SupportUtilities
                    .streamToFile(httpMethod.getResponseBodyAsStream(),
                        new File(downloadLocation), filename);

        }
        
        
    }

    /**
     * File filter by drive prefix; isValidDirectory uses it as a plain path check.
     */
    static class DriveFilter extends FileFilter {

        /**
         * Null when every drive is allowed.
         */
        public List<String>                 allowedDrives;
        /**
         * Platform separator. Drive entries are converted to it so that both slash styles match.
         */
        String                                separator = System.getProperty("file.separator");

        public DriveFilter(String allowedDrivesString) {
            /*
             * allowedStringDrives should be a comma separated list of
             * drives
             */
            List<String> tempList = null;
            // Null, blank or all (in any case) leaves allowedDrives null, which accept treats as
            // no restriction.
            if (allowedDrivesString == null
                    || StringUtils.isBlank(allowedDrivesString)
                    || "all".equalsIgnoreCase(allowedDrivesString)) {
                /* if not defined, all drives are allowed */;
            }
            else {
                // A comma list splits into entries. Example: C:, D:/ becomes C: and D: followed by
                // the platform separator, after the slashes are converted and the entries trimmed.
                if (allowedDrivesString.contains(",")) {
                    tempList = Arrays.asList(allowedDrivesString
                        .split(","));
                }
                else {
                    tempList = new ArrayList<String>();
                    tempList.add(allowedDrivesString.trim());
                }

                allowedDrives = new ArrayList<String>();
                for (String drive : tempList) {
                    drive = drive.replace("/",
                        separator);
                    drive = drive.replace("\\", separator);
                    drive = drive.trim();
                    allowedDrives.add(drive);
                }
            }
        }

        /**
         * The path of a File is made absolute and trimmed before the string check.
         */
        public boolean accept(File f) {
            String path = f.getAbsolutePath();
            return accept(path.trim());
        }

        public String getDescription() {
            return null;
        }

        public boolean accept(String path) {
            try {
                // No configured drives means every path is accepted.
                if (allowedDrives == null || allowedDrives.isEmpty())
                    return true;

                for (String drive : allowedDrives) {
                    // An exact match, ignoring case, accepts the drive itself, such as the path C:
                    // with drive C:.
                    if (path.trim().equalsIgnoreCase(drive))
                        return true;
                    else if (path.toLowerCase().startsWith(drive.toLowerCase())) {

                        /*
                         * the drive must be followed by a separator
                         * or a colon
                         */
                        String remainingPart = path.substring(drive.length());
                        // A drive ending in a separator is accepted on the prefix alone. Example
                        // on a backslash system: with drive C, the path C:\logs passes because a
                        // colon follows, while Cdata\logs does not.
                        if (drive.endsWith(separator))
                            return true;
                        else if (remainingPart.trim().startsWith(separator)
                                || remainingPart.trim().startsWith(
                                    ":")) {
                            SupportUtilities
                                    .log("DriveFilter.accept",
                                        "passed drive filter : " + path);
                            return true;
                        }
                    }
                }
            }
            catch (Exception e) {
                SupportUtilities.log("DriveFilter.accept",
                    "exception : " + e.getMessage());
                return true;
            }
            // No entry matched, so the path is rejected.
            return false;
        }
    }
}
