package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.indigo.main.TestPlatform;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class NetworkTesterTest {

    private static int port;

    @BeforeAll
    static void startReceiver() throws Exception {
        port = TestPlatform.freePort();
        NetworkTester.launchReceiver(new int[] {port});
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
    }

    @AfterAll
    static void stopReceiver() throws Exception {
        NetworkTester.stopListeners();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                Thread.sleep(50);
            } catch (java.io.IOException closed) {
                return;
            }
        }
        fail("the receiver still accepts connections after stopListeners");
    }

    @ParameterizedTest
    @EnumSource(value = TestType.class, names = {"CLIENT_BS", "BS_CLIENT", "CLIENT_BS_CLIENT"})
    void socketTestAgainstTheReceiverGivesAResult(TestType type) throws Exception {
        TestResult result = NetworkTester.launchSender("127.0.0.1", new int[] {port}, 3, 40, type).get(0).get(30, TimeUnit.SECONDS);
        NetworkTester.stopSenders();
        assertEquals(type, result.getTestType());
        assertEquals(3, result.getDataSizeInKB());
        assertEquals(40, result.getNoOfMessages());
        assertTrue(result.getTotalTimeInMilliSeconds() > 0, "measured time " + result.getTotalTimeInMilliSeconds());
    }

    @Test
    void receiverDownGivesNoResult() throws Exception {
        TestResult result = NetworkTester.launchSender("127.0.0.1", new int[] {TestPlatform.freePort()}, 1, 1, TestType.CLIENT_BS).get(0).get(30, TimeUnit.SECONDS);
        NetworkTester.stopSenders();
        assertNull(result);
    }
}
