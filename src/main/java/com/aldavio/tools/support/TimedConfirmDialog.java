/*
 * Shows a JOptionPane dialog and waits for the user's choice by polling the pane's value. It gives
 * up with TimeOutException once the limit passes, or with CancellationException after cancel() is
 * called from another thread. The flag is volatile so the polling thread sees it. It stays set
 * until reset(), so a reused instance needs reset() before its next dialog.
 */
package com.aldavio.tools.support;

import java.awt.Component;
import java.util.concurrent.CancellationException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TimedConfirmDialog {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        cancelled = false;
    }

    public Object showTimedConfirmDialog(Component parentComponent,
            boolean modal,
            Object message,
            final String title,
            int messageType,
            int optionType,
            long timeOutMillis) throws TimeOutException {

        JOptionPane optionPane = new JOptionPane(message, messageType, optionType);
        final JDialog inputDialog = optionPane.createDialog(parentComponent,title);
        inputDialog.setModal(modal);
        // Marks the value as unanswered so the loop below can tell when a button has been chosen.
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

        // A modal dialog blocks here until it is hidden, so the loop only starts afterwards. A
        // non-modal one returns at once, and the loop does the waiting.
        inputDialog.setVisible(true);
        inputDialog.toFront();
        long starttime = System.currentTimeMillis();
        Object value = optionPane.getValue();
        // A tenth of the timeout, kept between 30 ms and one second.
        long pollIntervalMillis = Math.min(Math.max(timeOutMillis / 10L, 30L), 1000L);

        // Example: a 5000 ms limit polls every 500 ms, so a timeout or cancel is noticed at most
        // about one interval late.
        while (value == JOptionPane.UNINITIALIZED_VALUE) {
            if (cancelled) {
                if (inputDialog.isVisible())
                    inputDialog.dispose();
                throw new CancellationException("Cancel recieved!");
            }
            long timeDiff = (System.currentTimeMillis() - starttime);
            if (timeDiff < timeOutMillis) {
                try {
                    Thread.sleep(pollIntervalMillis);
                } catch (InterruptedException e) {
                }
                value = optionPane.getValue();
            }
            else {
                if (inputDialog.isVisible())
                    inputDialog.dispose();

                throw new TimeOutException("Request timed out.");
            }
        }

        return optionPane.getValue();
    }
}
