package com.aldavio.monitor.statistics.dataSource;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;

import java.util.Map;
import java.util.Set;

/**
 * The objects implementing this interface store the statistics data per user
 * and provide methods to return the statistics data per user or for all the users at the server.
 */

public interface ISystemStatisticsDataSource
{
	/**
	 * Return statistics for each user, as a map from user id to a map from 
	 * statistics attribute name to a StatisticsDataBean.
	 * 
	 * @return Map<String, Map<String, StatisticsDataBean>>
	 */
	public Map<String,Map<String,StatisticsDataBean>> getStatisticsData();
	
	/**
	 * Returns statistics attribute names and its values corresponding 
	 * to the supplied userID.
	 *  
	 *  @param userID
	 *  @return Map<String, StatisticsDataBean>
	 */
	public Map<String,StatisticsDataBean> getStatisticsData(String userID);
	
	/**
	 * Updates the modified statistics data to the map 
	 * corresponding to the supplied user id. 
	 * 
	 * @param userID
	 * @param userStatisticsDate
	 */
	public void update(String userID, Map<String, StatisticsDataBean> userStatisticsDate);
	
	/**
	 * Removes the specified user statistics data.
	 * 
	 * @param String userID
	 */
	public void removeUserStatistics(String userID);
	
	/**
	 * Return all users which have statistics data.
	 * 
	 * @return Set<String>
	 */
	public Set<String> getAllConnectedUsers();

}
