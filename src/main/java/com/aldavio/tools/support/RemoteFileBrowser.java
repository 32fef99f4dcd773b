package com.aldavio.tools.support;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.jidesoft.swing.CheckBoxTree;
import com.aldavio.library.util.SimpleExecutorServices;
import com.aldavio.util.comm.requestresponse.DefaultResponseListener;
import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestManager;
import com.aldavio.util.comm.requestresponse.ResponseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

public class RemoteFileBrowser extends JPanel {

  private static final long serialVersionUID = 1L;

  private static final String CLASS_NAME = RemoteFileBrowser.class.getName();
  private static final String READY_STATUS_MESSAGE = "Ready!";
  private static final String LOADING_NODE = "Loading...";

  private String targetUser;
  private volatile Request currentRequest;

  private JButton refreshButton, uploadButton, cancelButton;
  private JProgressBar progressBar;
  private CheckBoxTree checkBoxTree;
  private String[] userDirs;
  private Map<String, ResponseListener> listenerMap;

  private boolean adminOverride = false;

  public RemoteFileBrowser(String targetUser) {
    this.targetUser = targetUser;

    loadUserDirs();
    initListenerMap();

    setupGUI();
    if (StringUtils.isBlank(targetUser)) {
      return;
    }
    setupActions();

    sendBrowseRequest();
  }

  /**
   * Handles error during request processing; logs exceptions if error is not due to request timing out or cancelled by
   * the user.
   * 
   * @param exception exception received from user
   * @param message message received from user
   * @return true if the error was logged as an unexpected exception
   */
  private boolean processError(Exception exception, String message) {
    String errorMessage = "Unable to complete request";

    if (exception != null && StringUtils.isNotBlank(exception.getMessage()))
      errorMessage = exception.getMessage();

    if (StringUtils.isNotBlank(errorMessage) && StringUtils.isNotBlank(message) && !message.contains(errorMessage))
      errorMessage += message;

    if (!errorMessage.contains("Unable to complete request"))
      errorMessage = "Unable to complete request " + errorMessage;

    if (errorMessage.contains("Request timed out.") || errorMessage.contains("Remote user refused!")
        || exception instanceof RemoteFileBrowserException || exception instanceof TimeOutException
        || exception instanceof CancellationException || exception instanceof ExecutionException)
      LogUtils.log(CLASS_NAME, "processError", errorMessage);
    else {
      Log.logException(Log.ERROR, errorMessage, exception);
      return true;
    }

    return false;
  }

  private void loadUserDirs() {
    String userDirsProperty = PropertyFile.getInstance().getProperty("LOG_EXTRACTION_TOOL_DIR_LIST", "");
    userDirs = userDirsProperty.split(",");
  }

  private void sendBrowseRequest() {
    Object requestData = userDirs;

    if (adminOverride) {
      requestData = new AdminRequestObject(adminOverride, userDirs);
    }

    Request request = new Request(getSenderName(), targetUser, "Get_File_List", requestData);
    sendNewRequest(request);
  }

  private String getSenderName() {
    return "AdminAlgoUser_" + SupportUtilities.getUserId() + "@" + SupportUtilities.getIPorHostName();
  }

  /**
   * Disables buttons and overrides current request with the new request
   */
  private void sendNewRequest(final Request request) {
    toggleInput(false, "Sending '" + request.getName() + "' request. Please wait...");

    new Thread(new Runnable() {
      @Override
      public void run() {
        currentRequest = request;

        try {
          RequestManager.getInstance().sendRequest(request, getListener(request.getName()));
        } catch (Exception e) {
          LogUtils.log(CLASS_NAME, "sendNewRequest", "Unable to send new request.");
          Log.logException(Log.ERROR, e);
          toggleInput(true, "Unable to send new request.");
          currentRequest = null;
        }
      }
    }).start();
  }

  private void initListenerMap() {
    listenerMap = new HashMap<String, ResponseListener>();
    listenerMap.put("Get_File_List", initListFilesListener());
    listenerMap.put("Upload_Selected_Files", initGetFilesListener());
  }

  private ResponseListener initListFilesListener() {
    return new ResponseListener() {

      @Override
      public String getName() {
        return "Get_File_List_Listener";
      }

      @Override
      public void onCancelFailure(String message, Exception exception) {
        cancelFailure(message, exception);
        setEnabledInEDT(uploadButton, false);
      }

      @Override
      public void onCancelSucess(Object result) {
        cancelSuccess(result);
        setEnabledInEDT(uploadButton, false);
      }

      @Override
      public void onRequestFailure(String message, Exception exception) {
        if (StringUtils.isBlank(message)) {
          message = "Unable to complete request.";
        }

        if (exception != null && StringUtils.isNotBlank(exception.getMessage())) {
          message += exception.getMessage();
        }

        if (message.contains("Remote user refused!")) {
          message = "Unable to complete request. Reason: Remote user refused!";
          toggleInput(true, message);

          JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(RemoteFileBrowser.this), message);
          setEnabledInEDT(uploadButton, false);
          currentRequest = null;
          return;
        }

        if (message.contains("Request timed out.")) {
          message = "Unable to complete request. Reason: Request timed out.";
          toggleInput(true, message);
          setTreeRootInEDT(new DefaultMutableTreeNode("Northwind"));

          int choice = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(RemoteFileBrowser.this), message
              + "\r\nDo you want to override permissions?", "Override permissions?", JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);

          currentRequest = null;
          switch (choice) {
          case JOptionPane.YES_OPTION: {
            Request adminRequest = new Request(getSenderName(), targetUser, "Get_File_List", new AdminRequestObject(
                true, userDirs));
            adminOverride = true;

            LogUtils.log(CLASS_NAME, "onRequestFailure", "Re-Sending 'Get_File_List' request with Admin Override.");
            sendNewRequest(adminRequest);
            break;
          }

          case JOptionPane.NO_OPTION: {
            toggleInput(true, "User permissions not overridden.");
            setEnabledInEDT(uploadButton, false);
            break;
          }
          }

          return;
        }

        message = "Unable to complete request. ";

        if (exception instanceof CancellationException) {
          message += "Recieved cancel request";
        } else if (exception instanceof TimeOutException) {
          message += "Request timed out";
        } else if (exception instanceof RemoteFileBrowserException) {
          message += exception.getMessage();
        } else if (exception instanceof ExecutionException) {
          message += "Execution aborted";
        } else if (processError(exception, message)) {
          toggleInput(true, message);
          setEnabledInEDT(uploadButton, false);
          currentRequest = null;
          return;
        }

        toggleInput(true, message);
        currentRequest = null;
      }

      @Override
      public void onRequestSucess(Object result) {
        if (result instanceof byte[]) {

          toggleInput(true, "Retrieved list of files from User: " + targetUser);
          byte[] byteArray = (byte[]) result;
          DefaultMutableTreeNode newRoot = (DefaultMutableTreeNode) SupportUtilities.deserialize(new ByteArrayInputStream(
              byteArray));
          setTreeRootInEDT(newRoot);
          currentRequest = null;
        } else {
          onRequestFailure("Recieved: " + result.toString(), new RuntimeException("Unable to process response"));
        }
      }

      /**
       * Returns true only if names match
       */
      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }

        if (obj instanceof ResponseListener) {
          ResponseListener otherObject = (ResponseListener) obj;
          return getName().equals(otherObject.getName());
        }

        return false;
      };

      @Override
      public int hashCode() {
        return getName().hashCode();
      }
    };
  }

  private ResponseListener initGetFilesListener() {
    return new ResponseListener() {

      @Override
      public String getName() {
        return "Upload_Selected_Files_Listener";
      }

      @Override
      public void onCancelFailure(String message, Exception exception) {
        cancelFailure(message, exception);
      }

      @Override
      public void onCancelSucess(Object result) {
        cancelSuccess(result);
      }

      @Override
      public void onRequestFailure(String message, Exception exception) {
        processError(exception, message);

        toggleInput(true, "Unable to complete request; task aborted or cancelled");
        SimpleExecutorServices.runInEDT(new Runnable() {
          @Override
          public void run() {
            checkBoxTree.getCheckBoxTreeSelectionModel().clearSelection();
            uploadButton.setEnabled(false);
          }
        });

        currentRequest = null;
      }

      @Override
      public void onRequestSucess(Object result) {
        if (result instanceof SupportUtilities.ZipAndUploadResult) {
          SupportUtilities.ZipAndUploadResult zipResult = (SupportUtilities.ZipAndUploadResult) result;
          toggleInput(true, "Upload: " + (zipResult.isSuccess() ? "Success! Filename: " + zipResult.getFilePath() : "Failed! Please see logs for details."));
          currentRequest = null;
        } else {
          onRequestFailure("Recieved: " + result.toString(), new IllegalArgumentException());
        }
      }

      /**
       * Returns true only if names match
       */
      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }

        if (obj instanceof ResponseListener) {
          ResponseListener otherObject = (ResponseListener) obj;
          return getName().equals(otherObject.getName());
        }

        return false;
      };

      @Override
      public int hashCode() {
        return getName().hashCode();
      }
    };
  }

  private void setupActions() {
    checkBoxTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

      @Override
      public void valueChanged(TreeSelectionEvent e) {
        TreePath[] selectionPaths = checkBoxTree.getSelectionModel().getSelectionPaths();

        if (selectionPaths == null || selectionPaths.length == 0)
          return;

        for (TreePath path : selectionPaths) {
          checkBoxTree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
        }
      }
    });
  }

  private void setupGUI() {
    if (StringUtils.isBlank(targetUser)) {
      JOptionPane.showMessageDialog(this, "Select target users from the table.", "No rows selected",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    setLayout(new BorderLayout());
    add(getTreePanel(), BorderLayout.CENTER);
    add(getBottomPanel(), BorderLayout.SOUTH);

    setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
  }

  private JPanel getBottomPanel() {
    refreshButton = new JButton(REFRESH_BTN_ACTION);
    uploadButton = new JButton(UPLOAD_BTN_ACTION);
    cancelButton = new JButton(CANCEL_BTN_ACTION);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(refreshButton);
    buttonPanel.add(uploadButton);
    buttonPanel.add(cancelButton);

    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    progressBar.setString(READY_STATUS_MESSAGE);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(buttonPanel, BorderLayout.CENTER);
    panel.add(progressBar, BorderLayout.SOUTH);
    return panel;
  }

  private JPanel getTreePanel() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Northwind");
    root.add(new DefaultMutableTreeNode(LOADING_NODE));
    checkBoxTree = new CheckBoxTree(root);

    JScrollPane scrollPane = new JScrollPane(checkBoxTree);
    scrollPane.setPreferredSize(new Dimension(400, 300));

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(scrollPane, BorderLayout.CENTER);
    return panel;
  }

  private ResponseListener getListener(String requestName) {
    if (listenerMap != null && listenerMap.containsKey(requestName)) {
      return listenerMap.get(requestName);
    }

    return new DefaultResponseListener();
  }

  /**
   * Enables/disables buttons based on the current boolean value
   */
  private void toggleInput(final boolean enabled, final String status) {
    LogUtils.log(CLASS_NAME, "", status);

    SimpleExecutorServices.runInEDT(new Runnable() {
      @Override
      public void run() {
        refreshButton.setEnabled(enabled);
        uploadButton.setEnabled(enabled);
        progressBar.setIndeterminate(!enabled);
        progressBar.setString(status);
      }
    });

  }

  private void setTreeRootInEDT(final DefaultMutableTreeNode newRoot) {
    SimpleExecutorServices.runInEDT(new Runnable() {
      @Override
      public void run() {
        checkBoxTree.setModel(new DefaultTreeModel(newRoot));
        checkBoxTree.getCheckBoxTreeSelectionModel().clearSelection();
      }
    });
  }

  private void setEnabledInEDT(final JButton button, final boolean enabled) {
    SimpleExecutorServices.runInEDT(new Runnable() {
      @Override
      public void run() {
        button.setEnabled(enabled);
      }
    });
  }

  /**
   * Handles the cancel failure message from user
   * 
   * @param message message received from the user
   * @param exception exception raised by the user while handling request
   */
  private void cancelFailure(String message, Exception exception) {
    currentRequest = null;
    processError(exception, message);
    toggleInput(true, "Unable to cancel request. Task may already have completed/cancelled.");
  }

  private void cancelSuccess(Object result) {
    toggleInput(true, "Cancel Success: Request aborted!");
    currentRequest = null;
  }

  public void cleanUp() {
    if (currentRequest == null) {
      return;
    }

    final Request request = currentRequest;
    new Thread(new Runnable() {
      @Override
      public void run() {
        RequestManager.getInstance().sendCancelRequest(request.getId());
        RequestManager.getInstance().unregisterResponseListener(request.getId(), "");
      }
    }).start();

    currentRequest = null;
  }

  private final AbstractAction REFRESH_BTN_ACTION = new AbstractAction("Refresh") {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      sendBrowseRequest();
    }
  };

  private final AbstractAction UPLOAD_BTN_ACTION = new AbstractAction("Get Selected Files") {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      TreePath[] paths = checkBoxTree.getCheckBoxTreeSelectionModel().getSelectionPaths();
      Set<String> selectedFileSet = new HashSet<String>();

      if (paths != null && paths.length != 0) {
        for (TreePath path : paths) {
          Object lastPathComponent = path.getLastPathComponent();
          if (lastPathComponent instanceof DefaultMutableTreeNode) {
            Object userObject = ((DefaultMutableTreeNode) lastPathComponent).getUserObject();

            if (userObject instanceof FileInfo) {
              selectedFileSet.add(((FileInfo) userObject).getAbsolutePath());
            }
          }
        }
      }

      if (selectedFileSet.isEmpty()) {
        JOptionPane.showMessageDialog(RemoteFileBrowser.this, "Please select the files that needs to be uploaded.",
            "No files selected", JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      final Request fileRequest = new Request(getSenderName(), targetUser, "Upload_Selected_Files",
          adminOverride ? new AdminRequestObject(adminOverride, selectedFileSet) : selectedFileSet);
      sendNewRequest(fileRequest);
    }
  };

  private final AbstractAction CANCEL_BTN_ACTION = new AbstractAction("Cancel") {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      toggleInput(false, "Sending Cancel Request. Please wait...");
      setEnabledInEDT(cancelButton, false);

      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            if (currentRequest != null) {
              String currentRequestName = currentRequest.getName();

              if (currentRequestName.equals("Get_File_List")) {
                setTreeRootInEDT(new DefaultMutableTreeNode("Northwind"));
              } else if (currentRequestName.equals("Upload_Selected_Files")) {
                SimpleExecutorServices.runInEDT(new Runnable() {
                  @Override
                  public void run() {
                    checkBoxTree.clearSelection();
                  }
                });
              }

              RequestManager.getInstance().sendCancelRequest(currentRequest.getId(),
                  getListener(currentRequestName));
            } else {
              SwingUtilities.getWindowAncestor(RemoteFileBrowser.this).dispose();
            }
          } catch (Exception exc) {
            processError(exc, exc.getMessage());
          }

          setEnabledInEDT(cancelButton, true);
        }
      }).start();
    }
  };
}
