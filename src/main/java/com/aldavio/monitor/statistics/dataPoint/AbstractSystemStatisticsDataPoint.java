/*
 * Base for statistics data points: it defaults to periodic, makes init, refresh and stopDatapoint
 * do nothing, and enables a point for the basket server and client processes. Its event hook
 * pushes current statistics into the shared cache and resets the cycle only for subclasses that
 * report themselves non-periodic.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.SystemStatisticsCacheManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSystemStatisticsDataPoint implements
		ISystemStatisticsDataPoint {

	@Override
	public boolean isPeriodic() {
		return true;
	}

	public boolean isNonPeriodic() {
		return !isPeriodic();
	}

	@Override
	public void init() {

	}

	@Override
	public List<AldavioProcess.ProcessCode> enabledForProcesses() {
		List<AldavioProcess.ProcessCode> processList = new ArrayList<AldavioProcess.ProcessCode>();
		processList.add(AldavioProcess.ProcessCode.BASKET_SERVER);
		processList.add(AldavioProcess.ProcessCode.CLIENT);
		return processList;
	}

	@Override
	public void updateStatisticsOnEvent() {
		if (isNonPeriodic()) {
			// Add statistics to cache
			SystemStatisticsCacheManager.getInstance().addStatsToCache(getStatistics());
			// Refresh statistic cycle
			refresh();
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void stopDatapoint() {
	}

}
