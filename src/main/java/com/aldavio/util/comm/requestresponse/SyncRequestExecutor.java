/*
 * Turns the asynchronous request and cancel sends of RequestManager into blocking calls. An
 * instance registers itself as the response listener, then waits on its private lock until a
 * callback sets the completed flag or the timeout passes. The flag is never reset, so one instance
 * serves a single call, and the factory hands out a fresh one each time.
 */
package com.aldavio.util.comm.requestresponse;

import com.indigo.utils.Log;

/**
 * SyncRequestExecutor implements synchronized access to a request
 */
final class SyncRequestExecutor implements ResponseListener {

    private static final String CLASS_NAME = SyncRequestExecutor.class.getName();
    
    /**
     * Volatile because callbacks set it on a pool thread, and executeRequest reads it again after
     * leaving the lock.
     */
    private volatile boolean syncRequestCompleted = false; //for the sync request
    private Object result;
    private Exception failure;
    
    /**
     * The caller's listener, to which cancel outcomes are forwarded; null for plain requests.
     */
    private ResponseListener listener; //for the cancel
    
    private final Object lock = new Object();
    
    public static SyncRequestExecutor newInstance() {
        return new SyncRequestExecutor();
    }

    public void executeCancelRequest(CancelRequest request, ResponseListener listener) throws Exception {
        executeCancelRequest(request, listener, 0);
    }

    public void executeCancelRequest(CancelRequest request, ResponseListener listener, long timeout) throws Exception {
        synchronized (lock) {
            this.listener = listener;
            // If the send fails, onCancelFailure runs on this thread; the lock is reentrant, so
            // the flag is already set when the loop is reached and no wait happens.
            RequestManager.getInstance().sendCancelRequest(request.getId(), this);
            long start = System.currentTimeMillis();
            while(!syncRequestCompleted) {
                try {
                    // A timeout of 0 blocks until notified, as Object.wait defines.
                    lock.wait(timeout);
                } catch (InterruptedException e) {
                    Log.warning(CLASS_NAME, "executeCancelRequest", e.getMessage(), e);
                }
                // Example: with timeout 500 and a wakeup 501 ms after start, the loop ends and the
                // still unset flag throws.
                if (System.currentTimeMillis() - start > timeout) {
                    break;
                }
            }
            
            if (!syncRequestCompleted) {
                throw new Exception("Time out");
            }
        }
    }
    
    public Object executeRequest(Request request) throws Exception {
        return executeRequest(request, 0);
    }
    
    public Object executeRequest(Request request, long timeout) throws Exception {
        try {
            // Registers this executor under the request id before sending; a failed send drops
            // that registration and rethrows here.
            RequestManager.getInstance().sendRequest(request, this);
        } catch (Exception e) {
            Log.error(CLASS_NAME, "executeRequest", e.getMessage(), e);
            throw e;
        }

        long start = System.currentTimeMillis();
        synchronized (lock) {
            while(!syncRequestCompleted) {
                try {
                    lock.wait(timeout);
                } catch (InterruptedException e) {
                    Log.warning(CLASS_NAME, "executeRequest", e.getMessage(), e);
                }
                if (System.currentTimeMillis() - start > timeout) {
                    break;
                }
            }
        }

        if (!syncRequestCompleted) {
            throw new Exception("Time out");
        }
        
        // A failure response also releases the wait, and is thrown here with its reason and exception.
        if (failure != null) {
            throw failure;
        }
        return getResult();
    }
    
    // below for internal implementation
    
    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    public void onCancelFailure(String message, Exception exception) {
        releaseWait();
        if (listener != null) {
            listener.onCancelFailure(message, exception);
        } else {
            Log.info(CLASS_NAME, "onCancelFailure", "listener is null");
        }
    }

    @Override
    public void onCancelSucess(Object result) {
        releaseWait();
        if (listener != null) {
            listener.onCancelSucess(result);
        } else {
            Log.info(CLASS_NAME, "onCancelSucess", "listener is null");
        }
    }

    @Override
    public void onRequestFailure(String message, Exception exception) {
        // Set before releaseWait writes the volatile flag, so a waiter that sees the flag also
        // sees this field.
        this.failure = new Exception(message, exception);
        releaseWait();
    }

    @Override
    public void onRequestSucess(Object result) {
        this.result = result;
        releaseWait();
    }
    
    
    public Object getResult() {
        return result;
    }

    private void releaseWait() {
        // Set before notifying: a waiter that has not yet reached wait sees the flag in its loop
        // and never waits.
        syncRequestCompleted = true;
        synchronized(lock) {
            lock.notifyAll();
        }
    }

}
