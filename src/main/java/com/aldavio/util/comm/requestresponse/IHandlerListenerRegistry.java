package com.aldavio.util.comm.requestresponse;

/**
 * Groups the registration and removal of handlers and listeners so that they can be done as a set.
 */
public interface IHandlerListenerRegistry {

	/**
	 * Adds the request handlers to the request response model.
	 */
	public void registerRequestHandlers();

	/**
	 * Removes the request handlers from the request response model.
	 */
	public void unregisterRequestHandlers();

	/**
	 * Adds the response listeners to the request response model.
	 */
	public void registerResponseListners();

	/**
	 * Removes the response listeners from the request response model.
	 */
	public void unregisterResponseListners();

}
