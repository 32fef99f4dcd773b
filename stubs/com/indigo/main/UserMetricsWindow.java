// Stand-in for the platform's user-metrics algorithm: the admin's window with the connected users' metrics (UserMetricsPanel fed from UserMetricsSource, refreshed every few seconds) and buttons that act on the selected users.
package com.indigo.main;

import com.aldavio.tools.support.UserMetricsPanel;
import com.aldavio.user.metrics.UserMetricsSource;
import com.indigo.utils.Log;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UserMetricsWindow extends JFrame {
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = "UserMetricsWindow";
    private static final long REFRESH_MILLIS = 5000L;
    private static UserMetricsWindow instance;
    private final UserMetricsPanel panel = new UserMetricsPanel();
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));

    private UserMetricsWindow() {
        super("User Metrics");
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        AdminUserActions.addTo(this, buttons);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setSize(1000, 300);
        new Timer("UserMetricsWindow", true).schedule(new TimerTask() {
            @Override
            public void run() {
                if (isVisible()) {
                    refresh();
                }
            }
        }, 0, REFRESH_MILLIS);
    }

    public static synchronized UserMetricsWindow getInstance() {
        if (instance == null) {
            instance = new UserMetricsWindow();
        }
        return instance;
    }

    /** Shows the window (from the client's menu). */
    public static void display() {
        UserMetricsWindow window = getInstance();
        window.setVisible(true);
        window.toFront();
    }

    /** Adds a button that runs the action with the ids of the users selected in the table. */
    public void addUserAction(String label, Consumer<List<String>> action) {
        JButton button = new JButton(label);
        button.addActionListener(e -> {
            List<String> users = new ArrayList<String>();
            panel.getSelectedUsers(users);
            if (users.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Select one or more users first.");
            } else {
                action.accept(users);
            }
        });
        buttons.add(button);
        buttons.revalidate();
    }

    void refresh() {
        try {
            panel.setUserMetrics(UserMetricsSource.getUserMetricsSource().getUserMetrics());
        } catch (Exception e) {
            Log.error(CLASS_NAME, "refresh", "Unable to read the user metrics", e);
        }
    }
}
