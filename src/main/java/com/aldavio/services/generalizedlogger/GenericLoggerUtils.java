package com.aldavio.services.generalizedlogger;

import com.indigo.base.Ticket;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.ConfigHelper;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Convenience class for helping the generation of log messages here.
 */
public class GenericLoggerUtils {

	/**
	 * Formats the ticket and message counts in a String buffer so they can be logged.
	 * 
	 * @param results The counts produced by {@link #logMessages(Collection)}.
	 * @param outbound Indicates whether the messages are: Inbound or outbound for display
	 * 		  purposes.
	 * @return The counts formatted in a string buffer.
	 */
	public static StringBuffer generateTicketOutput(long[] results, boolean outbound) {
		// results must hold at least five counts in the order logMessages returns them. Each label
		// starts with a space, so the segments run together on one line. For example, outbound
		// with {3, 1, 2, 7, 4} gives " Outbound orders: 3 Outbound open orders: 1 ...".
		StringBuffer sb = new StringBuffer();
		String direction = null;
		if (outbound) {
			direction = " Outbound";
		} else {
			direction = " Inbound";
		}
		sb.append(direction).append(" orders: ").append(results[0]);
		sb.append(direction).append(" open orders: ").append(results[1]);
		sb.append(direction).append(" closed orders: ").append(results[2]);
		sb.append(direction).append(" messages in memory is: ").append(results[3]);
		sb.append(direction).append(" messages in FillInfo is: ").append(results[4]);
		return sb;  
	}

	/**
	 * Iterates through the tickets and counts the orders and messages (ExecutionReports).
	 * @param ticketCollection The collection of Tickets that this task
	 * 		  will log the messages for.
	 * @return The number of orders, open orders, closed orders, messages in memory
	 * 		  and messages in FillInfo, in that order.
	 */
	public static long[] logMessages(Collection ticketCollection) {
		long numberOfMessagesFromAllMsgs = 0;
		long numberOfMessagesFromFillInfo = 0;
		long numberOfOrders = 0;
		long numberOfOpenOrders = 0;
		long numberOfCompletedOrders = 0;

		// The cache setting is read once, so every ticket in this pass is judged by the same
		// value.
		int FixMsgCache = ZConnection.getInstance().getFixMsgCache();
		// Each ticket is counted as either open or closed, so open plus closed always equals this
		// size.
		numberOfOrders = ticketCollection.size();
		Iterator ticketIter = ticketCollection.iterator();
		while (ticketIter.hasNext()) {
			Ticket ticket = (Ticket)ticketIter.next();
			if (ticket.isOpenOrder())
				numberOfOpenOrders++;
			else
				numberOfCompletedOrders++;
			numberOfMessagesFromAllMsgs += ticket.getChildren().size();
			// Latest cancel and replace requests add to the message count only when the setting is
			// 2, or when it is 1 and the status is neither "4" nor "2". Otherwise only the
			// children are counted.
			if (FixMsgCache == 2 ||
				(FixMsgCache == 1 &&
				 !"4".equals(ticket.getStatus()) &&
				 !"2".equals(ticket.getStatus())))
		 	{
		 		if (ticket.getLatestOrderCancel() != null)
					numberOfMessagesFromAllMsgs++;
				if (ticket.getLatestOrderReplace() != null)
					numberOfMessagesFromAllMsgs++;
			}
			// Fill info is counted for every ticket whatever the cache setting, so getFillInfo
			// must not return null.
			numberOfMessagesFromFillInfo += ticket.getFillInfo().length;
		}
		long[] results = {numberOfOrders, numberOfOpenOrders,
						 numberOfCompletedOrders, numberOfMessagesFromAllMsgs,
						 numberOfMessagesFromFillInfo};

		return results;
	}
	
	/**
	 * Loads the logger preferences. They are replaced by descriptor defaults, which are saved,
	 * when none are stored, when the first task entry is a task-name array, or when that entry
	 * cannot be read. Returns null with no config manager; on an exception, returns whatever was
	 * loaded before it.
	 */
	public static Config getPreferencesConfig() {
		Config prefsConfig = null;
		try {
			IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();
			if (configManager == null)
				return null;
			
			prefsConfig = configManager.loadConfig(
											new ConfigPath("/SupportTools/Generic Logger Preferences", 
														   "Generic Logger Preferences"));
			Config defaultConfig = null;
			if (prefsConfig == null) {
				defaultConfig = getDefaultConfig(configManager);
			} else {
				try {
					// the log task configuration is returned as an arrayList.
					// if it holds an array of task names, or cannot be read,
					// replace the config with default.
					Config logTasksConfig = prefsConfig.getChild("LogTasksConfiguration");
					// A missing child or a value that is not an ArrayList throws here, and the
					// catch below falls back to defaults.
					ArrayList values = (ArrayList)logTasksConfig.getValue();
					if (values != null && values.size() != 0 ) {
						Object obj = values.get(0);
						if (obj instanceof GeneralizedLoggerConfigDescriptor.LoggerTaskNames[]) {
							defaultConfig = getDefaultConfig(configManager);
						}
					}
				} catch (Exception e) {
					defaultConfig = getDefaultConfig(configManager);
				}
			}
			// If saving throws, prefsConfig keeps the stored value rather than the defaults,
			// because it is reassigned only after the save.
			if (defaultConfig != null) {
				configManager.saveConfig(defaultConfig);
				Log.notice(GenericLoggerUtils.class.getSimpleName(), "getPreferencesConfig", "Saved Generic logger preferences config to DB : " + defaultConfig.toString(true));
				prefsConfig = defaultConfig;
			}
		} catch (Exception e) {
			Log.error(GenericLoggerUtils.class.getSimpleName(), "getPreferencesConfig", "Exception occurred while retrieving Generalized Logger preferences config" + e);
		} 	
		return prefsConfig;
	}
	
	private static Config getDefaultConfig(IConfigManager configManager) throws Exception {
		return ConfigHelper.getDefaultConfig(null, configManager.getConfigDescription("/SupportTools/Generic Logger Preferences"));
	}

	/**
	 * Returns null for a null config. Any missing child leaves the bean's own default in place.
	 * Period and file path are also skipped when their value is null, the period when it is not
	 * positive, and the path is trimmed.
	 */
	public static GeneralizedLoggerPreferencesBean getGeneralizedLoggerBean(Config config) {
		if (config == null)
			return null;
		GeneralizedLoggerPreferencesBean generalizedLoggerPreferencesBean = new GeneralizedLoggerPreferencesBean();
		
		Config turnOnLoggerConfig = config.getChild("TurnOnGenericLogger");
		if (turnOnLoggerConfig != null)
			generalizedLoggerPreferencesBean.setTurnOnGenericLogger(turnOnLoggerConfig.getBooleanValue());
		
		Config periodInSecConfig = config.getChild("PeriodInSecond");
		if (periodInSecConfig != null && periodInSecConfig.getValue() != null && periodInSecConfig.getLongValue() > 0)
			generalizedLoggerPreferencesBean.setLogPeriodInSec(periodInSecConfig.getLongValue());
		
		Config logInaCustomFileConfig = config.getChild("LogInCustomFile");
		if (logInaCustomFileConfig != null)
			generalizedLoggerPreferencesBean.setlogToaExternalFile(logInaCustomFileConfig.getBooleanValue());
		
		Config pathRelativeToRootConfig = config.getChild("FilePathRelativeToPWRoot");
		if (pathRelativeToRootConfig != null)
			generalizedLoggerPreferencesBean.setPathRelativeToAldavioRoot(pathRelativeToRootConfig.getBooleanValue());
		
		Config filePathConfig = config.getChild("FilePath");
		if (filePathConfig != null && filePathConfig.getValue() != null)
			generalizedLoggerPreferencesBean.setOutputFilePath(filePathConfig.getStringValue().trim());
		
		return generalizedLoggerPreferencesBean;
	}
}
