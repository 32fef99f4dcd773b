/*
 * Reports the process's CPU share since the previous report, with the processor count and
 * system-wide load, as one line. The bean and both baselines are static, so all instances share
 * them. Each constructor resets the baselines, and each getLogData call moves them forward, so a
 * report covers the time since the previous call.
 */
package com.aldavio.services.generalizedlogger;

import com.sun.management.OperatingSystemMXBean;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;

public class CPULoggingTask extends AbstractLoggerTask
{
    private static OperatingSystemMXBean operatingSystemMXBean;
    private static long lastProcessCPUTime;
    private static long lastSystemTime;

    public CPULoggingTask()
    {
        init();
    }

    public void init()
    {
        initFetchingCPUVariables();
    }

    private void initFetchingCPUVariables()
    {
        // The cast needs the com.sun extension of the bean; if the platform bean is another type,
        // nothing is set here, and with no bean getLogData returns an empty string.
        if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean)
        {
            operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
            lastProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();
            lastSystemTime = System.nanoTime();
        }
    }

    @Override
    public String getLogData()
    {
        StringBuffer sb = new StringBuffer();

        if (shouldLogData() && operatingSystemMXBean != null) // Only compute the CPU details if this task should be performed
        {
            long currentSystemTime = System.nanoTime();
            int noOfCPUs = Runtime.getRuntime().availableProcessors();
            long currentProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();
            // CPU nanoseconds used over wall nanoseconds elapsed, spread over all processors: 3e9
            // ns of CPU in 10e9 ns on 4 CPUs gives 3 / 10 * 100 / 4 = 7.50 %.
            Double cpuperc = (double) (currentProcessCPUTime - lastProcessCPUTime) / (currentSystemTime - lastSystemTime) * 100.0 / noOfCPUs;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String cpuPerc = decimalFormat.format(cpuperc) + " %";
            lastProcessCPUTime = currentProcessCPUTime;
            lastSystemTime = currentSystemTime;

            // getSystemCpuLoad gives a fraction of 1, so it is scaled to a percentage like the
            // process figure.
            String sysCPUPerc = decimalFormat.format(operatingSystemMXBean.getSystemCpuLoad() * 100.0) + " %";

            sb.append(" Number of CPUs: " + noOfCPUs);
            sb.append(" CPU%: ").append(cpuPerc);
            sb.append(" System CPU%: ").append(sysCPUPerc);
            return sb.toString();
        }
        return sb.toString();
    }

    @Override
    public String getName()
    {
        return GeneralizedLoggerConfigDescriptor.LoggerTaskNames.CPU_Info.toString();
    }
}
