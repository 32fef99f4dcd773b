/*
 * Reads the JVM's current heap size, free space and maximum from Runtime and formats each with the
 * shared quantity format into one log line. When shouldLogData fails it returns an empty string.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.utils.format.NumberFormatFactory;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.text.NumberFormat;

/**
 * The Memory info logging task.
 * This task will log the memory on the system.
 */
public class MemoryInfoLoggingTask extends AbstractLoggerTask {

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getLogData()
	 */
	public String getLogData() {
		StringBuffer sb = new StringBuffer();
		if (!shouldLogData()) {
			return sb.toString();
		}
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		// Max can exceed total, since total is only the heap currently reserved.
		long maxMemory = Runtime.getRuntime().maxMemory();
		NumberFormat numberFormat = NumberFormatFactory.createQuantityFormat();

		sb.append(" Total memory: ").append(numberFormat.format(totalMemory));
		// Used is total minus free: 512,000,000 total and 128,000,000 free log 384,000,000 used.
		sb.append(" Used memory: ").append(numberFormat.format(totalMemory - freeMemory));    
		sb.append(" Free memory: ").append(numberFormat.format(freeMemory));
		sb.append(" Max memory: ").append(numberFormat.format(maxMemory));

		return sb.toString();
	}	

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getName()
	 */
	public String getName() {
		return GeneralizedLoggerConfigDescriptor.LoggerTaskNames.Memory_Info.toString();
	}
	

}
