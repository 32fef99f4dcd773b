/*
 * Tests the thread-dump service and its topic notifier over the platform broker. The first test
 * captures System.err and publishes events for other ids, expecting no "Full thread dump" text. It
 * then publishes one for TestPlatform.USER and expects the dump. The second test points the naming
 * provider at an unused port, so adding a listener throws. It then restores the address and checks
 * that the same notifier's listener receives a published event.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.tools.support.threaddump.SmartStackTraceTopicEvent;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicNotifier;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmartStackTraceServiceTest {

    @BeforeAll
    static void startPlatform() throws Exception {
        TestPlatform.start();
    }

    @Test
    void threadDumpIsTakenOnlyByTheRequestedUser() throws Exception {
        SmartStackTraceService service = new SmartStackTraceService();
        SmartStackTraceTopicNotifier admin = new SmartStackTraceTopicNotifier();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // An autoflushing stream into a buffer lets the dump text be checked while it is written.
        // The old stream is put back in finally even when an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            service.start();
            admin.publishEvent(event("u1"));
            admin.publishEvent(event("SERVER_SMART_STACK_TRACE"));
            // One second gives the two foreign events time to arrive before their absence is
            // asserted.
            Thread.sleep(1000);
            assertFalse(log.toString().contains("Full thread dump"), "dump taken for another user");
            admin.publishEvent(event(TestPlatform.USER));
            // Polls up to 100 times 50 ms for the dump to appear.
            for (int i = 0; i < 100 && !log.toString().contains("Full thread dump"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setErr(stderr);
            service.stop();
            admin.close();
        }
        assertTrue(log.toString().contains("Full thread dump"), log.toString());
    }

    @Test
    void listenerIsRefusedWhileTheBrokerIsUnreachableAndTakenOnceItIsBack() throws Exception {
        SmartStackTraceTopicNotifier notifier = new SmartStackTraceTopicNotifier();
        SmartStackTraceTopicNotifier admin = new SmartStackTraceTopicNotifier();
        CompletableFuture<SmartStackTraceTopicEvent> received = new CompletableFuture<SmartStackTraceTopicEvent>();
        // A port that was just freed has no listener, so the lookup cannot reach a broker.
        PropertyFile.getInstance().setProperty("java.naming.provider.url", "127.0.0.1:" + TestPlatform.freePort());
        try {
            assertThrows(Exception.class, () -> notifier.addSmartStackTraceTopicListener(received::complete));
        } finally {
            PropertyFile.getInstance().setProperty("java.naming.provider.url", "127.0.0.1");
        }
        try {
            // The same notifier is used as in the refused attempt, which shows that a refusal does
            // not block a later listener.
            notifier.addSmartStackTraceTopicListener(received::complete);
            admin.publishEvent(event("u1"));
            // The future completes with the first event delivered, whose ids must be exactly the
            // single "u1".
            assertEquals(Collections.singleton("u1"), received.get(10, TimeUnit.SECONDS).getUserIDs());
        } finally {
            notifier.close();
            admin.close();
        }
    }

    private static SmartStackTraceTopicEvent event(String userId) {
        SmartStackTraceTopicEvent event = new SmartStackTraceTopicEvent();
        event.setUserIDs(Collections.singleton(userId));
        return event;
    }
}
