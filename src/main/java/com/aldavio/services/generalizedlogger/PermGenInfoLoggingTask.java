/*
 * Finds the JVM memory pool whose name ends in "Perm Gen" and logs its committed, used, free and
 * maximum sizes in the shared quantity format. getLogData gates on shouldLogData and delegates to
 * getPermGen. When no such pool exists, getPermGen throws and getLogData logs a warning and
 * returns an empty string.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.utils.Log;
import com.indigo.utils.format.NumberFormatFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.text.NumberFormat;

/**
 * The Perm Gen info logging task.
 * This task will log the permanent generation memory pool on the system.
 * @deprecated
 */
@Deprecated
public class PermGenInfoLoggingTask extends AbstractLoggerTask {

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
            // On an exception sb keeps the original empty buffer, since getPermGen appends only
            // after finding a matching pool.
            sb = getPermGen(sb, numberFormat);
        } catch (Exception e) {
            Log.warning(getClass().getName(), "logPermGenInfo", e.getMessage());
        }
        return sb.toString();
	}	
    
    private StringBuffer getPermGen(StringBuffer sb, NumberFormat numberFormat) {
        for (MemoryPoolMXBean mx : ManagementFactory.getMemoryPoolMXBeans()) {
            // Only the first pool whose name ends in "Perm Gen" is reported, because the loop
            // returns right after appending.
            if (mx.getName().endsWith("Perm Gen")) {
                String name = mx.getName();
                MemoryUsage mu = mx.getUsage();
                long usedPermGen = mu.getUsed();
                long maxPermGen = mu.getMax();
                long commitedPermGen = mu.getCommitted();
                sb.append(" Commited ").append(name).append(": ").append(numberFormat.format(commitedPermGen));
                sb.append(" Used ").append(name).append(": ").append(numberFormat.format(usedPermGen));
                // Free is committed minus used: for example, 64,000,000 committed and 60,000,000
                // used log 4,000,000 free.
                sb.append(" Free ").append(name).append(": ").append(numberFormat.format(commitedPermGen - usedPermGen));
                sb.append(" Max ").append(name).append(": ").append(numberFormat.format(maxPermGen));
                return sb;
            }
            
        }
        // This is reached only when no pool name ends in "Perm Gen".
        throw new RuntimeException("Perm gen not found");
    }

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getName()
	 */
	public String getName() {
		return null;
	}
	

}
