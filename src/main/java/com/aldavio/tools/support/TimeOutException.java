/*
 * Unchecked exception for a wait that ran past its limit, as TimedConfirmDialog throws.
 */
package com.aldavio.tools.support;

public class TimeOutException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public TimeOutException(){
        super();
    }
    public TimeOutException(String message){
        super(message);
    }
}
