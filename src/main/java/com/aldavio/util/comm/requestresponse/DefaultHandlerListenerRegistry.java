package com.aldavio.util.comm.requestresponse;

/**
 * Every registry hook is a no-op, so registering or unregistering through this class changes
 * nothing.
 */
public class DefaultHandlerListenerRegistry implements IHandlerListenerRegistry {
	
	public void registerRequestHandlers() {
	}

	public void registerResponseListners() {
	}

	public void unregisterRequestHandlers() {
	}

	public void unregisterResponseListners() {
	}
}
