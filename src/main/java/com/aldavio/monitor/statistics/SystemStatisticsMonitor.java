package com.aldavio.monitor.statistics;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.dataPoint.ISystemStatisticsDataPoint;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.aldavio.utils.ClassInfo;
import com.aldavio.utils.IsAssignableFromUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * It is the tool to get all the  Statistics about the JVM like Basket Count, IOI Count, Symbol Count, In bound Order Count, Out bound Order Count,
 * CPU Usage and Memory Usage.
 * 
 */
public class SystemStatisticsMonitor{
	/**
	 * Class Name of this class
	 */
	private final String CLASS_NAME = SystemStatisticsMonitor.class.getName();

	/**
	 * SystemStatisticsMonitor is singleton, hence there is only one instance of 
	 * SystemStatisticsMonitor
	 */
	private static SystemStatisticsMonitor instance = null;

	/**
	 * A flag to check if the SystemStatisticsMonitor is already running or not.
	 */
	private boolean running = false;

	/**
	 * The Map holding the instances of the DataPoints currently registered in
	 * the system.
	 */
	private Map<String, ISystemStatisticsDataPoint> dataPointMap = null;

	/**
	 * Returns the instance of SystemStatisticsMonitor. if the instance is not created 
	 * new one is returned. 
	 * @return SystemStatisticsMonitor
	 */
	public synchronized static SystemStatisticsMonitor getInstance() {

		// The first call runs the constructor, which scans the classpath and registers the data
		// points.
		if(instance == null)
			instance = new SystemStatisticsMonitor();
		return instance;
	}

	/**
	 * SystemStatisticsMonitor is a singleton; hence its constructor is private.
	 */
	private SystemStatisticsMonitor() {
		// Data points are discovered here. stop() sets the map to null and start() discovers
		// them again; in between, getDataPoint throws.
		init();
	}

	/**
	 * initilaizes the SystemStatisticsMonitor.
	 */
	private void init() {
		getDataPoints();
	}

	/**
	 * Starts all the  DataPoints which are may give data related to
	 * some specific aspect of the system. Each DataPoint will might be
	 * running on its own thread. 
	 */
	public void start() {
		// This flag keeps a second start() from re-initialising data points and scheduling a
		// second updater. stop() clears it, so a later start() runs again.
		if(running) {
			Log.notice(CLASS_NAME, "start", "SystemStatisticsMonitor already started..exiting start");
			return;
		}

		Log.notice(CLASS_NAME, "start", "Starting SystemStatisticsMonitor...");
		running = true;
		// After a stop() the data points are discovered again, as fresh instances.
		if(dataPointMap == null) {
			init();
		}

		Log.notice(CLASS_NAME, "start", "Starting all the DataPoints");
		// Every data point is initialised before the map goes to the updater, because the
		// updater's first run happens immediately.
		for(Entry<String, ISystemStatisticsDataPoint> entry:dataPointMap.entrySet()) {

			ISystemStatisticsDataPoint dataPoint = entry.getValue();

			// A data point whose init throws is logged, but it stays in the map and is still
			// polled by the updater.
			try {
				dataPoint.init();
			} catch(Exception e) {
				Log.error(CLASS_NAME, "start", "Cannot initialize DataPoint : " + entry.getKey(), e);
			}
		}

		//Calling the monitor send statistics
		SystemStatisticsUpdater.getInstance().sendStatistics(dataPointMap);
	}

	/**
	 * Gets all the DataPoints present in system.
	 */
	private void getDataPoints() {

		// The process code decides which discovered data points are kept.
		AldavioProcess.ProcessCode processCode = AldavioProcess.getInstance().getProcessCode();
		final String methodName = "getDataPoints";

		Log.info(CLASS_NAME, methodName, "Registiring all the DataPoints");

		//Initializing the Map which will hold the DataPoint registered
		dataPointMap = new ConcurrentHashMap<String, ISystemStatisticsDataPoint>();

		//Getting the DataPoint Present in the classpath
		final Collection<ClassInfo> dataPointsFromClassPath = IsAssignableFromUtils.
				getInstance().getSubclassInfo("com.aldavio.monitor.statistics.dataPoint.AbstractSystemStatisticsDataPoint");

		//Iterating through all the DataPoint.
		for(ClassInfo dataPointClass:dataPointsFromClassPath) {
			// The map is keyed by fully qualified class name, and getDataPoint expects that same
			// key.
			final String qualifiedClassName = dataPointClass.getQualifiedClassName();

			// Class.newInstance needs a public no-argument constructor. A failure to load, create
			// or cast one class is logged, and the loop continues with the next class.
			try {
				//Getting the Instance
				Class<?> clazz = Class.forName(qualifiedClassName);
				ISystemStatisticsDataPoint dataPoint = (ISystemStatisticsDataPoint)clazz.newInstance();

				//Validating the DataPoint for this process.
				if(!(dataPoint.enabledForProcesses().contains(processCode))) {

					//If currently running process is not meant to run with the DataPoint.
					Log.info(CLASS_NAME, methodName, "Not-Registiring DataPoint : " + dataPoint.getClass().getName());

					//Set Instance to null.
					dataPoint = null;
					continue;
				}

				//Add the DataPoint to the MAP.
				Log.info(CLASS_NAME, methodName, "Registiring DataPoint : " + dataPoint.getClass().getName());

				dataPointMap.put(qualifiedClassName,dataPoint);
			} catch(Exception e) {

				Log.error(CLASS_NAME, methodName, "Failed Registering all the DataPoints", e);
			}
		}
	}

	/**
	 * Stops SystemStatisticsMonitor
	 */
	public void stop() {
		// The map is null only after a previous stop(), so a repeated stop returns here.
		if(dataPointMap == null)
			return;

		// The updater is stopped first, so that it polls no stopped data point.
		SystemStatisticsUpdater.getInstance().stop();
		for(Entry<String, ISystemStatisticsDataPoint> entry:dataPointMap.entrySet()) {

			ISystemStatisticsDataPoint dataPoint = entry.getValue();
			dataPoint.stopDatapoint();
			dataPoint = null;
		}
		dataPointMap = null;
		running = false;

		// Removes this user's data from the data source, under the same user id the updater sends
		// with.
		String userName = ZConnection.getInstance().getUserProfile().getUserId();
		SystemStatisticsDataSource.getStatisticsDataSource().removeUserStatistics(userName);
	}

	/**
	 * Returns the instance of the data point.
	 * @param dataPointQualifiedName The qualified class name of the DataPoint.
	 * @return {@link ISystemStatisticsDataPoint}
	 */
	public ISystemStatisticsDataPoint getDataPoint(String dataPointQualifiedName) {
		// Returns null for an unregistered name.
		return dataPointMap.get(dataPointQualifiedName);
	}
}
