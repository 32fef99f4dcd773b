/*
 * Drives the network test dialog on the Swing event thread with the broker connection dropped, so
 * a CLIENT_BS_AS_CLIENT test fails and an "Error" dialog appears. It checks that the test type is
 * locked while the test runs and that the inputs come back once the error is dismissed. The
 * finally block reconnects to the configured BrokerPort as TestPlatform.USER so later tests keep a
 * connection.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.awt.EventQueue;
import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import org.junit.jupiter.api.Test;

class NetworkUtilDialogTest {

    @Test
    void aFailedTestIsReportedAndGivesTheInputsBack() throws Exception {
        TestPlatform.start();
        ClientSideProcessor.getInstance().disconnect();
        try {
            NetworkUtilDialog.displayGUI();
            JDialog dialog = awaitDialog("Network Test");
            JComboBox<?> testTypes = TestPlatform.find(dialog, JComboBox.class, null);
            JButton testButton = TestPlatform.find(dialog, JButton.class, "Test Connection");
            // Selecting the type and clicking run on the event thread, as Swing components
            // require.
            EventQueue.invokeAndWait(() -> {
                testTypes.setSelectedItem(TestType.CLIENT_BS_AS_CLIENT);
                testButton.doClick();
            });
            JDialog error = awaitDialog("Error");
            assertFalse(testTypes.isEnabled(), "the test type cannot change while a test runs");
            EventQueue.invokeAndWait(error::dispose);
            // An empty task runs after any events queued by disposing the error dialog, so the
            // enabled check sees their effect.
            EventQueue.invokeAndWait(() -> { });
            assertTrue(testButton.isEnabled() && testTypes.isEnabled());
            EventQueue.invokeAndWait(dialog::dispose);
        } finally {
            ClientSideProcessor.getInstance().connect("127.0.0.1", PropertyFile.getInstance().getInteger("BrokerPort", 0), TestPlatform.USER);
        }
    }

    /**
     * Scans Window.getWindows every 50 ms, up to 200 times, which is about ten seconds, for a
     * showing JDialog with exactly this title. fail throws, so its return only satisfies the
     * return type.
     */
    private static JDialog awaitDialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        return fail("no window " + title);
    }
}
