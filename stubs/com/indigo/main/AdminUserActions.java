// Stand-in for the actions of the platform's user-metrics algorithm on the selected users: browse files, thread dumps, the administration message.
package com.indigo.main;

import com.aldavio.tools.support.RemoteFileBrowser;
import com.aldavio.tools.support.SupportUtilities;
import com.aldavio.tools.support.threaddump.SmartStackTraceConstants;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicEvent;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicNotifier;
import com.indigo.utils.Log;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AdminUserActions {
    private static final String CLASS_NAME = "AdminUserActions";
    private static final String[] METHODS = {"message", "shutdown", "shutdown1", "shutdown5", "shutdown10", "cancel"};
    private static SmartStackTraceTopicNotifier notifier;

    public static void addTo(UserMetricsWindow window, JPanel buttons) {
        window.addUserAction("Browse Files", users -> users.forEach(AdminUserActions::browseFiles));
        window.addUserAction("Thread Dump", AdminUserActions::requestThreadDump);
        JButton servers = new JButton("Thread Dump of Servers");
        servers.addActionListener(e -> requestThreadDump(List.of(SmartStackTraceConstants.SERVER_SMART_STACK_TRACE)));
        buttons.add(servers);
        window.addUserAction("Send Message", users -> sendMessage(window, users));
    }

    /** Opens the user's files in a window of its own; closing it cancels what is pending. */
    static void browseFiles(String user) {
        RemoteFileBrowser browser = new RemoteFileBrowser(user);
        JFrame frame = new JFrame("Remote Files - " + user);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                browser.cleanUp();
            }
        });
        frame.getContentPane().add(browser);
        frame.pack();
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
    }

    static void requestThreadDump(Collection<String> userIds) {
        SmartStackTraceTopicEvent event = new SmartStackTraceTopicEvent();
        event.setUserIDs(new HashSet<String>(userIds));
        new Thread(() -> {
            try {
                getNotifier().publishEvent(event);
                Log.notice(CLASS_NAME, "requestThreadDump", "Thread dump requested of " + userIds);
            } catch (Exception e) {
                Log.error(CLASS_NAME, "requestThreadDump", "Unable to request a thread dump", e);
            }
        }, "ThreadDumpRequest").start();
    }

    private static synchronized SmartStackTraceTopicNotifier getNotifier() {
        if (notifier == null) {
            notifier = new SmartStackTraceTopicNotifier();
        }
        return notifier;
    }

    static void sendMessage(UserMetricsWindow window, List<String> userIds) {
        JComboBox<String> method = new JComboBox<String>(METHODS);
        JTextField message = new JTextField(30);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(new JLabel("To: " + userIds));
        panel.add(method);
        panel.add(message);
        if (JOptionPane.showConfirmDialog(window, panel, "Administration Message", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("source", "UserMetricsAlgorithm");
        map.put("target", "UserMetricsMonitorAlgorithm");
        map.put("userids", userIds.toArray(new String[0]));
        map.put("initiator", SupportUtilities.getUserId());
        map.put("method", method.getSelectedItem());
        map.put("message", message.getText());
        try {
            AlgorithmManager.sendSharedObject(map);
        } catch (Exception e) {
            Log.error(CLASS_NAME, "sendMessage", "Unable to send the administration message", e);
        }
    }
}
