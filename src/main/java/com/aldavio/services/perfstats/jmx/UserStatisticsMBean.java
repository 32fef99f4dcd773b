/*
 * A JMX interface made only of getters, so each figure shows up as a read-only attribute of the
 * bean, named after its getter without the "get", such as CpuUsagePerc for getCpuUsagePerc.
 */
package com.aldavio.services.perfstats.jmx;

/**
 * JMX management interface of the per-user statistics bean: the user's connection, JMS, CPU, memory, order, GC and
 * metaspace figures, all read-only.
 */
public interface UserStatisticsMBean {
    String getUserName();
    String getConnectedIP();
    String getConnectTime();

    /**
     * The JMS figures are Strings, like the connection figures above, while every figure below is
     * a float, int or long.
     */
    String getJMSCount();
    String getJMSCountDelta();
    String getJMSDepth();
    String getJMSDepthDelta();
    String getJMSLastAdd();

    float getCpuUsagePerc();
    float getCpuUsagePercMax();
    float getCpuUsagePercMin();
    float getCpuUsagePercAvg();
    float getSystemCpuUsagePerc();
    float getSystemCpuUsagePercMax();
    float getSystemCpuUsagePercMin();
    float getSystemCpuUsagePercAvg();
    int getNoOfCPU();

    long getMemoryUsage();
    long getMemoryUsageMax();
    long getMemoryUsageMin();
    long getMemoryUsageAvg();
    long getTotalMemory();
    long getFreeMemory();
    long getMaxMemory();

    /**
     * The order figures have a maximum and a minimum but no average, unlike the CPU and memory
     * figures.
     */
    long getInboundOrder();
    long getInboundOrderMax();
    long getInboundOrderMin();
    long getOutboundOrder();
    long getOutboundOrderMax();
    long getOutboundOrderMin();

    long getConcurrentMarkSweepCount();
    long getConcurrentMarkSweepTime();
    long getParNewCount();
    long getParNewTime();

    long getMaxMetaspace();
    long getCommittedMetaspace();
    long getUsedMetaspace();
    long getFreeMetaspace();
}
