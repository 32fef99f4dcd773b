package com.aldavio.util.comm.requestresponse;

public class CancelRequest extends Message {
	private static final long serialVersionUID = -71152360603264483L;
	
	/**
	 * The caller supplies the id, so no id is generated and the sender stays null unless it is
	 * set.
	 */
	public CancelRequest(String id) {
		setId(id);
	}

	/**
	 * Description of this message.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return getDefaultDescription();
	}
}
