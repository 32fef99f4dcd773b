/*
 * Formats one round-trip test as a tab-separated row: formatting time, message size in KB, message
 * count, total milliseconds, milliseconds per message, messages per second and throughput in
 * kilobits per second.
 */
package com.aldavio.tools.support;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RoundTripTimeTestResult {
	private static final String TAB = "\t";
	private static final SimpleDateFormat sDF = new SimpleDateFormat("h:mm:ss a");
	
	private int noOfMessages;
	private int dataSizeInKB;
	private long timeInNanoSeconds;
	
	private RoundTripTimeTestResult() { }
	
	private RoundTripTimeTestResult(int noOfMessages, int dataSizeInKB, long timeInNanoSeconds) {
		this.noOfMessages = noOfMessages;
		this.dataSizeInKB = dataSizeInKB;
		this.timeInNanoSeconds = timeInNanoSeconds;
	}
	
	public static RoundTripTimeTestResult createInstance(int noOfMessages, int dataSizeInKB, long timeInNanoSeconds) {
		return new RoundTripTimeTestResult(noOfMessages, dataSizeInKB, timeInNanoSeconds);
	}

	/**
	 * Example: 10 messages of 4 KB in 200 ms give (1000/200)*4*10*8 = 1600 kbps.
	 */
	private int getSpeedInKbps(int dataSizeInKB, double timeInMilliSeconds) {
		return (int) (((1000/timeInMilliSeconds)*dataSizeInKB*noOfMessages*8));
	}
	
	public int getDataSizeInKB() {
		return dataSizeInKB;
	}
	
	@Override
	public String toString() {
    	StringBuilder buffer = new StringBuilder();
    	// Nanoseconds become milliseconds here. With a zero time and at least one message, the
    	// rate columns become Integer.MAX_VALUE, because casting float infinity to int clamps.
    	float totalTimeInMs = timeInNanoSeconds/(1000*1000.0f);
    	 
    	// The timestamp is taken when toString runs, not when the test ran.
    	buffer.append(sDF.format(new Date())).append(TAB);
    	buffer.append(dataSizeInKB).append(TAB);
    	buffer.append(noOfMessages).append(TAB);
    	buffer.append(String.format("%10.2f", totalTimeInMs)).append(TAB);
    	buffer.append(String.format("%10.2f", (totalTimeInMs/noOfMessages))).append(TAB);
    	buffer.append((int)(((1000/totalTimeInMs)*noOfMessages))).append(TAB);
    	buffer.append(getSpeedInKbps(dataSizeInKB, totalTimeInMs));
    	
    	return buffer.toString();
	}
}
