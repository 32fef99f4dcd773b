/*
 * Once a minute, reads the latest statistics snapshots for every known key, merges per-user JMS
 * figures taken from the "server" entry, and builds one column-name-to-value map per user. It
 * passes all of those maps in a single batch to the user metrics store. start registers the
 * columns and then schedules the timer, and stop cancels it. A user is updated only if the store
 * already has a row for that user. Any exception in a run is logged and ends that run, and the
 * next scheduled run starts again from scratch.
 */
package com.aldavio.tools.support.userMetrics;

import com.indigo.basketserver.ServerSideConnection;
import com.indigo.utils.Log;
import com.aldavio.library.util.AbstractService;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.aldavio.user.metrics.UserMetricsColumn;
import com.aldavio.user.metrics.UserMetricsSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * Spools data from the system statistics data source to the user metrics
 * table.
 * 
 */
public class UserMetricsDataSpoolerService extends AbstractService {
	
	//Class Variables
	private static final String SERVICE_NAME = "USERMETRIC_DATA_SPOOLER_SERVICE";
	/**
	 * Keys for looking up the snapshot beans in each user's statistics map.
	 */
	private static final String CPU_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.CPU_USAGE.getKey();
	private static final String TOTAL_MEMORY_KEY = SystemStatisticsConstants.SystemStatistics.TOTAL_MEMORY.getKey();
	private static final String FREE_MEMORY_KEY = SystemStatisticsConstants.SystemStatistics.FREE_MEMORY.getKey();
	private static final String NO_OF_INBOUND_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_INBOUND.getKey();
	private static final String NO_OF_OUTBOUND_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_OUTBOUND.getKey();
	private static final String JMS_STATISTICS_KEY = SystemStatisticsConstants.SystemStatistics.JMS_STATISTICS.getKey();
	
	/**
	 * Row-map keys, taken from the same enum that setColumns registers, so every key names a
	 * registered column.
	 */
	private static final String COLUMN_TICKETS = UserMetricsConstants.UserMetricsColumns.TICKETS.getColumnName();
	private static final String COLUMN_TOTAL_MEMORY = UserMetricsConstants.UserMetricsColumns.TOTAL_MEMORY.getColumnName();
	private static final String COLUMN_FREE_MEMORY = UserMetricsConstants.UserMetricsColumns.FREE_MEMORY.getColumnName();
	private static final String COLUMN_CPU_USAGE = UserMetricsConstants.UserMetricsColumns.CPU_USAGE.getColumnName();
	private static final String COLUMN_TOP_N_PROCESS = UserMetricsConstants.UserMetricsColumns.TOP_N_PROCESS.getColumnName();
	
	//Default refresh interval in milliseconds.
	private static final long REFRESH_PERIOD = 60000L;
	
	private static final String CLASS_NAME = UserMetricsDataSpoolerService.class.getName();
	
	// attributes
	private Timer timer;
	
	public UserMetricsDataSpoolerService() {
		super(SERVICE_NAME, "UserMetricsDataSpoler Service", "Automatic");
	}
	

	/**
	 * Adds the metrics columns and schedules the periodic spooling.
	 */
	public void start() throws Exception {
		// The columns are added before the timer exists, so they are in place before the first,
		// immediate spool run.
		setColumns();
		// The first run is immediate and later runs follow every REFRESH_PERIOD (60000 ms).
		// Intervals are counted from each run's actual start, since this is schedule and not
		// scheduleAtFixedRate. new Timer(name) runs its tasks on one named, non-daemon thread, so
		// stop() must cancel it, and start() makes a new one.
		timer = new Timer("UserMetricsDataSpoler");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				spoolFromSystemStatisticsDataSource();
			}
		}, 0, REFRESH_PERIOD);
	}
	
	@SuppressWarnings("unchecked")
	private void spoolFromSystemStatisticsDataSource() {
		// Counts only the users that were given a slot, so the two arrays stay packed from slot 0.
		int index = 0;
		String userId = null;
		String methodName = "spoolFromSystemStatisticsDataSource";
		StatisticsDataBean statistics = null;
		
		/** fetch All user system statistics data */
		try {
			Map<String, Map<String, StatisticsDataBean>> allUserStatictics = SystemStatisticsDataSource.getStatisticsDataSource().getStatisticsData();
			
			Set<String> connectedUsers = ServerSideConnection.getProtocolDriver().getConnectedUsers();
			// The arrays are sized by the number of connected users, not by the number of
			// statistics entries being looped over.
			int noOfUser = connectedUsers.size();
			
			String[] userIds = new String[noOfUser];
			// Creating a generic array here is unchecked, which is one reason the method is
			// annotated with @SuppressWarnings.
			Map<String, Serializable>[] userMetrices = new HashMap[noOfUser];
			
			Map<String, StatisticsDataBean> serverStats = allUserStatictics.get("server");
			
			Map<String, Map<String, Serializable>> jmsStatistics = new HashMap<String, Map<String, Serializable>>();
			// isNotEmpty is false for both a null and an empty map, so when there are no server
			// stats, jmsStatistics stays empty and no user gets JMS columns.
			if (MapUtils.isNotEmpty(serverStats)) {
				StatisticsDataBean jmsStatisticsMapBean = serverStats.get(JMS_STATISTICS_KEY);
				Object jmsStatisticsTemp = jmsStatisticsMapBean.getCurrentSnapshot();
				if (jmsStatisticsTemp != null) {
					// The snapshot is cast to a map from user id to that user's JMS column values,
					// so the loop can look it up by userId.
					jmsStatistics.putAll((Map<String, Map<String, Serializable>>) jmsStatisticsTemp);
				}
			}
			
			/** fetch user stat */
			for (Map.Entry<String, Map<String, StatisticsDataBean>> entry: allUserStatictics.entrySet()) {
				userId = entry.getKey();
				Map<String, StatisticsDataBean> userStatistic = entry.getValue();
				
				Map<String, Serializable> metrics = new HashMap<String, Serializable>();
				// When getRow returns null the store has no row for this user, so the user is
				// skipped and uses no slot. The "server" key itself gets a slot only if such a row
				// exists.
				if(UserMetricsSource.getUserMetricsSource().getUserMetrics().getRow(userId) != null){
					/**1. JMS */

					if (jmsStatistics.get(userId) != null) {
						// The JMS values go in first, so any later put under the same key replaces
						// them.
						metrics.putAll(jmsStatistics.get(userId));
					}
					
					/** 2. tickets */
					long noOfTickets = 0;
					// Tickets are the inbound count plus the outbound count, and a missing bean
					// adds 0. For example, inbound 12 and outbound 30 store 42, and a user with
					// neither bean stores 0.
					statistics = userStatistic.get(NO_OF_INBOUND_KEY);
					if (statistics != null) {
						noOfTickets += (Long) statistics.getCurrentSnapshot();
					}
					
					statistics = userStatistic.get(NO_OF_OUTBOUND_KEY);
					if(statistics != null){
						noOfTickets += (Long)statistics.getCurrentSnapshot();
					}

					// The total is narrowed to int to match the Integer type declared for TICKETS.
					metrics.put(COLUMN_TICKETS, (int) noOfTickets);
					/** 3. total memory */
					statistics = userStatistic.get(TOTAL_MEMORY_KEY);
					if (statistics != null) {
						// A memory column is put only when its bean is present; otherwise the key
						// is left out of this row's map entirely.
						metrics.put(COLUMN_TOTAL_MEMORY, (Long)statistics.getCurrentSnapshot());
					}
					
					/** 4. free memory */
					statistics = userStatistic.get(FREE_MEMORY_KEY);
					if (statistics != null) {
						metrics.put(COLUMN_FREE_MEMORY, (Long)statistics.getCurrentSnapshot());
					}
					
					/** 5. cpu usage */
					statistics = userStatistic.get(CPU_USAGE_KEY);
					if (statistics != null) {
						// The Float snapshot is stored as text, so 12.5f becomes "12.5", matching
						// the String type of CPU_USAGE.
						metrics.put(COLUMN_CPU_USAGE, String.valueOf((Float)statistics.getCurrentSnapshot()));
					}
					
					/** 6. top n process */
					if (UserMetricsSource.getUserMetricsSource().getUserMetrics().getValue(userId, COLUMN_TOP_N_PROCESS) == null) {
						metrics.put(COLUMN_TOP_N_PROCESS, "N/A");
					}
					
					// The same index ties each user id to its metrics map in the two arrays.
					userIds[index] = userId;
					userMetrices[index++] = metrics;
				}
			}
			// Slots past index stay null when fewer users matched than were connected.
			UserMetricsSource.getUserMetricsSource().update(userIds, userMetrices);
		} catch (Exception e) {
			// Catching here also covers a failed cast of a snapshot, and it keeps the timer thread
			// alive, because an exception escaping a TimerTask's run ends that Timer.
			Log.error(CLASS_NAME, methodName, e.getMessage());
		}
	}
	
	/**
	 * Cancels the timer
	 */
	public void stop() throws Exception {
		// timer is null if start never ran. cancel stops future runs, but a run already in
		// progress finishes.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public static void setColumns(){
		
		ArrayList<UserMetricsColumn> columns =  new ArrayList<UserMetricsColumn>();
		
		
		Log.notice(CLASS_NAME, "setColumns", "Adding User Metrix columns on Server Startup.");
		// addColumns is called once per column, each time with the list built so far. Column 1 is
		// sent alone, then columns 1–2, and so on, so only the last call carries all thirteen
		// columns in enum order.
		for(UserMetricsConstants.UserMetricsColumns column : UserMetricsConstants.UserMetricsColumns.values()){
			columns.add(new UserMetricsColumn(column.getColumnName(), column.getCategory(), column.getDataType()));
			UserMetricsSource.getUserMetricsSource().addColumns(columns);
		}
	}
}
