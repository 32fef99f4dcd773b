/*
 * Finds the JVM memory pool whose name ends in "Metaspace" and logs its committed, used, free and
 * maximum sizes in the shared quantity format. getLogData gates on shouldLogData and delegates to
 * getMetaspace. getMetaspace throws if no such pool exists, and getLogData turns that into a
 * warning and an empty result.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.utils.Log;
import com.indigo.utils.format.NumberFormatFactory;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.text.NumberFormat;

/**
 * The Metaspace info logging task.
 * This task will log the information in the metaspace on the system.
 */
public class MetaspaceInfoLoggingTask extends AbstractLoggerTask {

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getLogData()
	 */
	public String getLogData() {
		StringBuffer sb = new StringBuffer();
		if (!shouldLogData()) {
			return sb.toString();
		}
        try {
            NumberFormat numberFormat = NumberFormatFactory.createQuantityFormat();
            // A missing pool, or a failure creating the format, lands in the catch below. sb then
            // still holds the empty buffer, because getMetaspace appends only after a match.
            sb = getMetaspace(sb, numberFormat);
        } catch (Exception e) {
            Log.warning(getClass().getName(), "getLogData", e.getMessage());
        }
        return sb.toString();
	}	
    
    private StringBuffer getMetaspace(StringBuffer sb, NumberFormat numberFormat) {
        // The first matching pool is reported and the method returns at once, so at most one pool
        // is logged.
        for (MemoryPoolMXBean mx : ManagementFactory.getMemoryPoolMXBeans()) {
            if (mx.getName().endsWith("Metaspace")) {
                String name = mx.getName();
                MemoryUsage mu = mx.getUsage();
                long usedMetaspace = mu.getUsed();
                long maxMetaspace = mu.getMax();
                long commitedMetaspace = mu.getCommitted();
                sb.append(" Commited ").append(name).append(": ").
                    append(numberFormat.format(commitedMetaspace));
                sb.append(" Used ").append(name).append(": ").
                    append(numberFormat.format(usedMetaspace));
                // Free is committed minus used: committed 80,000,000 and used 75,000,000 give
                // 5,000,000.
                sb.append(" Free ").append(name).append(": ").
                    append(numberFormat.format(commitedMetaspace - usedMetaspace));
                // MemoryUsage.getMax returns -1 when no limit is defined, and that value is
                // formatted as it is.
                sb.append(" Max ").append(name).append(": ").append(numberFormat.format(maxMetaspace));
                return sb;
            }
            
        }
        // This is reached only when no pool name ends in "Metaspace".
        throw new RuntimeException("Metaspace not found");
    }

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getName()
	 */
	public String getName() {
		return GeneralizedLoggerConfigDescriptor.LoggerTaskNames.Metaspace_Info.toString();
	}
	

}
