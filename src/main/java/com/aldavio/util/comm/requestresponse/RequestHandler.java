package com.aldavio.util.comm.requestresponse;

/**
 * getName identifies the handler, and the default handler's equals and hashCode depend on it.
 */
public interface RequestHandler {

	/**
	 * Cancels an ongoing request if cancelling is required or allowed. Returns
	 * true if the request was successfully cancelled.
	 * 
	 * @return boolean
	 */
	public boolean cancel() throws Exception;

	/**
	 * Returns the name of this request handler.
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * Handles the given request and returns its result.
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public Object handleRequest(Request request) throws Exception;
}
