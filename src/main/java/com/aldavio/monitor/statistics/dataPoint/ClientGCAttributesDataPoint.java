/*
 * Reports, on demand, how many collections and how much collection time the JVM's CMS and ParNew
 * garbage collectors have built up, for client and strategy server processes. init must build the
 * two beans before getStatistics runs. getStatistics walks every platform collector bean, matches
 * each by name against the two keys and stores a count and time map as that bean's snapshot; the
 * same two beans are then returned.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientGCAttributesDataPoint extends
		AbstractSystemStatisticsDataPoint {

	private static final String CMS_GC_KEY = SystemStatisticsConstants.SystemStatistics.CMS_GC.getKey();
	private static final String PARNEW_GC_KEY = SystemStatisticsConstants.SystemStatistics.PARNEW_GC.getKey();
	private StatisticsDataBean cmsGCDataBean;
	private StatisticsDataBean parNewGCDataBean;

	@Override
	public List<AldavioProcess.ProcessCode> enabledForProcesses() {
		List<AldavioProcess.ProcessCode> processList = new ArrayList<AldavioProcess.ProcessCode>();
		processList.add(AldavioProcess.ProcessCode.CLIENT);
		processList.add(AldavioProcess.ProcessCode.STRATEGY_SERVER);
		return processList;
	}

	@Override
	public void init() {
		cmsGCDataBean = new StatisticsDataBean(CMS_GC_KEY);
		parNewGCDataBean = new StatisticsDataBean(PARNEW_GC_KEY);
	}

	@Override
	public Map<String, StatisticsDataBean> getStatistics() {
		Map<String, StatisticsDataBean> ststisticBeans = new HashMap<String, StatisticsDataBean>(2);
		getGCStats();
		ststisticBeans.put(CMS_GC_KEY, cmsGCDataBean);
		ststisticBeans.put(PARNEW_GC_KEY, parNewGCDataBean);
		return ststisticBeans;
	}

	@Override
	public void stopDatapoint() {
		cmsGCDataBean = null;
		parNewGCDataBean = null;
	}

	/**
	 * The figures are totals since the JVM started, not per window. When no collector name matches
	 * a key, that bean keeps its previous snapshot, or has none.
	 */
	private void getGCStats() {
		for (GarbageCollectorMXBean gc : ManagementFactory
				.getGarbageCollectorMXBeans()) {
			String name = gc.getName();
			long count = gc.getCollectionCount();
			long time = gc.getCollectionTime();
			Map<String, Long> gcData = new HashMap<String, Long>(2);
			gcData.put(SystemStatisticsConstants.GC_COLL_COUNT, count);
			gcData.put(SystemStatisticsConstants.GC_COLL_TIME, time);
			// The CMS key must match the collector name exactly, while the ParNew comparison
			// ignores case.
			if (CMS_GC_KEY.equals(name)) {
				cmsGCDataBean.setCurrentSnapshot(gcData);
			} else if (PARNEW_GC_KEY.equalsIgnoreCase(name)) {
				parNewGCDataBean.setCurrentSnapshot(gcData);
			}
		}
	}

}
