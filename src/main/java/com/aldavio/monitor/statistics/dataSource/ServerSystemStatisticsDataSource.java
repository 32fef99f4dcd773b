package com.aldavio.monitor.statistics.dataSource;

import com.indigo.utils.Log;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;

/**
 * Stores the statistics data per user. Provides the methods to:
 * 1. set and get the statistics data per user.
 * 2. get the statistics data of all users.
 */

public class ServerSystemStatisticsDataSource implements ISystemStatisticsDataSource
{
	private final static String CLASS_NAME = ServerSystemStatisticsDataSource.class.getName();
	
	/**
	 * Both the outer map and each per-user map are ConcurrentHashMaps, so readers can iterate
	 * while update runs. Neither accepts null keys or values.
	 */
	private Map<String,Map<String,StatisticsDataBean>> allStatisticsData = new ConcurrentHashMap<String,Map<String,StatisticsDataBean>>();
	
	
   /**
	* Return statistics data per user, as a map from user id to a map from 
	* statistics attribute names to a StatisticsDataBean.
	* 
	* @return Map<String, Map<String, StatisticsDataBean>>
	*/
	public Map<String,Map<String,StatisticsDataBean>> getStatisticsData()
	{
		// This is a read-only view, not a copy, so later updates show through it.
		return Collections.unmodifiableMap(allStatisticsData);
	}
	
   /**
	* Returns statistics attribute names and its values corresponding 
	* to the supplied userID.
	*  
	* @param userID
	* @return Map<String, StatisticsDataBean>
	*/
	public Map<String,StatisticsDataBean> getStatisticsData(String userId)
	{
		Map<String,StatisticsDataBean> statistics = allStatisticsData.get(userId);
		return statistics == null ? null : Collections.unmodifiableMap(statistics);
	}
	
	
	/**
	 * Updates the modified statistics data to the map 
	 * corresponding to the supplied user id. 
	 *   
	 * @param userID
	 * @param userStatisticsParam
	 */
	public void update(String userID, Map<String,StatisticsDataBean> userStatisticsParam)
	{
		// A null user id, or a null or empty map, is logged and ignored, and nothing is stored.
		if(userID != null && !MapUtils.isEmpty(userStatisticsParam))
		{
			Map<String, StatisticsDataBean> statistics = allStatisticsData.get(userID);
			// On a user's first update the entries are copied into a new map, so later changes to
			// the caller's map are not seen here.
			if(statistics == null)
			{
				statistics = new ConcurrentHashMap<String,StatisticsDataBean>();
				
				statistics.putAll(userStatisticsParam);
				allStatisticsData.put(userID,statistics);
			}
			else
			{
				// This merges rather than replaces. Attributes missing from the supplied map keep
				// their old values, and matching names are overwritten.
				for (Map.Entry<String, StatisticsDataBean> entry : userStatisticsParam.entrySet())
				{
					statistics.put(entry.getKey(),entry.getValue());
				}
			}
		}
		else
		{
			Log.error(CLASS_NAME, "update", "Supplied parameters can't be null.");
		}
	}
	

	/**
	 * Removes the specified user statistics data.
	 * 
	 * @param String userID
	 */
	public void removeUserStatistics(String userID)
	{
		try
		{
			// Removing an unknown user does nothing. A null id makes ConcurrentHashMap throw
			// NullPointerException, which is logged below.
			allStatisticsData.remove(userID);
		}
		catch(Exception e)
		{
			Log.error(CLASS_NAME, "removeUserStatistics", "Unable to remove the user : " + userID + "statistics data from allStatisticsData", e);
		}
	}
	/**
	 * Return all users which have statistics data.
	 *
	 * @return Set<String>
	 */
	public Set<String> getAllConnectedUsers()
	{
		// This is a live read-only view of the user ids, so users added or removed later are
		// reflected.
		return Collections.unmodifiableSet(allStatisticsData.keySet());
	}


}
