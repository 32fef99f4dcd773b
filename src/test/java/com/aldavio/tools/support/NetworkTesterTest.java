/*
 * Tests the socket network tester end to end on the loopback address. One receiver is launched on
 * a free port before all tests and stopped after them. Senders of each type run against that
 * receiver or against a scripted ServerSocket peer. awaitReceiver and awaitClosed poll by
 * connecting, so no test assumes the port is already open or closed when launchReceiver or
 * stopListeners returns. Other tests write raw requests to the receiver and check the "DONE" or
 * "OK" marker that ends its reply.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.indigo.main.TestPlatform;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.ValueSource;

class NetworkTesterTest {

    /**
     * Shared by every test. receiverOpensEveryPortAndOpensAgainAfterAStop closes this port and
     * relaunches on it, so later tests still find a receiver here.
     */
    private static int port;

    @BeforeAll
    static void startReceiver() throws Exception {
        port = TestPlatform.freePort();
        NetworkTester.launchReceiver(new int[] {port});
        awaitReceiver(port);
    }

    /**
     * Tries up to 100 times, 50 ms apart, which is about five seconds. try-with-resources closes
     * each probe at once. If the port never opens, the method returns quietly and the next real
     * connection fails instead.
     */
    private static void awaitReceiver(int receiverPort) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", receiverPort)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Runs one sender of one message of 1 KB and waits up to 10 seconds for its first future. The
     * result can be null, as receiverDownGivesNoResult expects. stopSenders runs before returning
     * so no sender outlives the call.
     */
    private static TestResult send(int receiverPort, TestType type) throws Exception {
        TestResult result = NetworkTester.launchSender("127.0.0.1", new int[] {receiverPort}, 1, 1, type).get(0).get(10, TimeUnit.SECONDS);
        NetworkTester.stopSenders();
        return result;
    }

    @AfterAll
    static void stopReceiver() throws Exception {
        NetworkTester.stopListeners();
        awaitClosed(port);
    }

    /** A socket blocked in accept is closed once its thread leaves accept, so the port is free a moment after a stop. */
    private static void awaitClosed(int receiverPort) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", receiverPort)) {
                // A successful connection means the port still listens, so wait and probe again.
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
        // Asks for 3 KB and 40 messages with a 30 second budget. The result must echo the
        // requested type and sizes, and a positive time shows the run was measured.
        TestResult result = NetworkTester.launchSender("127.0.0.1", new int[] {port}, 3, 40, type).get(0).get(30, TimeUnit.SECONDS);
        NetworkTester.stopSenders();
        assertEquals(type, result.getTestType());
        assertEquals(3, result.getDataSizeInKB());
        assertEquals(40, result.getNoOfMessages());
        assertTrue(result.getTotalTimeInMilliSeconds() > 0, "measured time " + result.getTotalTimeInMilliSeconds());
    }

    @Test
    void receiverDownGivesNoResult() throws Exception {
        // A port that was just freed has no listener, so the sender cannot connect and gives null.
        assertNull(send(TestPlatform.freePort(), TestType.CLIENT_BS));
    }

    @Test
    void receiverOpensEveryPortAndOpensAgainAfterAStop() throws Exception {
        int second = TestPlatform.freePort();
        // Relaunches while the first port already listens, adding a second port. stopListeners
        // must then close the first port too, or awaitClosed fails, and the relaunch after it
        // restores the shared receiver.
        NetworkTester.launchReceiver(new int[] {port, second});
        awaitReceiver(second);
        assertNotNull(send(second, TestType.CLIENT_BS));
        NetworkTester.stopListeners();
        awaitClosed(port);
        NetworkTester.launchReceiver(new int[] {port});
        awaitReceiver(port);
        assertNotNull(send(port, TestType.CLIENT_BS));
    }

    @Test
    void downloadSendsAKilobyteForEachKB() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Two KB are requested, so the reply read until the receiver closes is 2 * 1024 + 4 =
            // 2052 bytes.
            socket.getOutputStream().write("Download2KB".getBytes());
            assertEquals(2 * 1024 + "DONE".length(), socket.getInputStream().readAllBytes().length);
        }
    }

    /** The receiver finds an end marker that reaches it in two reads. */
    @ParameterizedTest
    @ValueSource(strings = {"xxxx", "Upload"})
    void receiverFindsASplitEndMarker(String start) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            // The prefix, then "DO" and "NE", are each flushed 200 ms apart, so the marker arrives
            // over separate reads; either reply ending is accepted.
            writeInChunks(socket.getOutputStream(), start, "DO", "NE");
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(reply.endsWith("DONE") || reply.endsWith("OK"), reply);
        }
    }

    /** Against a receiver that sends the given chunks and then closes its side, the sender ends with a result only if they hold the end marker. */
    @ParameterizedTest
    @CsvSource({"BS_CLIENT, DO|NE, true", "BS_CLIENT, xx, false", "CLIENT_BS_CLIENT, DO|NE, true", "CLIENT_BS_CLIENT, xx, false"})
    void senderEndsOnASplitEndMarkerOrAClosedConnection(TestType type, String chunks, boolean hasResult) throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort.
        try (ServerSocket receiver = new ServerSocket(0)) {
            Thread peer = new Thread(() -> {
                try (Socket socket = receiver.accept()) {
                    InputStream in = socket.getInputStream();
                    // Reads the sender's first request, at most 64 bytes, before answering.
                    in.read(new byte[64]);
                    writeInChunks(socket.getOutputStream(), chunks.split("\\|"));
                    // A half-close gives the sender end of stream after the chunks. With "xx" it
                    // never sees the marker and must give null.
                    socket.shutdownOutput();
                    // Keeps reading until the sender closes its side, so the socket is not closed
                    // under the sender.
                    in.readAllBytes();
                } catch (Exception e) {
                    // the sender closed the connection
                }
            });
            peer.start();
            assertEquals(hasResult, send(receiver.getLocalPort(), type) != null);
        }
    }

    /**
     * ISO_8859_1 writes one byte per character. The flush and 200 ms pause after each chunk keep
     * the chunks apart on the wire.
     */
    private static void writeInChunks(OutputStream out, String... chunks) throws Exception {
        for (String chunk : chunks) {
            out.write(chunk.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread.sleep(200);
        }
    }
}
