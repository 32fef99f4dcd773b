/*
 * Contract for a statistics data point: set it up, say which process types enable it, read its
 * keyed beans, reset its window on refresh, and stop it.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;

import java.util.List;
import java.util.Map;

public interface ISystemStatisticsDataPoint {
	
	public boolean isPeriodic();
	
	public void init();
	
	public List<AldavioProcess.ProcessCode> enabledForProcesses();
	
	public Map<String, StatisticsDataBean> getStatistics();
	
	public void updateStatisticsOnEvent();
	
	public void refresh();
	
	public void stopDatapoint();

}
