package com.aldavio.util.comm.requestresponse;

import java.io.Serializable;

public class Request extends Message {
	
	private static final long serialVersionUID = 7864883825351864666L;
	
	private String name;
	private Object requestData;
	
	public Request(String sender, String receiver, String name, Object requestData) {
		// A null argument also fails instanceof, so null request data is rejected before any field
		// is set.
		if (!(requestData instanceof Serializable)) {
			throw new IllegalArgumentException("requestData must be a Serializable object");
		}
		
		setSender(sender);
		setReceiver(receiver);
		this.name = name;
		this.requestData = requestData;
		// The id is generated after setSender because the sender forms its prefix.
		generateAndSetId();
	}

	/**
	 * The name of this request.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The data associated with this request.
	 * 
	 * @return the data
	 */
	public Object getRequestData() {
		return requestData;
	}

	/**
	 * Description of this message.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		// The request name is put before the default description.
		return name+" "+getDefaultDescription();
	}
}
