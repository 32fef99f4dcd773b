/*
 * Tests the remote file browser against handlers that tests register for TestPlatform.USER under
 * "Get_File_List". One handler answers with a plain string and one throws
 * RemoteFileBrowserException. After either answer, the Refresh button must be enabled again. A
 * blank target user must only show a message and not throw. browseUntilAnswered swaps the handler
 * in before the browser is built and returns once Refresh is enabled.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.util.comm.requestresponse.DefaultRequestHandler;
import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestManager;
import com.indigo.main.TestPlatform;
import java.awt.Window;
import java.lang.reflect.Field;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.Test;

class RemoteFileBrowserTest {

    @Test
    void aBlankTargetUserOnlyShowsTheMessage() {
        // A Swing Timer fires on the event thread every 100 ms and disposes any showing dialog, so
        // a message shown by the constructor cannot block the test thread.
        Timer closer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                }
            }
        });
        closer.start();
        try {
            assertDoesNotThrow(() -> new RemoteFileBrowser(" "));
        } finally {
            closer.stop();
        }
    }

    @Test
    void anUnexpectedAnswerEnablesTheButtonsAgain() throws Exception {
        browseUntilAnswered(new DefaultRequestHandler() {
            @Override
            public Object handleRequest(Request request) {
                return "not a file list";
            }
        });
    }

    @Test
    void aFailedRequestLeavesNothingToCancel() throws Exception {
        RemoteFileBrowser browser = browseUntilAnswered(new DefaultRequestHandler() {
            @Override
            public Object handleRequest(Request request) {
                throw new RemoteFileBrowserException("No files", request);
            }
        });
        // Reads the private currentRequest field by reflection. null means no request is left to
        // cancel after the failure.
        Field currentRequest = RemoteFileBrowser.class.getDeclaredField("currentRequest");
        currentRequest.setAccessible(true);
        assertNull(currentRequest.get(browser));
    }

    /** Opens a browser on the test user, whose file list is answered by the given handler, and waits for Refresh. */
    private static RemoteFileBrowser browseUntilAnswered(DefaultRequestHandler handler) throws Exception {
        TestPlatform.start();
        // Unregistering first leaves only the given handler to answer the request.
        RequestManager.getInstance().unregisterRequestHandler(TestPlatform.USER, "Get_File_List");
        RequestManager.getInstance().registerRequestHandler(TestPlatform.USER, "Get_File_List", handler);
        RemoteFileBrowser browser = new RemoteFileBrowser(TestPlatform.USER);
        // An empty invokeAndWait lets event-thread work queued by the constructor run before the
        // button is looked up.
        SwingUtilities.invokeAndWait(() -> { });
        JButton refresh = TestPlatform.find(browser, JButton.class, "Refresh");
        // Waits up to 100 times 50 ms for the answer to enable Refresh again.
        for (int i = 0; i < 100 && !refresh.isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(refresh.isEnabled());
        return browser;
    }
}
