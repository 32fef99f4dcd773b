package com.aldavio.util.comm.requestresponse;

/**
 * This is a reply to a cancel, and it carries the id it was given.
 */
public class CancelRequestResponse extends Message {
	
	private static final long serialVersionUID = 2439618037052118662L;
	
	private boolean success;
	private String failureReason;
	private Exception exception;
	
	/**
	 * The one-argument form reports success, with no reason and no exception.
	 */
	public CancelRequestResponse(String id) {
		this(id, true, null, null);
	}
	
	/**
	 * This form reports failure with a reason and no exception.
	 */
	public CancelRequestResponse(String id, String failureReason) {
		this(id, false, failureReason, null);
	}
	
	/**
	 * The arguments are not checked, so success can be true while a reason or exception is still
	 * set.
	 */
	public CancelRequestResponse(String id, boolean success, String failureReason, Exception exception) {
		setId(id);
		this.success = success;
		this.failureReason = failureReason;
		this.exception = exception;
	}

	/**
	 * If this request was successfuly cancelled.
	 * 
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * The reason for the cancel request failure.
	 * 
	 * @return the failureReason
	 */
	public String getFailureReason() {
		return failureReason;
	}
	
	/**
	 * The exception that was thrown during cancel request.
	 * 
	 * @return exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Description of this message.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return getDefaultDescription();
	}
}
