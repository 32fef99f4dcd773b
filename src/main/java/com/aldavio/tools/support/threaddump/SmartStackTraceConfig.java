/*
 * Holds the deadlock detection settings for the server side and the client side: an on/off flag
 * and a period in milliseconds for each. The fields are volatile, so a value written by one thread
 * is seen by readers on other threads. The setters take boxed Boolean and Long, which match the
 * types that SmartStackTraceConstants.Properties declares, and the variableName strings in that
 * enum equal these field names.
 */
package com.aldavio.tools.support.threaddump;

import java.io.Serializable;

/**
 * Smart Stack Trace Properties.
 */
public class SmartStackTraceConfig implements Serializable
{
	private static final long serialVersionUID = 1L;
	private volatile boolean enableDeadLockServer;
	private volatile long deadlockTimePeriodServer;
	private volatile boolean enableDeadLockClient;
	private volatile long deadlockTimePeriodClient;


	public boolean isEnableDeadLockServer() 
	{
		return enableDeadLockServer;
	}
	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException; the other
	 * three setters behave the same way with their boxed arguments.
	 */
	public void setEnableDeadLockServer(Boolean enableDeadLockServer) 
	{
		this.enableDeadLockServer = enableDeadLockServer;
	}
	public long getDeadlockTimePeriodServer() 
	{
		return deadlockTimePeriodServer;
	}
	public void setDeadlockTimePeriodServer(Long deadlockTimePeriodServer) 
	{
		this.deadlockTimePeriodServer = deadlockTimePeriodServer;
	}
	public boolean isEnableDeadLockClient() 
	{
		return enableDeadLockClient;
	}
	public void setEnableDeadLockClient(Boolean enableDeadLockClient) 
	{
		this.enableDeadLockClient = enableDeadLockClient;
	}
	public long getDeadlockTimePeriodClient() 
	{
		return deadlockTimePeriodClient;
	}
	public void setDeadlockTimePeriodClient(Long deadlockTimePeriodClient) 
	{
		this.deadlockTimePeriodClient = deadlockTimePeriodClient;
	}
	
	@Override
	public String toString()
	{
		String msg = "Enable deadlock = %s, Deadlock time period = %sms";
		// The msg pattern is used twice, so the arguments must stay in the order server flag,
		// server period, client flag, client period; with untouched fields the output shows false
		// and 0ms for both groups.
		return String.format("Smart Stack Trace Configurations\nServer Properties : "+msg+"\nClientProperties: "+msg, 
				enableDeadLockServer, deadlockTimePeriodServer, enableDeadLockClient, deadlockTimePeriodClient);
	}
}
