/*
 * Serializable wrapper around a byte array whose identity is a number drawn from a shared counter
 * when it is built. Equality and hashing use only that id, so two instances with the same bytes
 * are still different. createSharedObjects builds a list of instances that all refer to one random
 * array.
 */
package com.aldavio.tools.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class NetworkTestSharedObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	
	private byte[] data;
	
	private NetworkTestSharedObject() {
		// Every constructor path passes through here, so each instance takes the next counter
		// value.
		id = SupportUtilities.Constants.ID_GENERATOR.getAndIncrement();
	}
	
	private NetworkTestSharedObject(byte[] data) {
		this();
		this.data = data;
	}
	
	public static NetworkTestSharedObject newInstance() {
		return new NetworkTestSharedObject();
	}

	public static NetworkTestSharedObject newInstance(byte[] data) {
		return new NetworkTestSharedObject(data);
	}

	public int getId() {
		return id;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public static List<NetworkTestSharedObject> createSharedObjects(int instances, int sizeInKB) {
		List<NetworkTestSharedObject> objects = new ArrayList<NetworkTestSharedObject>();
		// Only one array is made; every object in the list holds this same reference, so changing
		// its bytes through one object changes them for all.
		byte[] randomData = SupportUtilities.getRandomDataByteArray(sizeInKB);
		// An instances value of zero or less yields an empty list.
		for(int i = 1; i <= instances; i++) {
			NetworkTestSharedObject object = NetworkTestSharedObject.newInstance(randomData);
			objects.add(object);
		}
		return objects;
	}
	
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof NetworkTestSharedObject) {
			NetworkTestSharedObject otherObject = (NetworkTestSharedObject) obj;
			result = otherObject.id == id;
		}
		return result;
	}
	
	public int hashCode() {
		// Uses only id, like equals, so equal objects always share a hash code.
		return id * 7;
	}
	
	public String toString() {
		return SupportUtilities.Constants.MAGIC_PREFIX + id;
	}
}
