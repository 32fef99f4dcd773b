/*
 * Holds one timed measurement and derives throughput figures from it: the test type, when it ran,
 * a data size, a message count and the elapsed time. Instances come only from createInstance,
 * which turns a duration in any TimeUnit into fractional milliseconds. Every rate method then
 * works from that float. toString joins the raw fields and the derived rates into one
 * tab-separated row, and its append order is the row's column layout.
 */
package com.aldavio.tools.support;

import com.indigo.utils.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TestResult {

	private static final String CLASS_NAME=TestResult.class.getName();
	private static final String TAB="\t";
	private static final String DEFAULT_FLOAT_VALUE_FORMAT_SPECIFIER="%10.2f";

	/**
	 * Each instance owns its own formatter, using the locale's short date style and medium time
	 * style.
	 */
	private final DateFormat DATEFORMAT_INSTANCE = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM); 
	private TestType testType;
	private Date         testDoneAt;
	private int          dataSizeInKB;
	private int          noOfMessages;
	private float        totalTimeInMilliSeconds;

	/**
	 * Private, so createInstance is the only way in; no argument is checked here.
	 */
	private TestResult(TestType testType, Date testDoneAt, int dataSizeInKB,
			int noOfMessages, TimeUnit timeUnitForTotalTimeTaken,long totalTimeTaken) {
		super();
		this.testType = testType;
		this.testDoneAt = testDoneAt;
		this.dataSizeInKB = dataSizeInKB;
		this.noOfMessages = noOfMessages;
		// Kept in fractional milliseconds: 1500 microseconds is stored as 1.5.
		this.totalTimeInMilliSeconds = timeUnitForTotalTimeTaken.toNanos(totalTimeTaken) / 1000000f;

	}	
	public static TestResult createInstance(TestType testType, Date testDoneAt,
			int dataSizeInKB, int noOfMessages, TimeUnit timeUnitForTotalTimeTaken,long totalTimeTaken) {
		return new TestResult(testType, testDoneAt, dataSizeInKB,noOfMessages, timeUnitForTotalTimeTaken, totalTimeTaken);
	}
	public TestType getTestType() {
		return testType;
	}
	public int getDataSizeInKB() {
		return dataSizeInKB;
	}
	public int getNoOfMessages() {
		return noOfMessages;
	}
	public String getTestDoneAtAsString()
	{
		String result="";
		// A missing timestamp is logged and replaced by the current time, and the replacement is
		// stored, so later calls print that same moment.
		if(this.testDoneAt==null)
		{
			Log.error(CLASS_NAME, "getTestDoneAtAsString", "testDoneAt attribute is null");
			this.testDoneAt=new Date();
		}
		result=DATEFORMAT_INSTANCE.format(this.testDoneAt);
		return result;
	}
	public float getTotalTimeInMilliSeconds() {
		return totalTimeInMilliSeconds;
	}
	
	public String getTotalTimeTakenAsString()
	{
		return String.format(DEFAULT_FLOAT_VALUE_FORMAT_SPECIFIER, this.totalTimeInMilliSeconds);
	}

	public float getTimeForEachMessage()
	{
		// Float division: with zero messages this gives Infinity, or NaN when the total time is
		// also zero, rather than throwing.
		return this.totalTimeInMilliSeconds/this.noOfMessages;
	}

	public int getMsgsPerSec()
	{
		// Example: 10 messages in 500 ms gives (1000/500)*10 = 20. The cast truncates the double
		// toward zero.
		return (int)((1000.0/this.totalTimeInMilliSeconds)*this.noOfMessages);
	}
	public int getSpeedInKbps()
	{
		// The size counts once per message, then times 8 for bits per second: 2 KB, 10 messages
		// and 500 ms give 2*2*10*8 = 320.
		return (int)((1000.0/this.totalTimeInMilliSeconds)*this.dataSizeInKB*this.noOfMessages*8.0);
	}
	public String getTimeForEachMessageAsString()
	{
		return String.format(DEFAULT_FLOAT_VALUE_FORMAT_SPECIFIER, getTimeForEachMessage());
	}
	public String toString()
	{
		StringBuilder buffer=new StringBuilder();
		// testType must be non-null here, since its display name is read directly.
		buffer.append(this.testType.getDisplayName()).append(TAB);
		buffer.append(getTestDoneAtAsString()).append(TAB);
		buffer.append(this.dataSizeInKB).append(TAB);
		buffer.append(this.noOfMessages).append(TAB);
		// The total time goes in unformatted, while the per-message column next to it is padded by
		// %10.2f.
		buffer.append(this.totalTimeInMilliSeconds).append(TAB);
		buffer.append(getTimeForEachMessageAsString()).append(TAB);
		buffer.append(getMsgsPerSec()).append(TAB);
		buffer.append(getSpeedInKbps());
		return buffer.toString();
	}
}
