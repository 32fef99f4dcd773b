package com.aldavio.util.comm.requestresponse;

/**
 * Contract for sending requests and cancels. Handlers and listeners are keyed by the pair of
 * target type and request name.
 */
public interface IRequestResponseModel {
	
	/**
	 * Registers the handler under the pair of target type and request name.
	 */
	public void registerRequestHandler(String targetType, String requestName, RequestHandler requestHandler);
	
	/**
	 * Removal needs only the key pair, not the handler instance.
	 */
	public void unregisterRequestHandler(String targetType, String requestName);
	
	/**
	 * Registers the listener under the same key pair used for handlers.
	 */
	public void registerResponseListener(String targetType, String requestName, ResponseListener responseListener);
	
	/**
	 * Removal needs only the key pair.
	 */
	public void unregisterResponseListener(String targetType, String requestName);
	
	/**
	 * Sends a fire-and-forget request to the receiver(s).
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void sendRequest(Request request) throws Exception;

	/**
	 * Sends a request to the receiver(s) and sends back the result of the request to the responseListener.
	 * 
	 * @param request
	 * @param responseListener
	 * @throws Exception
	 */
	public void sendRequest(Request request, ResponseListener responseListener) throws Exception;

	/**
	 * Sends a fire-and-forget request to cancel to the receiver(s).
	 * 
	 * @param requestId
	 */
	public void sendCancelRequest(String requestId);

	/**
	 * Sends a request to the receiver(s) and sends back the result of the request to the responseListener.
	 * 
	 * @param requestId
	 * @param responseListener
	 */
	public void sendCancelRequest(String requestId, ResponseListener responseListener);
	
	/**
	 * Executes a request on an internal thread, waits until the receiver(s) responds to the sender, and returns the result of the request.
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public Object executeRequest(Request request) throws Exception;
	
	/**
	 * Executes a request on an internal thread, waits until the receiver(s) responds to the sender till the particular <code>timeout</code> period, 
	 * and returns the result of the request.
	 * 
	 * @param request
	 * @param timeout
	 * 			The period in milliseconds.
	 * @return
	 * @throws Exception
	 */
	public Object executeRequest(Request request, long timeout) throws Exception;

	/**
	 * Executes a cancel request on an internal thread, waits until the receiver(s) responds to the sender, 
	 * and returns the result of the cancel request to the responseListener.
	 * 
	 * @param requestId
	 * @param responseListener
	 * @throws Exception
	 */
	public void executeCancelRequest(String requestId, ResponseListener responseListener) throws Exception;

	/**
	 * Executes a cancel request on an internal thread, waits until the receiver(s) responds to the sender till the particular <code>timeout</code> period, 
	 * and returns the result of the cancel request to the responseListener.
	 * 
	 * @param requestId
	 * @param responseListener
	 * @param timeout
	 * 			The period in milliseconds.
	 * @throws Exception
	 */
	public void executeCancelRequest(String requestId, ResponseListener responseListener, long timeout) throws Exception;
	
}
