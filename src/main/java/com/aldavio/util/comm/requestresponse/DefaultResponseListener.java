/*
 * A listener whose four callbacks ignore their arguments. getName returns a constant taken from
 * this class literal, so equality and the hash code make every instance, and every subclass that
 * keeps getName, equal to any other, whichever subclass it is.
 */
package com.aldavio.util.comm.requestresponse;

public class DefaultResponseListener implements ResponseListener {

	public String getName() {
		return DefaultResponseListener.class.getSimpleName();
	}

	public void onCancelFailure(String message, Exception exception) {
	}

	public void onCancelSucess(Object result) {
	}

	public void onRequestFailure(String message, Exception exception) {
	}

	public void onRequestSucess(Object result) {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof DefaultResponseListener) {
			DefaultResponseListener otherObject = (DefaultResponseListener)obj;
			return getName().equals(otherObject.getName());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
