/*
 * Hands out the statistics store for the current process. Processes that are neither basket nor
 * strategy servers get a remote object looked up under REGISTRY_KEY. Those two server kinds keep
 * one local ServerSystemStatisticsDataSource in the shared registry, created on the first request.
 */
package com.aldavio.monitor.statistics.dataSource;

import com.aldavio.base.AldavioProcess;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;

import java.util.Map;

public class SystemStatisticsDataSource
{
    private final static String REGISTRY_KEY = "SystemStatisticsSource";

    private SystemStatisticsDataSource()
    {
    }

    public static ISystemStatisticsDataSource getStatisticsDataSource()
    {
    	ISystemStatisticsDataSource statisticsDataSource = null;
    	if (!AldavioProcess.getInstance().isBasketServer() && !AldavioProcess.getInstance().isStrategyServer())
    	{
    		statisticsDataSource = (ISystemStatisticsDataSource)RemoteObjectSource.getRemoteObject(REGISTRY_KEY, ISystemStatisticsDataSource.class);
    	}
    	else
    	{
			Map<String, Object> registry = RegistrySource.getRegistry();
			// Holding the registry's lock makes the lookup and the put one step, so two threads
			// asking at once get the same instance rather than each storing its own.
			synchronized (registry)
			{
				statisticsDataSource = (ISystemStatisticsDataSource)registry.get(REGISTRY_KEY);
				if (statisticsDataSource == null)
				{
					statisticsDataSource = new ServerSystemStatisticsDataSource(); 
					registry.put(REGISTRY_KEY, statisticsDataSource);
				}
			}
    	}
		return statisticsDataSource;
    }
}
