package com.aldavio.monitor.statistics;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.aldavio.monitor.statistics.dataPoint.ISystemStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every REFRESH_INTERVAL ms (60000, once a minute), this polls the periodic data points. It then
 * sends the cache to the data source under the logged-in user and clears the cache.
 */
public class SystemStatisticsUpdater {

	/**
	 * SystemStatisticsUpdater is singleton, hence there is only one instance of 
	 * SystemStatisticsUpdater.
	 */
	private static SystemStatisticsUpdater instance = null;

	/**
	 * Class Name of this class
	 */
	private final String CLASS_NAME = SystemStatisticsUpdater.class.getName();

	/**
	 * User name of the Logged in User. SystemStatisticsMonitor is started
	 * per user.
	 */
	private final String userName = ZConnection.getInstance().getUserProfile().getUserId();

	/**
	 * The refresh interval of the SystemStatisticsUpdater listener in milliseconds.
	 */
	private static long REFRESH_INTERVAL = 60000;

	/**
	 * Instance of {@link SystemStatisticsCacheManager}
	 */
	private SystemStatisticsCacheManager cacheManager = SystemStatisticsCacheManager.getInstance();

	/**
	 * The Map holding the instances of the DataPoints currently registered in
	 * the system.
	 */
	private Map<String, ISystemStatisticsDataPoint> dataPointMap = null;

	/**
	 * The executor sendStatistics started; stop() shuts it down.
	 */
	private ScheduledThreadPoolExecutor timer = null;

	/**
	 * Returns the instance of SystemStatisticsUpdater. If the instance is not created 
	 * a new one is returned. 
	 * 
	 * @return SystemStatisticsUpdater
	 */
	public synchronized static SystemStatisticsUpdater getInstance(){

		if(instance == null) {
			instance = new SystemStatisticsUpdater();
		}
		return instance;
	}

	/**
	 * SystemStatisticsUpdater is a singleton; hence its constructor is private.
	 */
	private SystemStatisticsUpdater() {}

	/**
	 * Starts a ScheduledThreadPoolExecutor which periodically collects the statistics
	 * of the DataPoints, sends them to the server and clears the {@link SystemStatisticsCacheManager}.
	 */
	public void sendStatistics(Map<String, ISystemStatisticsDataPoint> map) {
		dataPointMap = map;

		Log.info(CLASS_NAME, "sendStatistics", "Started updating Cache");

		//Timer thread for clearing the cache after ever iteration.
		timer = new ScheduledThreadPoolExecutor(1,
				new StatisticsThreadFactory("ReportLogger_Timer"));

		// The order matters: collect, send, then clear and refresh. Clearing before the send would
		// send an empty map.
		final Runnable monitoring = new Runnable() {

			@Override
			public void run() {

				for(Entry<String, ISystemStatisticsDataPoint> entry:dataPointMap.entrySet()) {

					ISystemStatisticsDataPoint dataPoint = entry.getValue();

					// Only periodic data points are polled. One that throws is logged, and the
					// rest are still polled.
					if(dataPoint.isPeriodic()) {
						try {
							//Getting the statistics from the DataPoint
							cacheManager.addStatsToCache(dataPoint.getStatistics());
						} catch(Exception e) {
							Log.error(CLASS_NAME, "sendStatistics", "Cannot update Cache with data from DataPoint : " + entry.getKey(), e);
						}
					}
				}

				//Call to update the statistics of the cache.
				try {
					// getSystemStatistics returns clones, so the sender works on copies. A failure
					// is logged with its exception, and refresh still runs, so that cycle's data is
					// dropped.
					SystemStatisticsDataSource.getStatisticsDataSource().update(userName, cacheManager.getSystemStatistics());
				} catch(Exception e) {
					Log.error(CLASS_NAME, "sendStatistics", "Failed to send Stastistcs Data to server.", e);

				}
				//Calling Refresh after every update
				refresh();
			}
		};
		// The first run starts at once (delay 0), then repeats every 60000 ms on one thread, so
		// runs never overlap. An exception escaping run() would stop all later runs, so a data
		// point that throws from refresh() is logged like one that throws from getStatistics().
		timer.scheduleAtFixedRate(monitoring, 0, SystemStatisticsUpdater.REFRESH_INTERVAL, TimeUnit.MILLISECONDS);

	}

	/**
	 * Clears the cache and refreshes the periodic DataPoints.
	 */
	private void refresh() {

		//Clearing the contents of the cache
		cacheManager.clearSystemStatistics();

		// The cache was just cleared, so refreshed data points fill the next cycle from empty.
		for(Entry<String, ISystemStatisticsDataPoint> entry:dataPointMap.entrySet()) {

			ISystemStatisticsDataPoint dataPoint = entry.getValue();

			//periodic dataPoint can insert a Stastistics Data in the cache
			if(dataPoint.isPeriodic()) {

				//Call to refresh the DataPoint
				try {
					dataPoint.refresh();
				} catch(Exception e) {
					Log.error(CLASS_NAME, "refresh", "Cannot refresh DataPoint : " + entry.getKey(), e);
				}
			}
		}
	}

	/**
	 * Stops the periodic collection started by sendStatistics.
	 */
	public void stop() {
		if(timer != null) {
			timer.shutdown();
		}
	}
}
