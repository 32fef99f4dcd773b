/*
 * Carries the outcome of one request back to its requester, matched by the request id given
 * through setId. The short constructors build a success with no failure reason or exception, while
 * the full one lets a failed handler pass back its reason and exception.
 */
package com.aldavio.util.comm.requestresponse;

public class RequestResponse extends Message {

    private static final long serialVersionUID = -6880631489784950483L;
    private Object result;
    private boolean success;
    private String failureReason;
    private Exception exception;
    
    /**
     * Chains through the three-argument form with success true, so failureReason and exception
     * stay null.
     */
    public RequestResponse (String id, Object result) {
        this(id, true, result);
    }
    
    public RequestResponse (String id, boolean success, Object result) {
        this(id, success, result, null, null);
    }
    
    public RequestResponse (String id, boolean success, Object result, String failureReason, Exception exception) {
        setId(id);
        this.success = success;
        this.result = result;
        this.failureReason = failureReason;
        this.exception = exception;
    }
    
    public Object getResult () {
        return result;
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public String getFailureReason() {
        return failureReason;
    }
    
    public Exception getException() {
        return exception;
    }

    @Override
    public String getDescription() {
        return getDefaultDescription();
    }    
}
