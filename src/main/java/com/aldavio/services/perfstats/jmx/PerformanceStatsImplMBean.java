/*
 * Declares read-only JMX attributes: under the standard MBean naming rule each getter, such as
 * getBasketCount, becomes an attribute named BasketCount, and with no setters none is writable.
 */
package com.aldavio.services.perfstats.jmx;

public interface PerformanceStatsImplMBean {
	int getBasketCount();

	int getIOICount();

	int getQuoteCount();

	int getPositionCount();

	int getSymbolInAllBasketCount();

	int getInboxOrdersCount();

	long getInboundOpenOrders();

	long getInboundClosedOrders();

	long getInboundNumofMsginMemory();

	long getInboundFillInfo();

	long getOutboundOpenOrders();

	long getOutboundClosedOrders();

	long getOutboundNumofMsginMemory();

	long getOutboundFillInfo();

	/**
	 * CPU usage, like memory usage, has a current value plus Max, Min and Avg variants, while
	 * inbound and outbound orders have only Max and Min.
	 */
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

	long getInboundOrder();

	long getInboundOrderMax();

	long getInboundOrderMin();

	long getOutboundOrder();

	long getOutboundOrderMax();

	long getOutboundOrderMin();

	long getMaxMetaspace();

	long getCommittedMetaspace();

	long getUsedMetaspace();

	long getFreeMetaspace();
}
