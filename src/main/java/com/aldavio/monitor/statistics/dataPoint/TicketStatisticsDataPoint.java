/*
 * Samples the sizes of the inbound and outbound ticket stores once a second on a background
 * thread. Each is reported as a current value with its max and min, for the basket, client and
 * strategy server processes. init() creates the two beans and starts the sampler. Each tick
 * updates the shared counters under the instance lock, getStatistics() copies them into the beans,
 * and refresh() opens a new max/min window. stopDatapoint() drops the beans and stops the sampler.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.indigo.sahara.communicator.ZConnection;
import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.StatisticsThreadFactory;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TicketStatisticsDataPoint extends AbstractSystemStatisticsDataPoint {
	
	private final static long REFRESH_PERIOD=1000L;
		
	private final static String NO_OF_INBOUND_KEY=SystemStatisticsConstants.SystemStatistics.NO_OF_INBOUND.getKey();
	
	private final static String NO_OF_OUTBOUND_KEY=SystemStatisticsConstants.SystemStatistics.NO_OF_OUTBOUND.getKey();
	
	private StatisticsDataBean inBoundOrderDataBean;
	
	private StatisticsDataBean outBoundOrderDataBean;
	
	/**
	 * Current sizes and their range since the last refresh(). Sizes are never negative, so the min
	 * fields start at 0 and stay 0 until the first refresh() seeds them.
	 */
	long currentInBoundCount;
	long inBoundCountMax;
	long inBoundCountMin;
	
	long currentOutBoundCount;
	long outBoundCountMax;
	long outBoundCountMin;
	
	ScheduledThreadPoolExecutor executer;

	@Override
	public void init() {
		inBoundOrderDataBean=new StatisticsDataBean(NO_OF_INBOUND_KEY);
		outBoundOrderDataBean=new StatisticsDataBean(NO_OF_OUTBOUND_KEY);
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
	public synchronized Map<String, StatisticsDataBean> getStatistics() {
		// Returns the same two bean instances on every call, overwritten in place.
		Map<String, StatisticsDataBean> ststisticBeans=new HashMap<String, StatisticsDataBean>(2);
		inBoundOrderDataBean.setCurrentSnapshot(currentInBoundCount);
		inBoundOrderDataBean.setCurrentMax(inBoundCountMax);
		inBoundOrderDataBean.setCurrentMin(inBoundCountMin);
		ststisticBeans.put(NO_OF_INBOUND_KEY, inBoundOrderDataBean);
		outBoundOrderDataBean.setCurrentSnapshot(currentOutBoundCount);
		outBoundOrderDataBean.setCurrentMax(outBoundCountMax);
		outBoundOrderDataBean.setCurrentMin(outBoundCountMin);
		ststisticBeans.put(NO_OF_OUTBOUND_KEY, outBoundOrderDataBean);
		return ststisticBeans;
	}
	
	/**
	 * init() calls this; each call creates and starts a new single-thread executor and stores it
	 * in executer.
	 */
	public void constructStatistics(){
		// A single thread keeps ticks from overlapping when updating the counters. refresh() and
		// getStatistics() run on other threads, so they and a tick take the same lock.
		executer = new ScheduledThreadPoolExecutor(1, new StatisticsThreadFactory("TicketStatisticsDataPoint"));
        executer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
            	synchronized(TicketStatisticsDataPoint.this){
            		// The inbound count is the inbound ticket store's size and the outbound count
            		// is the ticket store's size. Each one moves the window's max or min only when
            		// it goes past it.
            		currentInBoundCount=ZConnection.getInboundTicketStore().size();
            		if(currentInBoundCount>inBoundCountMax){
            			inBoundCountMax = currentInBoundCount;
            		}
            		if(currentInBoundCount<inBoundCountMin){
            			inBoundCountMin = currentInBoundCount;
            		}
            		currentOutBoundCount=ZConnection.getTicketStore().size();
            		if(currentOutBoundCount>outBoundCountMax){
            			outBoundCountMax = currentOutBoundCount;
            		}
            		if(currentOutBoundCount<outBoundCountMin){
            			outBoundCountMin = currentOutBoundCount;
            		}
            	}
            }
        }, 0L, REFRESH_PERIOD, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized void refresh() {
		// Seeds max and min from the latest tick: if a window opens at 40 inbound tickets and
		// later samples read 35 and 50, it reports min 35 and max 50.
		inBoundCountMax=inBoundCountMin=currentInBoundCount;
		outBoundCountMax=outBoundCountMin=currentOutBoundCount;
	}

	@Override
	public void stopDatapoint() {
		inBoundOrderDataBean=null;
		outBoundOrderDataBean=null;
		// Stops further ticks. The beans are dropped first, so getStatistics() needs a new init()
		// before it is called again.
		executer.shutdown();
	}
}
