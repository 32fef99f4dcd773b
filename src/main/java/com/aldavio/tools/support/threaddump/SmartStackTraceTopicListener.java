package com.aldavio.tools.support.threaddump;

public interface SmartStackTraceTopicListener 
{	
	/**
	 * This method is called when the user wants to capture the server stack trace dump.
	 * @param evt smart stack trace request event
	 */
	public void smartStackTraceRequested(SmartStackTraceTopicEvent evt);
}
