/*
 * Opens one reusable Swing dialog that runs network speed tests against the first configured
 * basket server host and lists the timings in a sortable results table. displayGUI schedules the
 * build on the event thread, and createAndShowGUI creates the dialog once and later only re-shows
 * or focuses it. The panel's buttons start a WorkerThread for a single test, or read a file of
 * test cases that executeTestCases runs one after another on a background thread; each finished
 * test reaches the table through updateGUI on the event thread. The wThread and abortImportTask
 * fields are shared between the event thread and those background threads, which is how Cancel
 * reaches a running test or a pending import.
 */
package com.aldavio.tools.support;

import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.aldavio.library.util.JIDEUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class NetworkUtilDialog {
	private static final String CLASS_NAME = NetworkUtilDialog.class.getName();

	/**
	 * Read once when the class loads; only the first configured host is used for every socket
	 * test.
	 */
	private static final String HOST = PropertyFile.getInstance().getBasketServerHosts()[0];
	/**
	 * A one-element port array read from the properties (9876 if unset); the whole array is handed
	 * to launchSender, and only the first returned future is used.
	 */
	private static final int [] PORTS = {PropertyFile.getInstance().getInteger(
			"NETWORK_SPEED_TEST_PORT", 9876)}; 
	/**
	 * Upper bounds for the spinners and for imported values; the lower bound is always 1.
	 */
	private static final int NETWORK_TEST_DATA_SIZE_KB_MAX = PropertyFile
			.getInstance().getInteger("NETWORK_TEST_DATA_SIZE_KB_MAX", 10);
	private static final int NETWORK_TEST_NO_OF_MESSAGES_MAX = PropertyFile
			.getInstance().getInteger("NETWORK_TEST_NO_OF_MESSAGES_MAX", 1000);
	private static final int DEFAULT_NO_OF_MESSAGES = 100;
	private static final int DEFAULT_DATA_SIZE_KB = 1;
	private static final String DEFAULT_TEST_RESULTS_FILE_NAME = "networktestresults.csv";

	/**
	 * Fetched when the class loads and used only as the owner of the dialog.
	 */
	private static final JFrame PTS_MAIN_FRAME = MainPTSFrame.getInstance();

	/**
	 * The single dialog for the life of the class; the spinner verifier also uses it as the parent
	 * of its error box.
	 */
	private static JDialog dialogInstance = null;
	private static NetworkTestPanel networkTestPanel = null;
	private static final String TITLE = "Network Test";
	private static final String NEW_LINE = "\r\n";
	
	// making the constructor as private so that no body can instantiate it from outside
	private NetworkUtilDialog() {
	}
	
	public static void main(String[] args){
		displayGUI();
	}
	
	/**
	 * The first call builds, packs and shows the dialog. It is centred after pack so that its size
	 * is known. Later calls focus an open dialog, or re-show and re-centre a hidden or disposed
	 * one, so the panel and its results table survive between openings.
	 */
	private static void createAndShowGUI(String title){
        if (dialogInstance == null) {
            dialogInstance = new JDialog(PTS_MAIN_FRAME, title);
            //Create and set up the content pane and add the panel.
            networkTestPanel = new NetworkTestPanel(dialogInstance);
            dialogInstance.getContentPane().add(networkTestPanel);
    		dialogInstance.setResizable(true);
            dialogInstance.pack();
            dialogInstance.setVisible(true);
            MultiMonitorUtilities.centerComponent(dialogInstance);
        } else {
            if (dialogInstance.isVisible()) {
                log("createAndShowGUI", "Network Test window was already Open");
                dialogInstance.requestFocus();
            } else {
                dialogInstance.setVisible(true);
                MultiMonitorUtilities.centerComponent(dialogInstance);
            }
        }
	}
	
	public static void displayGUI() {
        // Both the licence check and the dialog build run on the event thread, and the check
        // always runs first.
        SwingUtilities.invokeLater(new Runnable() {
    			@Override
			public void run() {
    				JIDEUtil.verifyLicence();
    				createAndShowGUI(TITLE);
            }
        });
	}

	private static void log(String methodName, String message) {
		Log.debug(CLASS_NAME, methodName, message);
	}
	
	private static class NetworkTestPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1679522725756894620L;
		
		private static final String READY_STATUS_MESSAGE = "Ready";
	
		/**
		 * The combo box holds TestType constants; the selected item's text is mapped back to a
		 * constant through TestType.getTestType.
		 */
		private final JComboBox testTypesComboBox = new JComboBox(TestType
				.values());	
			
		private JSpinner testDataSizeSpinner = null;
		private JSpinner numberOfMessagesSpinner = null;
		private final JButton testConnectionButton = new JButton("Test Connection");
		private final JButton cancelButton = new JButton("Cancel");
		private final JButton helpButton = new JButton("Help");
		private final JButton importButton = new JButton("Import");
		private final JButton exportButton = new JButton("Export");
		private final JButton clearButton =	new JButton("Delete Row(s)");
		private final DefaultResultsTableModel resultsTableModel = new DefaultResultsTableModel();
		private final SortableTable sortableTable = new SortableTable(
				resultsTableModel);
		private final JProgressBar progressBar = new JProgressBar();
	
		private JDialog dialog = null;
		/**
		 * The latest worker started by Test Connection or by executeTestCases; Cancel reads its
		 * futures and then sets this to null.
		 */
		private WorkerThread wThread = null;
		/**
		 * Volatile because Cancel writes it on the event thread while the import thread reads it
		 * between test cases; each Import resets it to false.
		 */
		private volatile boolean abortImportTask = false;
			
		private NetworkTestPanel(JDialog dialog) {
			super(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder(""));
			this.dialog = dialog;
	
			JPanel inputPanel = new JPanel();
			inputPanel.setBorder(BorderFactory
					.createTitledBorder("Input"));
	
			JPanel panel1 = new JPanel();
			JLabel label1 = new JLabel("Test Data Size (KB)");
			panel1.add(label1);
			// The model arguments are value, minimum, maximum and step, so with the defaults the
			// spinner starts at 1 within 1 to 10.
			testDataSizeSpinner = new JSpinner(new SpinnerNumberModel(
					DEFAULT_DATA_SIZE_KB, 1, NETWORK_TEST_DATA_SIZE_KB_MAX, 1));
			String testDataSizeSpinnerToolTipText = "Valid Range: 1 - "
					+ NETWORK_TEST_DATA_SIZE_KB_MAX;
			testDataSizeSpinner.setToolTipText(testDataSizeSpinnerToolTipText);
			((JSpinner.NumberEditor)testDataSizeSpinner.getEditor()).getTextField().setInputVerifier(new SpinnerInputDataVerifier(label1.getText(), testDataSizeSpinnerToolTipText));
			label1.setLabelFor(testDataSizeSpinner);
			panel1.add(testDataSizeSpinner);
	
			JPanel panel2 = new JPanel();
			JLabel label2 = new JLabel("Number of Messages");
			panel2.add(label2);
			numberOfMessagesSpinner = new JSpinner(new SpinnerNumberModel(
					DEFAULT_NO_OF_MESSAGES, 1, NETWORK_TEST_NO_OF_MESSAGES_MAX, 1));
			String numberOfMessagesSpinnerToolTipText = "Valid Range: 1 - "
					+ NETWORK_TEST_NO_OF_MESSAGES_MAX;
			numberOfMessagesSpinner.setToolTipText(numberOfMessagesSpinnerToolTipText);
			((JSpinner.NumberEditor)numberOfMessagesSpinner.getEditor()).getTextField().setInputVerifier(new SpinnerInputDataVerifier(label2.getText(), numberOfMessagesSpinnerToolTipText));
			label2.setLabelFor(numberOfMessagesSpinner);
			panel2.add(numberOfMessagesSpinner);
	
			JPanel panel0 = new JPanel();
			panel0.add(new JLabel("Test"));
			panel0.add(testTypesComboBox);
	
			JPanel panel3 = new JPanel();
			panel3.add(panel0);
			panel3.add(panel1);
			panel3.add(panel2);
	
			JPanel	panel4 = new JPanel(new BorderLayout());
			panel4.add(panel3, BorderLayout.CENTER);
			inputPanel.add(panel4);
	
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.add(testConnectionButton);
			buttonsPanel.add(cancelButton);
	
			JPanel middlePanel = new JPanel(new BorderLayout());
			middlePanel.setBorder(BorderFactory.createRaisedBevelBorder());
			middlePanel.add(inputPanel, BorderLayout.NORTH);
			middlePanel.add(buttonsPanel, BorderLayout.CENTER);
	
			JScrollPane sPane = new JScrollPane(sortableTable);
			progressBar.setStringPainted(true);
			progressBar.setString(READY_STATUS_MESSAGE);
	
			JPanel topPanel = new JPanel(new BorderLayout());
			JPanel controlButtonsPanel = new JPanel();
			controlButtonsPanel.add(helpButton);
			controlButtonsPanel.add(importButton);
			controlButtonsPanel.add(exportButton);
			controlButtonsPanel.add(clearButton);
			topPanel.add(controlButtonsPanel, BorderLayout.EAST);
	
			JPanel resultsPanel = new JPanel(new BorderLayout());
			resultsPanel.setBorder(BorderFactory.createTitledBorder("Results"));
			resultsPanel.add(topPanel, BorderLayout.NORTH);
			resultsPanel.add(sPane,
					BorderLayout.CENTER);
	
			JPanel statusPanel = new JPanel(new BorderLayout());
			statusPanel.add(resultsPanel,
					BorderLayout.CENTER);
			statusPanel.add(progressBar, BorderLayout.SOUTH);
	
			testConnectionButton.addActionListener(this);
			cancelButton.addActionListener(this);
			clearButton.addActionListener(this);
			exportButton.addActionListener(this);
			helpButton.addActionListener(this);
			importButton.addActionListener(this);
	
			add(middlePanel, BorderLayout.NORTH);
			add(statusPanel, BorderLayout.CENTER);
		}
	
		@Override
		public void actionPerformed(final ActionEvent e) {
			final String METHOD_NAME = "actionPerformed";
			if (e.getSource() == testConnectionButton) {
				log(METHOD_NAME, "Submit button pressed");
				final TestType testType = TestType
						.getTestType(testTypesComboBox.getSelectedItem().toString());
				// The cast holds because the SpinnerNumberModel was built from int values and so
				// holds Integer objects.
				final int dataSize = (Integer) testDataSizeSpinner.getModel().getValue();
				final int noOfMessages = (Integer) numberOfMessagesSpinner.getModel()
						.getValue();
				StringBuilder status = new StringBuilder();
				status.append("Network Test: ").append(testType.getDisplayName());
				status.append(" for ").append(dataSize).append("KB data and ").append(
						noOfMessages).append(" messages ");
				status.append(" is in progress. Please wait...");
				// Inputs are disabled before the worker starts, so a second test cannot be started
				// while one runs; updateGUI re-enables them because isImportTask is false here.
				enableInput(false, status.toString());
				wThread = new WorkerThread(dataSize, noOfMessages, testType, false);
				wThread.start();
			} else if (e.getSource() == cancelButton) {
				log(METHOD_NAME, "user selected cancel button");
				// Setting the flag stops executeTestCases before its next case, even when no
				// worker currently has a future.
				abortImportTask = true;
				// A future is in the map only while a worker is waiting on its test, because run
				// clears the map when it finishes. With no such future, Cancel closes the window
				// instead.
				if (wThread != null && wThread.futuresMap.size() > 0) {
					// Futures are keyed by the test type the running WorkerThread was given.
					final TestType testType = wThread.testType;
					final Future<TestResult> future = wThread.futuresMap.get(testType);
					// cancel(true) makes the worker's blocked get throw CancellationException, and
					// the worker then skips its error dialog.
					final boolean cancelSuccess = future.cancel(true);
					// Socket tests also need their senders stopped; the round-trip test runs only
					// inside the worker's own executor.
					if (testType != TestType.CLIENT_BS_AS_CLIENT) {
						NetworkTester.stopSenders();
					}
					log(METHOD_NAME, "Cancel Attempt " + future + " " + cancelSuccess);
					wThread = null;
				} else {
					// Disposing keeps dialogInstance set, so the next displayGUI re-shows this
					// same dialog with its earlier results.
					SwingUtilities.getWindowAncestor(this).dispose();
				}
				enableInput(true);
			} else if (e.getSource() == clearButton) {
				log(METHOD_NAME, "Delete Row(s) Button clicked");
				deleteSelectedRows();
			} else if (e.getSource() == exportButton) {
				JFileChooser fChooser = new JFileChooser();
				fChooser.setSelectedFile(new File(DEFAULT_TEST_RESULTS_FILE_NAME));
				final int returnVal = fChooser.showSaveDialog(dialog);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fChooser.getSelectedFile();
					log(METHOD_NAME, "File Selected : " + file.getName() + ".");
					File outputFile = file;
					// The export is a header line with the user and host, a blank line, and then
					// the CSV table.
					String data = "User: " + SupportUtilities.getUserId() + " @ "
							+ SupportUtilities.getIPorHostName() + NEW_LINE + NEW_LINE
							+ resultsTableModel.getModelDataForCSVFile();
					final boolean success = SupportUtilities.writeToFile(outputFile,
							data);
					if (success) {
						JOptionPane.showMessageDialog(dialog, "Data exported to file "
								+ outputFile.getAbsolutePath() + " Successfully");
					} else {
						JOptionPane.showMessageDialog(dialog,
								"Unable to export the data to file "
										+ outputFile.getAbsolutePath()
										+ ". Please check with Support Team");
					}
				} else {
					log(METHOD_NAME, "Export Button cancelled by user.");
				}
			} else if (e.getSource() == importButton) {
				// This status stays until enableInput(true) resets it to Ready on each path below.
				progressBar.setString("Importing Test Cases...");
				final List<TestCase> testCaseList = new ArrayList<TestCase>();
				// Cleared so that a Cancel pressed earlier does not abort the cases about to be
				// imported.
				abortImportTask = false;
				JFileChooser fileChooser = new JFileChooser();
				final int returnVal = fileChooser.showOpenDialog(dialog);
				switch (returnVal) {
				case JFileChooser.APPROVE_OPTION:
					File file = fileChooser.getSelectedFile();
					if (!file.canRead()) {
						showErrorMessage("Unable to read: " + file.getAbsolutePath());
						enableInput(true);
						return;
					}
					BufferedReader in = null;
					String input = "";
					try {
						in = new BufferedReader(new FileReader(file));
						// ready() is false when no character can be read without blocking, which
						// is the case for an empty file, so an empty file stops here with an error
						// box.
						if (!in.ready()) {
							log(METHOD_NAME, "File not ready!, " + file.getName()
									+ ". Import aborted!");
							showErrorMessage("Aborting import! File not ready!, "
									+ file.getName());
							enableInput(true);
							return;
						}
						while ((input = in.readLine()) != null) {
							input = input.trim();
							// Lines starting with #, // or -- are skipped as comments; blank lines
							// reach parseTestCase, which returns null for them.
							if (!(input.startsWith("#") || input.startsWith("//") || input
									.startsWith("--"))) {
								TestCase testCase = parseTestCase(input);
								if (testCase != null) {
									testCaseList.add(testCase);
								}
							}
						}
					} catch (FileNotFoundException fnfe) {
						log(METHOD_NAME, "File not found!, " + file.getName()
								+ ". Import aborted!");
					} catch (IOException ioe) {
						log(METHOD_NAME, "Unable to read from file!, " + file.getName()
								+ ". Import aborted!");
					} finally {
						SupportUtilities.closeResouce(in);
					}
					// logic to display test case list and prompt user for
					// confirmation to proceed!
					if (testCaseList.isEmpty()) {
						JOptionPane.showMessageDialog(dialog,
								"Unable to load any test case.\r\nPlease see logs for more details.", 
								"No test case loaded",
								JOptionPane.ERROR_MESSAGE);
						enableInput(true);
						return;
					}
					JLabel label = new JLabel("Loaded Test Cases: " + testCaseList.size()
							+ " (TestType, DataSize, MessageCount)");
					JTextArea textArea = new JTextArea();
					textArea.setEditable(false);
					// The preview numbers the cases from 1 in file order, in the same order they
					// will run.
					int count = 1;
					for (TestCase testCase : testCaseList) {
						textArea.append((count++) + ". ");
						textArea.append(testCase.toString());
						textArea.append(NEW_LINE);
					}
					textArea.setCaretPosition(0);
					JScrollPane scrollPane = new JScrollPane(textArea);
					scrollPane.setPreferredSize(new Dimension(400, 80));
					scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					JPanel panel = new JPanel(new BorderLayout());
					panel.add(label, BorderLayout.NORTH);
					panel.add(scrollPane, BorderLayout.CENTER);
					final int choice = JOptionPane.showConfirmDialog(dialog, new Object[] { panel, "Do you want to run these test cases?" }, "Network Test Case Import",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					switch (choice) {
					case JOptionPane.YES_OPTION:
						if (testCaseList.isEmpty()) break;
						// run the test cases off the swing event thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								executeTestCases(testCaseList);
							}
						}).start();
						// executeTestCases controls the inputs from here on.
						return;
					default:
						log(METHOD_NAME, "Test case import aborted by user.");
						break;
					}
					// Input is re-enabled when the test cases are not run.
					enableInput(true);
					break;
				// Cancel, error and any other chooser result all just restore the inputs.
				case JFileChooser.CANCEL_OPTION:
				case JFileChooser.ERROR_OPTION:
				default:
					enableInput(true);
					break;
				}
			} else if (e.getSource() == helpButton) {
				try {
					// The help URL comes from SupportUtilities; only a malformed URL is caught,
					// and it is logged.
					DesktopUtil.getDesktop().openLink(new URL(SupportUtilities.getNetworkTestHelpURL()));
				} catch (MalformedURLException me){
					Log.debug(CLASS_NAME, METHOD_NAME, "Unable to open (malformed) URL: " + SupportUtilities.getNetworkTestHelpURL());
				}			
			}  else {
				log(METHOD_NAME, "Unknown event received from " + e.getSource());
			}
		}
	
		/**
		 * Runs on the import thread. For each case it checks the abort flag, disables the inputs
		 * with a status, copies the case into the combo box and spinners, and runs a WorkerThread
		 * marked as an import task through a single-thread executor. The executor calls the
		 * worker's run directly; the worker's start is never called. Because isImportTask is true,
		 * updateGUI leaves the inputs disabled between cases, and the finally block restores them
		 * once the loop ends or fails.
		 */
		private void executeTestCases(final Collection<TestCase> testCases) {
			final String METHOD_NAME = "executeTestCases";
			// runs each test case one after another, waiting for each to finish
			final ExecutorService service = Executors.newSingleThreadExecutor();
			try {
				importButton.setEnabled(false);
				for (TestCase testCase : testCases) {
					if (abortImportTask) {
						log(METHOD_NAME, "User Cancelled TestCase Import. Aborting pending tasks...");
						JOptionPane.showMessageDialog(dialog, "Pending network test case(s) aborted.", "Aborting import task", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					String status = "Starting test case: " + testCase.getTestType();
					enableInput(false, status);
					log(METHOD_NAME, status);
					// Copies the case into the inputs so the user sees it.
					testTypesComboBox.setSelectedItem(testCase.getTestType());
					testDataSizeSpinner.setValue(testCase.getDataSize());
					numberOfMessagesSpinner.setValue(testCase.getMessageCount());
					wThread = new WorkerThread(
							testCase.getDataSize(),
							testCase.getMessageCount(),
							testCase.getTestType(),
							true);
					// get waits until the worker's run returns, and run itself waits for its
					// test's future, so cases never overlap. run catches its own exceptions, so
					// this normally returns even after a failed test.
					service.submit(wThread).get();
				}
			} catch (Exception e) {
				SupportUtilities.processError(METHOD_NAME, e);
			} finally {
				enableInput(true);
				importButton.setEnabled(true);
				service.shutdown();
			}
		}
		
		// assumes the format <testType>,<dataSize>,<messageCount> 
		private TestCase parseTestCase(final String input) {
			final String METHOD_NAME = "parseTestCase";
			// StringUtils.split treats adjacent commas as one and drops empty tokens, so "X,,5"
			// yields two tokens and 5 becomes the data size rather than the message count.
			final String [] params = StringUtils.split(input, ",");
			if (params.length == 0) {
				return null;
			}
			// A line whose first token is not a known test type is skipped, and the import
			// continues with the next line.
			final TestType testType = TestType.getTestType(params[0].trim());
			if (testType == null) {
				log(METHOD_NAME, "Unable to determine test type : '" + params[0].trim() + "'. Skipping!");
				return null;
			}
			// Missing fields fall back to the defaults: a line with only a type gives 1 KB and 100
			// messages, and "X,20" with the default maximum of 10 logs the out-of-range value and
			// uses 1 KB.
			final int dataSize = params.length > 1
					? getAsNumber(params[1], 1, NETWORK_TEST_DATA_SIZE_KB_MAX, DEFAULT_DATA_SIZE_KB)
					: DEFAULT_DATA_SIZE_KB;
			final int noOfMessages = params.length > 2
					? getAsNumber(params[2], 1, NETWORK_TEST_NO_OF_MESSAGES_MAX, DEFAULT_NO_OF_MESSAGES)
					: DEFAULT_NO_OF_MESSAGES;
			return new TestCase(testType, dataSize, noOfMessages);
		}
		
		/**
		 * NumberUtils.createNumber accepts decimal forms, and intValue truncates them, so "2.5"
		 * becomes 2. A blank or unparseable token raises NumberFormatException, and an
		 * out-of-range value is replaced by the default; both cases are logged.
		 */
		private int getAsNumber(final String numberText, final int lowerLimit, final int upperLimit, final int defaultValue) {
			final String METHOD_NAME = "getAsNumber";
			int intValue = defaultValue;
			try {
				// use the more flexible API
				intValue = NumberUtils.createNumber(numberText.trim()).intValue();
				if (intValue < lowerLimit || intValue > upperLimit) {
					log(METHOD_NAME, "Value out of range : '" + intValue + "'." +
							" Valid Range: " + lowerLimit + " - " + upperLimit +
							". Defaulting to " + defaultValue);
					intValue = defaultValue;
				}
			} catch (NumberFormatException nfe) {
				log(METHOD_NAME, "Unable to determine Value : '" + numberText.trim() + "'. Defaulting to " + defaultValue);
			}
			return intValue;
		}
		
		private void enableInput(final boolean enable) {
			enableInput(enable, READY_STATUS_MESSAGE);
		}
	
		/**
		 * While disabled, the progress bar runs in indeterminate mode. Cancel, Help, Import,
		 * Export and Delete stay enabled throughout, and a blank status leaves the current
		 * progress text unchanged.
		 */
		private void enableInput(final boolean enable, final String status) {
			testDataSizeSpinner.setEnabled(enable);
			numberOfMessagesSpinner.setEnabled(enable);
			testConnectionButton.setEnabled(enable);
			testTypesComboBox.setEnabled(enable);
			progressBar.setIndeterminate(!enable);
			if (StringUtils.isNotBlank(status)) {
				progressBar.setString(status);
			}
		}
	
		private void showErrorMessage(final String message) {
			JOptionPane.showMessageDialog(dialog, message, "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		/**
		 * A null map or any null entry counts as a failure and shows one generic error box; the
		 * non-null entries are still added to the table. Import runs leave the inputs alone so
		 * that executeTestCases keeps control of them.
		 */
		private void updateGUI(final Map<TestType, TestResult> result, boolean isImportTask) {
			final String DEFAULT_ERROR_MESSAGE = "Unable to perform the selected Test(s). Please check with Support";
			boolean success = true;
			if (result == null) {
				success = false;
			} else {
				for (TestResult value : result.values()){
					if (value != null) {
						addResult(value);
					} else {
						success = false;
					}
				}
			}
			if (!success) {
					showErrorMessage(DEFAULT_ERROR_MESSAGE);
			}
			if (!isImportTask) {
				enableInput(true);
			}
		}
	
		/**
		 * Builds a row in the order of the model's columns. It inserts the row at the selected
		 * row, or appends it when nothing is selected, and then selects the new row so it stays
		 * visible.
		 */
		private void addResult(final TestResult result) {
			final Vector rowData = new Vector();
			rowData.add(result.getTestType().getDisplayName());
			rowData.add(result.getDataSizeInKB());
			rowData.add(result.getNoOfMessages());
			rowData.add(result.getTotalTimeInMilliSeconds());
			rowData.add(result.getTimeForEachMessage());
			rowData.add(result.getMsgsPerSec());
			rowData.add(result.getSpeedInKbps());
			rowData.add(result.getTestDoneAtAsString());
			int row = sortableTable.getSelectedRow();
			if (row == -1) {
				row = sortableTable.getRowCount();
			}
			resultsTableModel.insertRow(row, rowData);
			// The table may be sorted, so the model index is mapped to its view position before
			// selecting.
			int visualRow = sortableTable.getSortedRowAt(row);
			sortableTable.changeSelection(visualRow, 0, false, false);
		}
	
		private void deleteSelectedRows() {
			final String DEFAULT_MESSAGE_WHEN_NO_ROWS_SELECTED_FOR_DELETION = "Please select the rows you wanted to delete"
					+ " or Ctrl-A to select all rows from the Table";
			// Selected rows are view indices; they are converted to model indices below before any
			// removal.
			final int[] selectedRows = sortableTable.getSelectedRows();
			if (resultsTableModel.getRowCount() == 0) {
				return;
			}
			if (selectedRows == null || selectedRows.length == 0) {
				JOptionPane.showMessageDialog(dialog,
						DEFAULT_MESSAGE_WHEN_NO_ROWS_SELECTED_FOR_DELETION, "Delete Row(s)",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			final TableModel model = sortableTable.getModel();
			// convert the view row index to the model index
			final int[] rows = TableModelWrapperUtils.getActualRowsAt(model,
					selectedRows, true);
			// Removing from the end of the converted array keeps the earlier indices valid when
			// that array is in ascending order.
			for (int i = rows.length - 1; i >= 0; i--) {
				int row = rows[i];
	
				// remove the row from the model.
				resultsTableModel.removeRow(row);
			}
			sortableTable.clearSelection();
		}
		
		private static class SpinnerInputDataVerifier extends InputVerifier {
			private String componentName;
			private String validDataRangeMessage;
			
			private SpinnerInputDataVerifier(final String componentName, final String validDataRangeMessage) {
				this.componentName = componentName;
				this.validDataRangeMessage = validDataRangeMessage;
			}
			
			/**
			 * Returns false only when the formatter's stringToValue throws ParseException for the
			 * typed text, after showing which field failed and its valid range; any other
			 * component, or a field without a formatter, passes.
			 */
			public boolean verify(final JComponent input) {
				if (input instanceof JFormattedTextField) {
					JFormattedTextField ftf = (JFormattedTextField)input;
					JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
					if (formatter != null) {
						String text = ftf.getText();
						try {
							formatter.stringToValue(text);
							return true;
						} catch (ParseException pe) {
							JOptionPane.showMessageDialog(dialogInstance,
									"Invalid Input: [" + text + "] for "+ componentName + ", " + validDataRangeMessage,
									"Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}        
				}
				return true;
			}
	    }
	
		/**
		 * Used in two ways: started as a thread by Test Connection, or submitted as a Runnable by
		 * executeTestCases. Its maps let Cancel reach the running future and carry the result to
		 * updateGUI.
		 */
		private class WorkerThread extends Thread {
			private int dataSizeInKB;
			private int noOfMessages;
			private TestType testType;
			private boolean isImportTask;
			/**
			 * Filled once a test's future exists and cleared when run ends, so a non-empty map
			 * means that a test is in progress.
			 */
			private Map<TestType, Future> futuresMap = new HashMap<TestType, Future>();
			private Map<TestType, TestResult> resultsMap = new HashMap<TestType, TestResult>();
	
			// constructor private(ish) so that no body can instantiate it from
			// outside
			private WorkerThread(final int dataSizeInKB) {
				this.dataSizeInKB = dataSizeInKB;
			}
	
			private WorkerThread(final int dataSizeInKB, final int noOfMessages, final TestType testType, boolean isImportTask) {
				this.dataSizeInKB = dataSizeInKB;
				this.noOfMessages = noOfMessages;
				this.testType = testType;
				this.isImportTask = isImportTask;
			}
	
			@Override
			public void run() {
				final String METHOD_NAME = "WorkerThread.run";
				// This executor serves only the round-trip test, and it is shut down on both the
				// normal and the failure path.
				final ExecutorService service = Executors.newSingleThreadExecutor();
				try {
					TestResult testResult = null;
					switch (testType) {
					case CLIENT_BS_CLIENT:
					case CLIENT_BS:
					case BS_CLIENT:
						// One sender is launched per port; with a single port, element 0 is that
						// sender's future.
						Future<TestResult> socketTestResultFuture = NetworkTester.launchSender(HOST, PORTS, dataSizeInKB, noOfMessages, testType).get(0);
						futuresMap.put(testType, socketTestResultFuture);
						// Blocks until the socket test finishes; cancelling the future makes this
						// throw CancellationException instead.
						testResult = socketTestResultFuture.get();
						NetworkTester.stopSenders();
						break;
					case CLIENT_BS_AS_CLIENT:
						Future<TestResult> sharedObjectResultFuture = service.submit(RoundTripTimeTester
								.newInstance(dataSizeInKB, noOfMessages));
						futuresMap.put(testType, sharedObjectResultFuture);
						testResult = sharedObjectResultFuture.get();
						break;
					default:
						log(METHOD_NAME, "Ignoring the unknown TestType " + testType);
						break;
					}
					// An unknown type leaves testResult null, and that null entry makes updateGUI
					// show the error box.
					resultsMap.put(testType, testResult);
					if (resultsMap.size() > 0) {
						log(METHOD_NAME, "result size" + resultsMap.size() + "" + resultsMap);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateGUI(resultsMap, isImportTask);
								// The map is cleared on the event thread only after updateGUI has
								// read it.
								resultsMap.clear();
							}
						});
					}
					service.shutdown();
					futuresMap.clear();
				} catch (Exception e) {
					// Any other failure, such as an ExecutionException from the test, leads to
					// updateGUI(null), which shows the error and re-enables the inputs for a
					// single test.
					SupportUtilities.processError(METHOD_NAME, e);
					service.shutdown();
					futuresMap.clear();
					// A cancelled test was handled by the Cancel button; any other failure is shown.
					if (!(e instanceof CancellationException)) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateGUI(null, isImportTask);
							}
						});
					}
				}
			}
		}
	
		private static class DefaultResultsTableModel extends DefaultTableModel {
			private static final long serialVersionUID = -1176325375639659024L;
			private static final String[] COLUMN_NAMES = { "Test", "Data(KB)",
					"Messages", "Total(ms)", "ms/msg", "msgs/sec", "Speed(Kbps)",
					"Date Time" };
	
			public DefaultResultsTableModel() {
			}
	
			@Override
			public String getColumnName(final int column) {
				// The column headers come from a fixed array of eight names; getColumnCount uses
				// the same array.
				return COLUMN_NAMES[column];
			}
	
			@Override
			public Class<?> getColumnClass(final int column) {
				// The declared classes let the table sort and render numeric columns as numbers;
				// ms/msg is the only Float column.
				switch (column) {
				case 0:
					return String.class;
				case 1:
					return Integer.class;
				case 2:
					return Integer.class;
				case 3:
					return Integer.class;
				case 4:
					return Float.class;
				case 5:
					return Integer.class;
				case 6:
					return Integer.class;
				case 7:
					return String.class;
				}
				return Object.class;
			}
	
			@Override
			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}
	
			@Override
			public boolean isCellEditable(final int rowIndex, final int columnIndex) {
				// Results are read-only; rows change only through addResult and
				// deleteSelectedRows.
				return false;
			}
			
			/**
			 * Writes a header line and then one line per row. Each value is written in its string
			 * form with no quoting, and each field ends with a comma, so every line ends with a
			 * comma before CRLF. The initial capacity assumes about 25 characters per cell, so 10
			 * rows of 8 columns reserve 2000.
			 */
			private String getModelDataForCSVFile() {
				final char COMMA_SEPARATOR = ',';
				int noOfRows = getRowCount();
				int noOfCols = getColumnCount();
				StringBuilder buffer = new StringBuilder(noOfRows * noOfCols * 25);
	
				for (int i = 0; i < COLUMN_NAMES.length; i++) {
					buffer.append(COLUMN_NAMES[i]).append(COMMA_SEPARATOR);
				}
				buffer.append(NEW_LINE);
	
				for (int i = 0; i < noOfRows; i++) {
					for (int j = 0; j < noOfCols; j++) {
						buffer.append(getValueAt(i, j));
						buffer.append(COMMA_SEPARATOR);
					}
					buffer.append(NEW_LINE);
				}
				return buffer.toString();
			}
		}
	
		// used to read the test parameters from the file.
		private static class TestCase {
			/**
			 * Values are already checked against the valid ranges by parseTestCase before a case
			 * is built.
			 */
			private TestType testType;
			private int dataSize;
			private int messageCount;
	
			public TestCase(TestType testType, int dataSize, int messageCount) {
				this.testType = testType;
				this.dataSize = dataSize;
				this.messageCount = messageCount;
			}
	
			public TestType getTestType() {
				return testType;
			}
			public int getDataSize() {
				return dataSize;
			}
			public int getMessageCount() {
				return messageCount;
			}
			
			/**
			 * Gives type, size and count in the same order as the preview heading in the import
			 * confirmation.
			 */
			public String toString() {
				StringBuffer sb = new StringBuffer();
				sb.append(testType).append(", ").append(dataSize).append(", ").append(messageCount);
				return sb.toString();
			}
		}
	}
}
