package com.aldavio.util.comm.requestresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.indigo.main.TestPlatform;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestManagerTest {

    private static final RequestManager MANAGER = RequestManager.getInstance();

    @BeforeAll
    static void startPlatform() throws Exception {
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
        Object result = MANAGER.executeRequest(new Request("u1", TestPlatform.USER, "Echo", "hello"), 10000);
        assertEquals("echo hello", result);
    }

    @Test
    void requestWithoutHandlerFails() throws Exception {
        CompletableFuture<Throwable> failure = new CompletableFuture<Throwable>();
        MANAGER.sendRequest(new Request("u1", TestPlatform.USER, "Nobody", "x"), new DefaultResponseListener() {
            @Override
            public void onRequestFailure(String reason, Exception exception) {
                failure.complete(exception);
            }
        });
        assertInstanceOf(UnsupportedOperationException.class, failure.get(10, TimeUnit.SECONDS));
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
        assertTrue(running.await(10, TimeUnit.SECONDS));
        MANAGER.sendCancelRequest(request.getId());
        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
    }
}
