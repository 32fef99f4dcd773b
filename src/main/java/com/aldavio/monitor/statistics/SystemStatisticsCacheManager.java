package com.aldavio.monitor.statistics;

import com.indigo.utils.Log;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The <CODE>SystemStatisticsCacheManager</CODE> is to be used for storing
 * statistics data. 
 * 
 * 
 */
public class SystemStatisticsCacheManager {

	/**
	 * The statistics to be cached are stored in this Map.<br>
	 * Key : Name of the statistics<br>
	 * Value: Statistics data bean
	 */
	private final Map<String, StatisticsDataBean> systemStatisticsMap = new ConcurrentHashMap<String, StatisticsDataBean>();

	/**
	 * SystemStatisticsCacheManager is singleton, hence there is only
	 * one instance of SystemStatisticsCacheManager.
	 */
	private static SystemStatisticsCacheManager instance = null;

	/**
	 * Returns the instance of SystemStatisticsCacheManager. If the instance is
	 * not created a new one is returned.
	 * @return SystemStatisticsCacheManager
	 */
	public synchronized static SystemStatisticsCacheManager getInstance() {

		// The synchronized method guards lazy creation, so concurrent first callers all receive
		// the same instance.
		if(instance == null) {
			instance = new SystemStatisticsCacheManager();
		}
		return instance;
	}

	/**
	 * SystemStatisticsCacheManager is a singleton; hence its constructor is
	 * private.
	 */
	private SystemStatisticsCacheManager() {}

	/**
	 * Adds a statistics to the cache.
	 * @param statisticsName The name of the statistics
	 * @param stastisticsDataBean The data bean with the calculated data. 
	 * <b>Note: <CODE>stastisticsDataBean</CODE> should not be null.</b>
	 */
	public void addStatsToCache(String statisticsName, StatisticsDataBean stastisticsDataBean){

		// ConcurrentHashMap rejects null keys and values with a NullPointerException, so both the
		// name and the bean must be non-null. An existing name is overwritten.
		systemStatisticsMap.put(statisticsName, stastisticsDataBean);
	}

	/**
	 * Adds a Map of statistics to the cache. 
	 * @param statisticsMap The map of statistics to be added.
	 */
	public void addStatsToCache(Map<String, StatisticsDataBean> statisticsMap){

		// A null map is ignored. Otherwise every entry replaces any cached bean with the same
		// name, and a null key or value inside the map throws.
		if( statisticsMap == null ) {
			return;
		}
		systemStatisticsMap.putAll(statisticsMap);
	}

	/**
	 * Returns a Map of all the statistics present in the cache.
	 * 
	 * @return Map of all the statistics available in the cache.
	 * @Note The statistics present in the cache are cloned first
	 * and then returned to prevent synchronization of the cache.
	 */
	public Map<String, StatisticsDataBean> getSystemStatistics(){

		//Cloning the cache and then returning the clone
		Map<String, StatisticsDataBean> copyOfSystemStatistics = new HashMap<String, StatisticsDataBean> ();
		// Iteration over the ConcurrentHashMap is weakly consistent: it never throws
		// ConcurrentModificationException, but it may or may not see a concurrent put or clear.
		// Each bean is cloned, so callers can set fields on the copy without changing the cached
		// bean. If clone returns null, the name maps to null.
		for(Entry<String, StatisticsDataBean> entry:systemStatisticsMap.entrySet()) {

			copyOfSystemStatistics.put(entry.getKey(), entry.getValue().clone());
		}
		return copyOfSystemStatistics;
	}

	/**
	 * Returns a Collection of all the StatisticsDataBeans present in the cache.
	 * 
	 * @return StatisticsDataBeans of all the statistics available in the cache.
	 * @Note The statistics present in the cache are cloned first and then returned
	 * to prevent synchronization of the cache.
	 */
	public List<StatisticsDataBean> getStatisticsDataBeans(){

		//Cloning the cache and then returning the clone
		List <StatisticsDataBean> systemStatisticsList = new ArrayList<StatisticsDataBean>();
		// Order follows the map's iteration order, not insertion order. A null clone is added to
		// the list as null.
		for(Entry<String, StatisticsDataBean> entry:systemStatisticsMap.entrySet()) {

			systemStatisticsList.add(entry.getValue().clone());
		}
		return systemStatisticsList;
	}

	/**
	 * Returns a List of all the statistics names present in the cache.
	 * 
	 * @return List of all the statistics Names available in the cache.
	 */
	public List<String> getAllSystemStatistics(){

		// Names are returned without cloning any beans. The list is a snapshot, so later adds or
		// removes do not change it.
		List <String> systemStatisticsNames = new ArrayList<String>();
		for(Entry<String, StatisticsDataBean> entry:systemStatisticsMap.entrySet()) {

			systemStatisticsNames.add(entry.getKey());
		}
		return systemStatisticsNames;
	}

	/**
	 * Returns a Statistics DataBean of the statistics in the cache based on its name.
	 * 
	 * @return Statistics DataBean of the statistics names available in the cache,
	 * or null if the statistics is not registered.
	 * @Note The statistics present in the cache is cloned first and then returned
	 * to prevent synchronization of the cache.
	 */
	public StatisticsDataBean getSystemStatisticDataBean(String statisticsName){

		// A null name throws here, because ConcurrentHashMap does not accept null keys.
		StatisticsDataBean dataBean = systemStatisticsMap.get(statisticsName);
		if(dataBean == null) {

			Log.error("SystemStatisticsCacheManager",
					"getSystemStatisticDataBean",
					"The Statistics is not registered : " + statisticsName);
			return null;
		}
		//Cloning the cache and then returning the clone
		return dataBean.clone();
	}

	/**
	 * Removes the specified statistics from the cache.
	 * @param statisticsName The name of the statistics to be removed.
	 */
	public void removeFromSystemStatistics(String statisticsName){

		// Removing a name that is not cached does nothing.
		systemStatisticsMap.remove(statisticsName);
	}

	/**
	 * Removes all the statistics present in the cache.
	 */
	public void clearSystemStatistics(){

		// The updater calls this after every send, so each cycle starts from an empty cache.
		systemStatisticsMap.clear();
	}
}
