/*
 * Message subclass carrying two free-text fields, comments and preferences, which getDescription
 * joins with the sender and receiver from Message.
 */
package com.aldavio.tools.support;

import com.aldavio.util.comm.requestresponse.Message;

public class PermissionsInfoMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String preferences;
	
	private String comments;
	
	public String getPreferences() {
		return preferences;
	}

	public void setPreferences(String preferences) {
		this.preferences = preferences;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public String getDescription() {
		// A field that was never set shows as "null" here, since string concatenation prints null
		// that way.
		return comments + " " + preferences + " From: " + 
			getSender() + " To: " + getReceiver();
	}
}
