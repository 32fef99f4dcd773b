/*
 * Samples JVM heap use once a second on a background thread and reports it, with heap total, free
 * and max and metaspace figures, for the basket, client and strategy server processes. init()
 * creates the beans and starts the sampler. The sampler tracks current, max, min and running
 * average of used heap in fields it shares with refresh() under the instance lock. getStatistics()
 * copies those fields into the beans and reads max heap and metaspace at call time, while
 * refresh() opens a new max/min/average window from the latest sample. stopDatapoint() shuts the
 * sampler down.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.StatisticsThreadFactory;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JVMMemoryDataPoint extends AbstractSystemStatisticsDataPoint {
	
	/**
	 * Each tick checks this first; when it is false the tick shuts the executor down instead of
	 * sampling.
	 */
	private volatile boolean running=true;
	
	private final static long REFRESH_PERIOD=1000L;
	
	private final static String MEMORY_USAGE_KEY=SystemStatisticsConstants.SystemStatistics.MEMORY_USAGE.getKey();
	private final static String TOTAL_MEMORY_KEY=SystemStatisticsConstants.SystemStatistics.TOTAL_MEMORY.getKey();
	private final static String FREE_MEMORY_KEY=SystemStatisticsConstants.SystemStatistics.FREE_MEMORY.getKey();
	private final static String MAX_MEMORY_KEY=SystemStatisticsConstants.SystemStatistics.MAX_MEMORY.getKey();
	
	private final static String MAX_METASPCE_KEY=SystemStatisticsConstants.SystemStatistics.MAX_METASPCE.getKey();
	private final static String TOTAL_METASPCE_KEY=SystemStatisticsConstants.SystemStatistics.TOTAL_METASPCE.getKey();
	private final static String USED_METASPCE_KEY=SystemStatisticsConstants.SystemStatistics.USED_METASPCE.getKey();
	private final static String FREE_METASPCE_KEY=SystemStatisticsConstants.SystemStatistics.FREE_METASPCE.getKey();
	
	private StatisticsDataBean memoryUsageDataBean;
	
	private StatisticsDataBean totalMemoryDataBean;
	
	private StatisticsDataBean freeMemoryDataBean;
	
	private StatisticsDataBean maxMemoryDataBean;
	
	private StatisticsDataBean  maxMetaspaceBean;
	private StatisticsDataBean  committedMetaspaceBean;
	private StatisticsDataBean	usedMetaspaceBean;
	private StatisticsDataBean  freeMetaspaceBean;
	
	/**
	 * The sampler tick writes these fields. memoryUsageMax and memoryUsageMin span the window
	 * since the last refresh(). Longs start at 0 and usage is never below 0, so memoryUsageMin
	 * stays 0 until a refresh() seeds it from a sample.
	 */
	long currentMemoryUsage;
	long memoryUsageMax;
	long memoryUsageMin;
	long memoryUsageAvg;
	
	long totalMemory;
	long freeMemory;
	
	/**
	 * Sum and tick count behind the running average; refresh() clears both.
	 */
	private long memUsageSum;
	private int memTickerCount;

	ScheduledThreadPoolExecutor executor;
	
	
	@Override
	public void init() {
		memoryUsageDataBean=new StatisticsDataBean(MEMORY_USAGE_KEY);
		totalMemoryDataBean=new StatisticsDataBean(TOTAL_MEMORY_KEY);
		freeMemoryDataBean=new StatisticsDataBean(FREE_MEMORY_KEY);
		maxMemoryDataBean=new StatisticsDataBean(MAX_MEMORY_KEY);
		
		// meta space data bean
		maxMetaspaceBean = new StatisticsDataBean(MAX_METASPCE_KEY);
		committedMetaspaceBean = new StatisticsDataBean(TOTAL_METASPCE_KEY);
		usedMetaspaceBean=new StatisticsDataBean(USED_METASPCE_KEY);
		freeMetaspaceBean=new StatisticsDataBean(FREE_METASPCE_KEY);
		// Scheduling uses zero initial delay, so the first sample is taken right after the beans
		// above exist.
		constructStatistics();
		

	}

	@Override
	public List<AldavioProcess.ProcessCode> enabledForProcesses() {
		List<AldavioProcess.ProcessCode> processes=new ArrayList<AldavioProcess.ProcessCode>();
		processes.add(AldavioProcess.ProcessCode.BASKET_SERVER);
		processes.add(AldavioProcess.ProcessCode.CLIENT);
		processes.add(AldavioProcess.ProcessCode.STRATEGY_SERVER);
		return processes;
	}

	@Override
	public Map<String, StatisticsDataBean> getStatistics() {
		// Max heap and metaspace are read at call time, while the other heap values come from the
		// most recent tick and may be up to one period old.
		Map<String, StatisticsDataBean> ststisticBeans=new HashMap<String, StatisticsDataBean>(4);
		memoryUsageDataBean.setCurrentSnapshot(currentMemoryUsage);
		memoryUsageDataBean.setCurrentMax(memoryUsageMax);
		memoryUsageDataBean.setCurrentMin(memoryUsageMin);
		memoryUsageDataBean.setCurrentAvg(memoryUsageAvg);
		
		totalMemoryDataBean.setCurrentSnapshot(totalMemory);
		freeMemoryDataBean.setCurrentSnapshot(freeMemory);
		
		maxMemoryDataBean.setCurrentSnapshot(Runtime.getRuntime().maxMemory());
		getMetaspaceInfo();
		
		ststisticBeans.put(MEMORY_USAGE_KEY, memoryUsageDataBean);
		ststisticBeans.put(TOTAL_MEMORY_KEY, totalMemoryDataBean);
		ststisticBeans.put(FREE_MEMORY_KEY, freeMemoryDataBean);
		ststisticBeans.put(MAX_MEMORY_KEY, maxMemoryDataBean);
		ststisticBeans.put(MAX_METASPCE_KEY, maxMetaspaceBean);
		ststisticBeans.put(TOTAL_METASPCE_KEY, committedMetaspaceBean);
		ststisticBeans.put(USED_METASPCE_KEY, usedMetaspaceBean);
		ststisticBeans.put(FREE_METASPCE_KEY, freeMetaspaceBean);
		return ststisticBeans;
	}

	@Override
	public synchronized void refresh() {
		// Max and min are reset to the last sample rather than to 0, so the next ticks widen the
		// range from a real value: with a last sample of 200 MB, a new tick of 180 MB gives min
		// 180 and max 200.
		memUsageSum=0L;
    	memTickerCount=0;
    	memoryUsageMax=memoryUsageMin=currentMemoryUsage;
	}

	@Override
	public void stopDatapoint() {
		memoryUsageDataBean=null;
		totalMemoryDataBean=null;
		freeMemoryDataBean=null;
		maxMemoryDataBean=null;
		// After shutdown no further periodic ticks start, though a tick already running finishes.
		executor.shutdown();
	}
	
	private void constructStatistics(){
		
		 // One thread means ticks never overlap. refresh() runs on the caller's thread, so a tick
		 // and refresh() take the same lock.
		 executor = new ScheduledThreadPoolExecutor(1, new StatisticsThreadFactory("JVMMemoryDataPoint"));
		 executor.scheduleAtFixedRate(new Runnable() {
		        @Override
		        public void run() {
		        	if(!running){
		        		executor.shutdown();
		        		return;
		        	}
		        	synchronized(JVMMemoryDataPoint.this){
		        		// Used heap is total minus free: total 512 MB and free 200 MB give 312 MB.
		        		totalMemory=Runtime.getRuntime().totalMemory();
		        		freeMemory=Runtime.getRuntime().freeMemory();
		        		currentMemoryUsage=totalMemory-freeMemory;
		        		if(currentMemoryUsage>memoryUsageMax){
		        			memoryUsageMax = currentMemoryUsage;
		        		}
		        		if(currentMemoryUsage<memoryUsageMin){
		        			memoryUsageMin = currentMemoryUsage;
		        		}
		        		memUsageSum+=currentMemoryUsage;
		        		memTickerCount++;
		        		// The count is incremented first, and refresh() cannot reset it in between, so
		        		// this never divides by zero. The division is integer, so it truncates: a sum
		        		// of 1000 over 3 ticks gives 333.
		        		memoryUsageAvg=memUsageSum/memTickerCount;
		        	}
		        }
		    }, 0L, REFRESH_PERIOD, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Scans every memory pool and takes the figures of any pool whose name ends with "Metaspace".
	 * If several pools match, the last one wins; if none match, the beans keep their earlier
	 * values.
	 */
	private void getMetaspaceInfo() {
		List<MemoryPoolMXBean> memoryPoolMXBeans=ManagementFactory.getMemoryPoolMXBeans();
		for(MemoryPoolMXBean mx : memoryPoolMXBeans) {
			if(mx.getName().endsWith("Metaspace")) {
				MemoryUsage mu=mx.getUsage();	
				
				long usedMetaspace=mu.getUsed();
				// MemoryUsage reports -1 for max when no limit is defined, and that value is
				// passed through unchanged.
				long maxMetaspace=mu.getMax();
				long commitedMetaspace=mu.getCommitted();
				// Free here means committed but unused: 64 MB committed and 60 MB used give 4 MB.
				long freeMetaspace=commitedMetaspace-usedMetaspace;
				
				maxMetaspaceBean.setCurrentSnapshot(maxMetaspace);
				committedMetaspaceBean.setCurrentSnapshot(commitedMetaspace);
				usedMetaspaceBean.setCurrentSnapshot(usedMetaspace);
				freeMetaspaceBean.setCurrentSnapshot(freeMetaspace);
			}
		}
	}

	

	

}
