/*
 * A handler that does nothing: handleRequest returns null and cancel always reports success.
 * Equality and the hash code depend only on the fixed simple class name, so all instances,
 * including subclasses that keep getName, compare equal.
 */
package com.aldavio.util.comm.requestresponse;

public class DefaultRequestHandler implements RequestHandler {
	
	public boolean cancel() throws Exception {
		return true;
	}

	public String getName() {
		return DefaultRequestHandler.class.getSimpleName();
	}

	public Object handleRequest(Request request) throws Exception {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof DefaultRequestHandler) {
			DefaultRequestHandler otherObject = (DefaultRequestHandler)obj;
			return getName().equals(otherObject.getName());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
}
