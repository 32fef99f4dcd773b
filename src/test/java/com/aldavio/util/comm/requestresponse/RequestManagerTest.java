/*
 * Drives the request manager singleton through the embedded broker, always addressing this
 * process's own user so both sender and handler run in this JVM. Checks that a synchronous request
 * returns the handler's answer and leaves no bookkeeping under its id, and that ids from similar
 * sender names differ. Also checks that an unsendable request fails at once, that a missing
 * handler fails both ways with UnsupportedOperationException, and that a cancel reaches the
 * running handler.
 */
package com.aldavio.util.comm.requestresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.indigo.main.TestPlatform;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestManagerTest {

    private static final RequestManager MANAGER = RequestManager.getInstance();

    @BeforeAll
    static void startPlatform() throws Exception {
        // Starts the broker and logs in before any test; start returns at once if another test
        // class already did so.
        TestPlatform.start();
    }

    @Test
    void requestIsAnsweredByTheHandlerOfTheReceiver() throws Exception {
        MANAGER.registerRequestHandler(TestPlatform.USER, "Echo", new DefaultRequestHandler() {
            @Override
            public String getName() {
                return "Echo";
            }

            @Override
            public Object handleRequest(Request request) {
                return "echo " + request.getRequestData();
            }
        });
        Request request = new Request("u1", TestPlatform.USER, "Echo", "hello");
        // Blocks for the answer, with 10000 as the timeout.
        Object result = MANAGER.executeRequest(request, 10000);
        assertEquals("echo hello", result);
        // once answered, neither the handler nor the listener is kept under the request's id
        String info = RequestManager.getHandlersListenersInfo();
        // Cleanup may trail the answer, so this polls up to 100 × 50 ms; an entry in the info text
        // begins with the id followed by " {".
        for (int i = 0; i < 100 && info.contains(request.getId() + " {"); i++) {
            Thread.sleep(50);
            info = RequestManager.getHandlersListenersInfo();
        }
        assertFalse(info.contains(request.getId() + " {"), info);
    }

    @Test
    void sendersWhoseNamesDifferByATrailingDigitGetDistinctIds() {
        String first = new Request("u11", TestPlatform.USER, "Echo", "x").getId();
        // A thousand ids from "u1" are compared against one from "u11", so an id built by
        // appending a counter to the name would collide somewhere in the run.
        for (int i = 0; i < 1000; i++) {
            assertNotEquals(first, new Request("u1", TestPlatform.USER, "Echo", "x").getId());
        }
    }

    @Test
    void requestThatCannotBeSentFailsTheSender() {
        // A plain Object is not serializable, so the request cannot be sent; no listener may stay
        // behind under its id.
        Request request = new Request("u1", TestPlatform.USER, "Echo", new ArrayList<Object>(List.of(new Object())));
        assertThrows(Exception.class, () -> MANAGER.sendRequest(request, new DefaultResponseListener()));
        assertFalse(RequestManager.getHandlersListenersInfo().contains(request.getId() + " {"));
    }

    @Test
    void requestWithoutHandlerFails() throws Exception {
        CompletableFuture<Throwable> failure = new CompletableFuture<Throwable>();
        // The asynchronous path reports a missing handler through onRequestFailure; the
        // synchronous one below throws, with the same exception as the cause.
        MANAGER.sendRequest(new Request("u1", TestPlatform.USER, "Nobody", "x"), new DefaultResponseListener() {
            @Override
            public void onRequestFailure(String reason, Exception exception) {
                failure.complete(exception);
            }
        });
        assertInstanceOf(UnsupportedOperationException.class, failure.get(10, TimeUnit.SECONDS));
        Exception sync = assertThrows(Exception.class,
                () -> MANAGER.executeRequest(new Request("u1", TestPlatform.USER, "Nobody", "x"), 10000));
        assertInstanceOf(UnsupportedOperationException.class, sync.getCause());
    }

    @Test
    void cancelReachesTheRunningHandler() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        MANAGER.registerRequestHandler(TestPlatform.USER, "Slow", new DefaultRequestHandler() {
            @Override
            public String getName() {
                return "Slow";
            }

            @Override
            public Object handleRequest(Request request) throws Exception {
                running.countDown();
                // Holds the handler busy until cancel runs, for at most 10 s, so the cancel
                // arrives while it is running.
                cancelled.await(10, TimeUnit.SECONDS);
                return "late";
            }

            @Override
            public boolean cancel() {
                cancelled.countDown();
                return true;
            }
        });
        Request request = new Request("u1", TestPlatform.USER, "Slow", "x");
        MANAGER.sendRequest(request);
        // Cancelling only after the handler has started keeps the test from racing the request.
        assertTrue(running.await(10, TimeUnit.SECONDS));
        MANAGER.sendCancelRequest(request.getId());
        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
    }
}
