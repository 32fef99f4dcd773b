/*
 * Serves one user's statistics as JMX attributes; isSingleton returns false, so the factory
 * creates and registers one instance per user. Every getter except getUserName first calls
 * updateLocalCache. Once exceededRefreshInterval allows, that call reloads three cached sources:
 * the user's system statistics map, the user's JMS figures taken from the bsUser statistics, and
 * the shared UserMetrics. The getters read only these cached fields, returning 0 for a missing
 * numeric bean and an empty string for a missing JMS value. IP and connect time come from
 * UserMetrics by user name.
 */
package com.aldavio.services.perfstats.jmx;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants.SystemStatistics;
import com.aldavio.monitor.statistics.dataSource.ISystemStatisticsDataSource;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.aldavio.tools.support.userMetrics.UserMetricsConstants.UserMetricsColumns;
import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Get Client Specific JMS statistics
 * 
 * 
 */
public class UserStatistics extends AbstractAldavioMBean implements UserStatisticsMBean {
	/**
	 * Keys into the per-user allSystemStatistics map, one per group of getters.
	 */
	private static final String CPU_USAGE_KEY = SystemStatistics.CPU_USAGE.getKey();
	private static final String SYS_CPU_USAGE_KEY = SystemStatistics.SYS_CPU_USAGE.getKey();
	private static final String NO_OF_CPU_KEY = SystemStatistics.NO_OF_CPU.getKey();
	private static final String MEMORY_USAGE_KEY = SystemStatistics.MEMORY_USAGE.getKey();
	private static final String TOTAL_MEMORY_KEY = SystemStatistics.TOTAL_MEMORY.getKey();
	private static final String FREE_MEMORY_KEY = SystemStatistics.FREE_MEMORY.getKey();
	private static final String MAX_MEMORY_KEY = SystemStatistics.MAX_MEMORY.getKey();
	private static final String NO_OF_INBOUND_KEY = SystemStatistics.NO_OF_INBOUND.getKey();
	private static final String NO_OF_OUTBOUND_KEY = SystemStatistics.NO_OF_OUTBOUND.getKey();

	/**
	 * Looked up in the bsUser statistics, not the user's own; the JMS column names below key the
	 * per-user map inside that bean's snapshot.
	 */
	private static final String JMS_STATISTICS_KEY = SystemStatistics.JMS_STATISTICS.getKey();
	private static final String JMS_COUNT_KEY = UserMetricsColumns.JMS_COUNT.getColumnName();
	private static final String JMS_DEPTH_KEY = UserMetricsColumns.JMS_DEPTH.getColumnName();
	private static final String JMS_DELTA_KEY = UserMetricsColumns.JMS_DELTA.getColumnName();
	private static final String JMS_DEPTH_DELTA_KEY = UserMetricsColumns.JMS_DEPTH_DELTA.getColumnName();
	private static final String JMS_LAST_ADD_KEY = UserMetricsColumns.JMS_LAST_ADD.getColumnName();

	/**
	 * Column names passed with userName to userMetrics.getValue.
	 */
	private static final String IP_KEY = UserMetricsColumns.IP_ADDRESS.getColumnName();
	private static final String CONNECTED_TIME_KEY = UserMetricsColumns.CONNECTED_TIME.getColumnName();

	/**
	 * Each GC key's bean snapshot holds count and time for one collector, read by getGCStats.
	 */
	private static final String CMS_GC_KEY = SystemStatistics.CMS_GC.getKey();
	private static final String PARNEW_GC_KEY = SystemStatistics.PARNEW_GC.getKey();

	private static final String MAX_METASPCE_KEY = SystemStatistics.MAX_METASPCE.getKey();
	private static final String TOTAL_METASPCE_KEY = SystemStatistics.TOTAL_METASPCE.getKey();
	private static final String USED_METASPCE_KEY = SystemStatistics.USED_METASPCE.getKey();
	private static final String FREE_METASPCE_KEY = SystemStatistics.FREE_METASPCE.getKey();

	/**
	 * Start empty, so getters return 0 or an empty string until a refresh replaces them.
	 */
	private Map<String, StatisticsDataBean> allSystemStatistics = new HashMap<String, StatisticsDataBean>();
	private Map<String, Serializable> jmsStatistics = new HashMap<String, Serializable>();

	/**
	 * Null until the first refresh runs, then replaced on every refresh.
	 */
	private UserMetrics userMetrics;

	private final String EMPTY_STRING = "";

	/**
	 * @see com.aldavio.services.perfstats.jmx.AbstractAldavioMBean#isSingleton()
	 */
	@Override
	public boolean isSingleton() {
		// False makes the factory skip this class at startup and create one instance per user in
		// registerUserMBean.
		return false;
	}

	/**
	 * Fetched once when the instance is created and reused by every refresh.
	 */
	private ISystemStatisticsDataSource statisticsDataSource = SystemStatisticsDataSource.getStatisticsDataSource();

	/**
	 * Read from system property BS_User once per instance; that user's statistics carry the JMS
	 * figures of all users, keyed by user name.
	 */
	private final String bsUser = System.getProperty("BS_User");

	/**
	 * 
	 * Refresh the local copies of the statistics once the refresh interval has passed
	 */
	private void updateLocalCache() {
		// Between refreshes every getter serves the values fetched last time.
		if (exceededRefreshInterval()) {
			// A user with no statistics yet gets an empty map, so the getters report 0.
			Map<String, StatisticsDataBean> statistics = statisticsDataSource.getStatisticsData(userName);
			allSystemStatistics = statistics == null ? new HashMap<String, StatisticsDataBean>() : statistics;
			StatisticsDataBean statisticsBean = null;
			// The JMS bean snapshot maps each user name to a column-to-value map. For example,
			// {alice={<JMS_COUNT column>=12}} makes getJMSCount return 12 for alice.
			Map<String, StatisticsDataBean> map = statisticsDataSource.getStatisticsData(bsUser);
			if (map != null) {
				statisticsBean = map.get(JMS_STATISTICS_KEY);
			}
			// Without a JMS bean for bsUser, jmsStatistics keeps the figures from the previous
			// refresh.
			if (statisticsBean != null) {
				@SuppressWarnings("unchecked")
				Map<String, Map<String, Serializable>> jmsData = (Map<String, Map<String, Serializable>>) statisticsBean
						.getCurrentSnapshot();
				// A missing snapshot or a user absent from it gives an empty map, so every JMS
				// getter returns an empty string.
				jmsStatistics = jmsData == null || jmsData.get(userName) == null ? new HashMap<String, Serializable>() : jmsData.get(userName);
			}

			// One metrics source for all users; getters pick this user's row with
			// getValue(userName, column).
			userMetrics = UserMetricsSource.getUserMetricsSource().getUserMetrics();
		}

	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String getConnectedIP() {
		updateLocalCache();
		// Reads this user's IP column as of the last refresh.
		return userMetrics.getValue(userName, IP_KEY).toString();
	}

	@Override
	public String getConnectTime() {
		updateLocalCache();
		return userMetrics.getValue(userName, CONNECTED_TIME_KEY).toString();
	}

	@Override
	public String getJMSCount() {
		updateLocalCache();
		// A missing column yields EMPTY_STRING rather than null; any other value is rendered with
		// toString.
		Serializable jmsStatistic = jmsStatistics.get(JMS_COUNT_KEY);
		return jmsStatistic == null ? EMPTY_STRING : jmsStatistic.toString();
	}

	@Override
	public String getJMSCountDelta() {
		updateLocalCache();
		Serializable jmsStatistic = jmsStatistics.get(JMS_DELTA_KEY);
		return jmsStatistic == null ? EMPTY_STRING : jmsStatistic.toString();
	}

	@Override
	public String getJMSDepth() {
		updateLocalCache();
		Serializable jmsStatistic = jmsStatistics.get(JMS_DEPTH_KEY);
		return jmsStatistic == null ? EMPTY_STRING : jmsStatistic.toString();
	}

	@Override
	public String getJMSDepthDelta() {
		updateLocalCache();
		Serializable jmsStatistic = jmsStatistics.get(JMS_DEPTH_DELTA_KEY);
		return jmsStatistic == null ? EMPTY_STRING : jmsStatistic.toString();
	}

	@Override
	public String getJMSLastAdd() {
		updateLocalCache();
		Serializable jmsStatistic = jmsStatistics.get(JMS_LAST_ADD_KEY);
		return jmsStatistic == null ? EMPTY_STRING : jmsStatistic.toString();
	}

	@Override
	public float getCpuUsagePerc() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(CPU_USAGE_KEY);
		// A missing bean gives 0; otherwise the cast needs the source to hold CPU figures as
		// Float, and another boxed type throws ClassCastException. Max, Min and Avg read the
		// matching bean fields the same way.
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public float getCpuUsagePercMax() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentMax();
	}

	@Override
	public float getCpuUsagePercMin() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentMin();
	}

	@Override
	public float getCpuUsagePercAvg() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentAvg();
	}

	@Override
	public float getSystemCpuUsagePerc() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(SYS_CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public float getSystemCpuUsagePercMax() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(SYS_CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentMax();
	}

	@Override
	public float getSystemCpuUsagePercMin() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(SYS_CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentMin();
	}

	@Override
	public float getSystemCpuUsagePercAvg() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(SYS_CPU_USAGE_KEY);
		return statisticsBean == null ? 0 : (Float) statisticsBean.getCurrentAvg();
	}

	@Override
	public int getNoOfCPU() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_CPU_KEY);
		// The CPU count must be stored as Integer, unlike the Long figures used by the memory,
		// order and metaspace getters.
		return statisticsBean == null ? 0 : (Integer) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getMemoryUsage() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MEMORY_USAGE_KEY);
		// Memory figures are cast to Long; a missing bean gives 0.
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getMemoryUsageMax() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MEMORY_USAGE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMax();
	}

	@Override
	public long getMemoryUsageMin() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MEMORY_USAGE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMin();
	}

	@Override
	public long getMemoryUsageAvg() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MEMORY_USAGE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentAvg();
	}

	@Override
	public long getTotalMemory() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(TOTAL_MEMORY_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getFreeMemory() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(FREE_MEMORY_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getMaxMemory() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MAX_MEMORY_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getInboundOrder() {
		updateLocalCache();
		// Inbound and outbound order getters read their own beans, each offering current, Max and
		// Min but no average.
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_INBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getInboundOrderMax() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_INBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMax();
	}

	@Override
	public long getInboundOrderMin() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_INBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMin();
	}

	@Override
	public long getOutboundOrder() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getOutboundOrderMax() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMax();
	}

	@Override
	public long getOutboundOrderMin() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentMin();
	}

	@Override
	public long getConcurrentMarkSweepCount() {
		// GC getters read one collector's snapshot through getGCStats; the constant picks count or
		// time.
		return getGCStats(CMS_GC_KEY, SystemStatisticsConstants.GC_COLL_COUNT);
	}

	@Override
	public long getConcurrentMarkSweepTime() {
		return getGCStats(CMS_GC_KEY, SystemStatisticsConstants.GC_COLL_TIME);
	}

	@Override
	public long getParNewCount() {
		return getGCStats(PARNEW_GC_KEY, SystemStatisticsConstants.GC_COLL_COUNT);
	}

	@Override
	public long getParNewTime() {
		return getGCStats(PARNEW_GC_KEY, SystemStatisticsConstants.GC_COLL_TIME);
	}

	@Override
	public long getMaxMetaspace() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(MAX_METASPCE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getCommittedMetaspace() {
		updateLocalCache();
		// Committed metaspace is read from the TOTAL_METASPCE_KEY bean.
		StatisticsDataBean statisticsBean = allSystemStatistics.get(TOTAL_METASPCE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getUsedMetaspace() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(USED_METASPCE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}

	@Override
	public long getFreeMetaspace() {
		updateLocalCache();
		StatisticsDataBean statisticsBean = allSystemStatistics.get(FREE_METASPCE_KEY);
		return statisticsBean == null ? 0 : (Long) statisticsBean.getCurrentSnapshot();
	}
	
	/**
	 * Refreshes, then reads the collector's snapshot as a map from attribute name to Long. For
	 * example, {GC_COLL_COUNT=42, GC_COLL_TIME=1300} asked for GC_COLL_COUNT gives 42. A missing
	 * bean or a null snapshot gives 0.
	 */
	private long getGCStats(String gcType, String attribute) {
		updateLocalCache();
		long returnVal = 0L;
		StatisticsDataBean statisticsBean = allSystemStatistics.get(gcType);
		if (statisticsBean != null) {
			Object snapShot = statisticsBean.getCurrentSnapshot();
			if (snapShot != null) {
				@SuppressWarnings("unchecked")
				Map<String, Long> gcData = (Map<String, Long>) snapShot;
				returnVal = gcData.get(attribute);
			}			
		}
		return returnVal;
	}

}
