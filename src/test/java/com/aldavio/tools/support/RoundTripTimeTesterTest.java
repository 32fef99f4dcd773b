/*
 * Runs RoundTripTimeTester as a task on its own single-thread executor against the platform
 * broker. One run must give a CLIENT_BS_AS_CLIENT result with the requested size and count. With
 * the broker connection dropped, the run must fail so the future throws ExecutionException. Each
 * test shuts its executor down in finally, and the failing test reconnects as TestPlatform.USER so
 * later tests keep a connection.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class RoundTripTimeTesterTest {

    @Test
    void sharedObjectsComeBackOverTheBroker() throws Exception {
        TestPlatform.start();
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            // 2 KB per message, 25 messages, at most 30 seconds.
            TestResult result = service.submit(RoundTripTimeTester.newInstance(2, 25)).get(30, TimeUnit.SECONDS);
            assertEquals(TestType.CLIENT_BS_AS_CLIENT, result.getTestType());
            assertEquals(2, result.getDataSizeInKB());
            assertEquals(25, result.getNoOfMessages());
            assertTrue(result.getTotalTimeInMilliSeconds() > 0);
        } finally {
            service.shutdownNow();
        }
    }

    @Test
    void aLostConnectionEndsTheTestWithAnError() throws Exception {
        TestPlatform.start();
        ClientSideProcessor.getInstance().disconnect();
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            // get wraps the task's failure in ExecutionException. A run that simply hangs would
            // throw TimeoutException instead and fail the assertion.
            assertThrows(ExecutionException.class, () -> service.submit(RoundTripTimeTester.newInstance(1, 3)).get(10, TimeUnit.SECONDS));
        } finally {
            service.shutdownNow();
            ClientSideProcessor.getInstance().connect("127.0.0.1", PropertyFile.getInstance().getInteger("BrokerPort", 0), TestPlatform.USER);
        }
    }
}
