/*
 * Collects timed runs for one test setup: a port, a per-message size in KB and a message count.
 * Callers put each run's moment and its duration in nanoseconds into the map that getTimings
 * returns. toString turns each entry into a tab-separated row of time of day, size, count, total
 * and per-message milliseconds, messages per second and kilobits per second, in HashMap iteration
 * order rather than date order.
 */
package com.aldavio.tools.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetworkTestResult {

	private static final String TAB = "\t";
	
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	private static final SimpleDateFormat sDF = new SimpleDateFormat("h:mm:ss a");
	
	private int port;
	
	/**
	 * Each message contains this much data
	 */
	private int dataSizeInKB;
	
	/**
	 * No. of onward / return trips
	 */
	private int noOfMessages;
	
	private final Map<Date, Long> timings = new HashMap<Date, Long>();
	
	public NetworkTestResult(int port, int dataSizeInKB, int noOfMessages) {
		
		this.port = port;
		
		this.dataSizeInKB = dataSizeInKB;
		
		this.noOfMessages = noOfMessages;
	}

	public int getDataSizeInKB() {
		return dataSizeInKB;
	}
	
	public Map<Date, Long> getTimings() {
		return timings;
	}

	public int getPort() {
		return port;
	}

	public int getNoOfMessages() {
		return noOfMessages;
	}
	
	/**
	 * Kilobits per second over the whole run. With 1 KB messages, 10 messages and 50 ms: 1000/50 ×
	 * 1 × 10 = 200 KB/s, and × 8 = 1600. The size comes from the argument and the count from the
	 * field.
	 */
	private int getSpeedInKbps(int dataSizeInKB, double timeInMilliSeconds) {
		
		return (int) ((1000/timeInMilliSeconds * dataSizeInKB * noOfMessages) * 8); 
	}
	
	public String toString() {
		
		float totalTimeInMs = 0;
		
		StringBuilder buffer = new StringBuilder(); 
		
		for(Date date : timings.keySet()) {

			if(buffer.length() > 0) {
				buffer.append(NEW_LINE);
			}
			
			// Converts nanoseconds to milliseconds, e.g. 50,000,000 ns gives 50.0 ms; the variable
			// holds only the current row's time.
			totalTimeInMs = timings.get(date) / 1000000f;
			
			buffer.append(sDF.format(date)).append(TAB);
			buffer.append(String.valueOf(dataSizeInKB)).append(TAB);
			buffer.append(String.valueOf(noOfMessages)).append(TAB); 
			buffer.append(String.format("%10.2f",(totalTimeInMs))).append(TAB);
			buffer.append(String.format("%10.2f",(totalTimeInMs/noOfMessages))).append(TAB);
			// Messages per second, e.g. 1000/50 × 10 = 200; a zero timing makes the float division
			// infinite, which the int cast turns into Integer.MAX_VALUE.
			buffer.append((int)((1000f/totalTimeInMs) * noOfMessages)).append(TAB);
			buffer.append(getSpeedInKbps(dataSizeInKB, totalTimeInMs));
		}
		
		return buffer.toString();
	}
}
