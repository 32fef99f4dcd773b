package com.aldavio.util.comm.requestresponse;

import com.aldavio.library.util.StringUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for every message. The id, sender and receiver are all optional, and descriptions
 * skip any of them that are null.
 */
public abstract class Message implements Serializable {
	
	private static final long serialVersionUID = 2780806916871630839L;
	
	/**
	 * One counter is shared by all message types and starts at 1. Being atomic, it gives
	 * concurrent callers distinct values.
	 */
	private static final AtomicLong ID_GENERATOR = new AtomicLong(1);
	
	private String id;
	private String sender;
	private String receiver;

	/**
	 * The sender of this message.
	 * 
	 * @return the sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * The sender of this message.
	 * 
	 * @param sender the sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * The receiver of this message.
	 * 
	 * @return the receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * The receiver of this message.
	 * 
	 * @param receiver the receiver to set
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	
	/**
	 * The ID of this message.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the ID of this message.
	 * 
	 * @param id the id to set
	 */
	void setId(String id) {
		// Package-private, so only classes in this package can assign ids.
		this.id = id;
	}
	
	/**
	 * Returns the next value of the shared ID counter.
	 * 
	 * @return A long indicating a unique ID.
	 */
	private long getNextId() {
		return Message.ID_GENERATOR.getAndIncrement();
	}
	
	/**
	 * Automatically generates and sets the ID of this message.
	 */
	void generateAndSetId() {
		// The id is the sender text, a dash and the counter. For example, sender "A" with counter
		// 7 gives "A-7", and a null sender gives "null-7". The counter holds no dash, so senders
		// "u1" and "u11" can never share an id. The sender must therefore be set before this call.
		setId(sender+"-"+getNextId());
	}
	
	/**
	 * Description of this message.
	 * 
	 * @return the description
	 */
	public abstract String getDescription();
	
	public String getDefaultDescription() {
		StringBuilder buf = new StringBuilder();
		buf
				.append(getClass().getSimpleName()).append(" ")
				.append("[ ").append(super.toString()).append("] [ ");
		
		if (id != null) {
			buf
				.append("ID: ").append(id)
				.append(" ");
		}
		
		if (sender != null) {
			buf
				.append("From: ").append(sender)
				.append(" ");
		}
		
		if (receiver != null) {
			buf
				.append("To: ").append(receiver)
				.append(" ");
		}
		
		buf.append("]");
		return buf.toString();
	}
	
	@Override
	public String toString() {
		// Falls back to the default text when the description is null or empty. A getDescription
		// that calls toString would recurse.
		String description = getDescription();
		
		if (StringUtils.nullOrEmpty(description)) {
			return getDefaultDescription();
		} else {
			return description;
		}
	}
	
}
