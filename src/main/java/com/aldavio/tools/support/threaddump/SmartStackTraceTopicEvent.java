/*
 * A serializable event that travels over JMS and holds a set of user IDs plus the ID of the user
 * who created it. The constructor reads sourceUserID from ZConnection's current user profile, so
 * construction needs that connection available; setSourceUserID can replace the value afterwards.
 */
package com.aldavio.tools.support.threaddump;

import com.indigo.sahara.communicator.ZConnection;

import java.io.Serializable;
import java.util.Set;

public class SmartStackTraceTopicEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * This stays null until setUserIDs is called.
	 */
	private Set<String> userIDSet;
	private String sourceUserID;

	public SmartStackTraceTopicEvent()
	{
		super();
		this.sourceUserID = ZConnection.getInstance().getUserProfile().getUserId();
	}

	public Set<String> getUserIDs() {
		return userIDSet;
	}

	public void setUserIDs(Set<String> userIDSet) {
		this.userIDSet = userIDSet;
	}

	public void setSourceUserID(String sourceUserID) {
		this.sourceUserID = sourceUserID;
	}

	public String getSourceUserID() {
		return sourceUserID;
	}
}
