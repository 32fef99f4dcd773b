/*
 * Callbacks for the outcome of a sent request or cancel, each split into success and failure.
 */
package com.aldavio.util.comm.requestresponse;

public interface ResponseListener {
    public void onRequestSucess (Object result);
    public void onRequestFailure (String message, Exception exception);
    public void onCancelSucess (Object result);
    public void onCancelFailure (String message, Exception exception);
    public String getName();

}
