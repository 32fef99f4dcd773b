/*
 * Starts the statistics monitor only on basket server, client, faceless client or strategy server
 * processes; any other process logs an error and returns without starting it, while stop() always
 * hands off to the monitor's stop.
 */
package com.aldavio.monitor.statistics;

import com.indigo.utils.Log;
import com.aldavio.base.AldavioProcess;
import com.aldavio.library.util.AbstractService;

public class SystemStatisticsMonitorService extends AbstractService {

	public static final String SERVICE_NAME = "System Ststistics Monitor";
	private static final String CLASS_NAME = SystemStatisticsMonitorService.class.getName();

	public SystemStatisticsMonitorService() throws Exception {
		super(SERVICE_NAME, CLASS_NAME, "Automatic");
	}
	@Override
	public void start() throws Exception {
		AldavioProcess aldavioProcess = AldavioProcess.getInstance();
		
		// True only when the process is none of the four allowed kinds.
		if(!aldavioProcess.isBasketServer() &&
	    		!aldavioProcess.isClient() && 
	    		!aldavioProcess.isFaceLessClient() && 
	    		!aldavioProcess.isStrategyServer()) {
			 Log.error(CLASS_NAME, 
		    			"start", 
		    			"SystemStatisticsMonitorService is not meant to run on " + aldavioProcess.getProcessCode().getDescription());
			 return;
	    }
		 
		SystemStatisticsMonitor.getInstance().start();
		Log.notice(CLASS_NAME, "start", "SystemStatisticsMonitorService Has Started.");
	}

	@Override
	public void stop() throws Exception {
		// If start() returned early, getInstance() here may build the monitor for the first time,
		// which discovers data points before stopping them.
		SystemStatisticsMonitor.getInstance().stop();

	}

}
