/*
 * Answers JMX attribute reads with system statistics for the connection's current user, summaries
 * of the inbound and outbound ticket stores, and the inbox ticket count. The statistics map and
 * the two ticket summaries are cached separately and reloaded only once the configured interval
 * has passed, so reads within it return the same values. initConfig starts it: it subscribes to
 * the tool's config path and applies the loaded config, which sets the interval and registers or
 * unregisters this MBean on the platform server when the on/off flag changes. Later saves to that
 * path are applied the same way through the inner listener.
 */
package com.aldavio.services.perfstats.jmx;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Inbox;
import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;
import com.aldavio.monitor.statistics.dataSource.SystemStatisticsDataSource;
import com.aldavio.services.generalizedlogger.GenericLoggerUtils;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Exposes system and ticket statistics through a JMX MBean
 */
public class PerformanceStatsImpl implements PerformanceStatsImplMBean {

    /**
     * Set by registerMBean; unRegisterMBean relies on it and on name.
     */
    private MBeanServer mBeanServer;
    /**
     * Registering a second instance under this name on the same server fails with
     * InstanceAlreadyExistsException, which registerMBean logs.
     */
    protected final String object_Name = "com.aldavio.services.perfstats.jmx:type=PerformanceStatsImpl";
    private final String className = this.getClass().getSimpleName(); 
    private ObjectName name;
    /**
     * Refresh times in epoch milliseconds for the inbound, outbound and system caches; 0 means
     * never read and forces the next read to refresh.
     */
    private long lastInboundRead;
    private long lastOutboundRead;
    private long lastRead;
    /**
     * Cache lifetime in milliseconds; it is 0 until a config sets it, so until then a read in any
     * later millisecond refreshes.
     */
    private long READ_TIME_INTERVAL_MILLIS ;
    /**
     * Last applied on/off flag; it starts false, so an initial config with the flag on registers
     * the MBean and one with it off changes nothing.
     */
    private boolean isMBeanOn;
    /**
     * Summary arrays from GenericLoggerUtils.logMessages, read by index 0 to 4 in the ticket
     * getters; a null array makes them report 0.
     */
    private long[] inboundArr;
    private long[] outBoundArr;
    /**
     * Registered once in initConfig for the tool's config path.
     */
    private PerfStatsConfigListener LISTENER = new PerfStatsConfigListener();
    private IConfigManager configManager;
    /**
     * Static, so shared by all instances; each refresh replaces the whole map and never leaves it
     * null.
     */
    static Map<String, StatisticsDataBean> allSystemStatistics;
    
    /**
     * Keys for looking up each statistic in the map, taken from the statistics constants enum.
     */
    private static final String CPU_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.CPU_USAGE.getKey();
    private static final String SYS_CPU_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.SYS_CPU_USAGE.getKey();
    private static final String NO_OF_CPU_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_CPU.getKey();
    private static final String MEMORY_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.MEMORY_USAGE.getKey();
    private static final String TOTAL_MEMORY_KEY = SystemStatisticsConstants.SystemStatistics.TOTAL_MEMORY.getKey();
    private static final String FREE_MEMORY_KEY = SystemStatisticsConstants.SystemStatistics.FREE_MEMORY.getKey();
    private static final String MAX_MEMORY_KEY = SystemStatisticsConstants.SystemStatistics.MAX_MEMORY.getKey();
    private static final String NO_OF_INBOUND_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_INBOUND.getKey();
    private static final String NO_OF_OUTBOUND_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_OUTBOUND.getKey();
    private static final String BASKET_COUNT_KEY = SystemStatisticsConstants.SystemStatistics.BASKET_COUNT.getKey();
    private static final String IOI_COUNT_KEY = SystemStatisticsConstants.SystemStatistics.IOI_COUNT.getKey();
    private static final String POSITION_COUNT_KEY = SystemStatisticsConstants.SystemStatistics.POSITION_COUNT.getKey();
    private static final String QUOTE_COUNT_KEY = SystemStatisticsConstants.SystemStatistics.QUOTE_COUNT.getKey();
    private static final String SYMBOL_COUNT_KEY = SystemStatisticsConstants.SystemStatistics.SYMBOL_COUNT.getKey();
    private static final String MAX_METASPCE_KEY = SystemStatisticsConstants.SystemStatistics.MAX_METASPCE.getKey();
    private static final String TOTAL_METASPCE_KEY = SystemStatisticsConstants.SystemStatistics.TOTAL_METASPCE.getKey();
    private static final String USED_METASPCE_KEY = SystemStatisticsConstants.SystemStatistics.USED_METASPCE.getKey();
    private static final String FREE_METASPCE_KEY = SystemStatisticsConstants.SystemStatistics.FREE_METASPCE.getKey();
    
    /**
     * Does no setup; initConfig applies the config and, through it, registers the MBean.
     */
    public PerformanceStatsImpl() {
        
    }
    
    /**
     * Adds the listener before the first load, so any later save to the tool's path is applied
     * too; an exception is logged, not thrown, so a failed load does not stop the caller.
     */
    public void initConfig() {
        try {
            configManager = ConfigManagerFactory.getInstance().getConfigManager();
            configManager.addConfigListener("/SupportTools/JMX Statistics Tool", LISTENER);
            // The loaded config may be the stored one or freshly saved defaults.
            reloadPerfStatsConfig(PerfStatsConfigUtils.getPreferencesConfig(configManager));
        } catch (Exception e) {
            Log.error(className, "initConfig" ,"Exception occured loading MBean config: ", e);
        }
    }
    /**
     * Registers the MBean with the PlatformMBeanServer
     */
    public void registerMBean() {
        try {
            mBeanServer = ManagementFactory.getPlatformMBeanServer();
            name = new ObjectName(object_Name);
            // Registration errors are only logged, so a failed registration leaves the service
            // running without the MBean.
            mBeanServer.registerMBean(this, name);
            Log.info(className, "registerMBean", "Registered MBean : " + object_Name + " successfully with Platform Server");
        } catch (MalformedObjectNameException e) {
            Log.error(className, "registerMBean", "Exception occured registering MBean: ", e);
        } catch (InstanceAlreadyExistsException e) {
            Log.error(className, "registerMBean", "Exception occured registering MBean: ", e);
        } catch (MBeanRegistrationException e) {
            Log.error(className, "registerMBean", "Exception occured registering MBean: ", e);
        } catch (NotCompliantMBeanException e) {
            Log.error(className, "registerMBean", "Exception occured registering MBean: ", e);
        }
    }
    
    public void unRegisterMBean() {
        try {
            // Uses the server and name kept by registerMBean; only the two JMX exceptions are
            // caught and logged.
            mBeanServer.unregisterMBean(name);
        } catch (MBeanRegistrationException e) {
            Log.error(className, "unRegisterMBean", "Exception occured un-registering MBean: ", e);
        } catch (InstanceNotFoundException e) {
            Log.error(className, "unRegisterMBean", "Exception occured un-registering MBean: ", e);
        }
    }

    /**
     * Reloads the shared map when none has been read or the interval has passed: with a 30000 ms
     * interval, a read 20 s after the last refresh reuses the map and one 31 s after reloads it.
     */
    private void updateLocalCache() {
        if (lastRead == 0 || ((System.currentTimeMillis() - lastRead) > READ_TIME_INTERVAL_MILLIS)) {
               // The user id is looked up on every refresh, so a change of profile shows after the
               // next interval.
               String userName= ZConnection.getInstance().getUserProfile().getUserId();
               // A user with no statistics yet gets an empty map, so the getters report 0.
               Map<String, StatisticsDataBean> statistics=SystemStatisticsDataSource.getStatisticsDataSource().getStatisticsData(userName);
               allSystemStatistics=statistics==null?new HashMap<String, StatisticsDataBean>():statistics;
               // The timestamp is taken after the fetch, so the interval counts from when loading
               // finished.
               lastRead = System.currentTimeMillis();
        }
        
    }
    
    /**
     * Get total Basket count
     * @return int 
     */
    public int getBasketCount() {
        // Each getter refreshes the cache first, then reads one statistic; a key with no bean
        // reports 0.
        updateLocalCache();
        StatisticsDataBean statisticsBean = allSystemStatistics.get(BASKET_COUNT_KEY);
        // With no bean, 0 is boxed to an Integer so the cast holds; a stored snapshot must be an
        // Integer or the cast throws ClassCastException.
        return (Integer)(statisticsBean==null?0:statisticsBean.getCurrentSnapshot());
    }

    /**
     * Get total IOI count
     * @return int 
     */ 
    public int getIOICount() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(IOI_COUNT_KEY);
        return ((Integer) (statisticsBean==null?0:statisticsBean.getCurrentSnapshot()));
    }

    /**
     * Get total Inside Quote count
     * @return int 
     */
    public int getQuoteCount() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(QUOTE_COUNT_KEY);
        return ((Integer) (statisticsBean==null?0:statisticsBean.getCurrentSnapshot()));
    }

    /** 
     * Get total Position count
     * @return int 
     */
    public int getPositionCount() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(POSITION_COUNT_KEY);
        return ((Integer) (statisticsBean==null?0:statisticsBean.getCurrentSnapshot()));
    }

    /** 
     * Get total count of all Symbols in all Baskets
     * @return int 
     */
    public int getSymbolInAllBasketCount() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(SYMBOL_COUNT_KEY);
        return ((Integer) (statisticsBean==null?0:statisticsBean.getCurrentSnapshot()));
    }
    
    /** 
     * @return float
     */
    public float getCpuUsagePerc() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(CPU_USAGE_KEY);
        // Here 0f boxes to a Float for the missing case; a stored snapshot must be a Float.
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentSnapshot()));
    }      
    
    /**
     * Max, min and average read the running values of the same CPU bean as the snapshot.
     */
    public float getCpuUsagePercMax() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentMax()));
    }
    
    public float getCpuUsagePercMin() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentMin()));
    }

    public float getCpuUsagePercAvg() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentAvg()));
    }   
    
    /**
     * Same four reads as the process CPU getters, keyed on the system CPU statistic.
     */
    public float getSystemCpuUsagePerc() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(SYS_CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentSnapshot()));
    }      
    
    public float getSystemCpuUsagePercMax() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(SYS_CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentMax()));
    }
    
    public float getSystemCpuUsagePercMin() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(SYS_CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentMin()));
    }

    public float getSystemCpuUsagePercAvg() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(SYS_CPU_USAGE_KEY);
        return ((Float) (statisticsBean==null?0f:statisticsBean.getCurrentAvg()));
    }   
    
    /**
     * Read like the other int statistics; the snapshot must be an Integer.
     */
    public int getNoOfCPU() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_CPU_KEY);
        return ((Integer) (statisticsBean==null?0:statisticsBean.getCurrentSnapshot()));
    } 
    
    public long getMemoryUsage() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MEMORY_USAGE_KEY);
        // The null test comes before the cast, so the 0 is an int widened to long and only a
        // stored value must be a Long.
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }      
    
    /**
     * Max, min and average follow the same Long pattern on the memory usage bean.
     */
    public long getMemoryUsageMax() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MEMORY_USAGE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMax()).longValue();
    }
    
    public long getMemoryUsageMin() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MEMORY_USAGE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMin()).longValue();
    }

    public long getMemoryUsageAvg() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MEMORY_USAGE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentAvg()).longValue();
    }   
    
    /**
     * Total, free and max memory each expose only the snapshot of their own statistic.
     */
    public long getTotalMemory() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(TOTAL_MEMORY_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    } 
    
    public long getFreeMemory() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(FREE_MEMORY_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }
    /**
     * Get Max memory to be used
     * @return long 
     */
    public long getMaxMemory() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MAX_MEMORY_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }
    
    /**
     * These order figures come from the statistics data source, unlike getInboundOrders and the
     * rest of its group, which summarise the ticket stores directly.
     */
    public long getInboundOrder() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_INBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }  
    
    /**
     * Max and min read the running values of the inbound statistic's bean.
     */
    public long getInboundOrderMax() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_INBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMax()).longValue();
    }  
    
    public long getInboundOrderMin() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_INBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMin()).longValue();
    }    
    
    /**
     * Outbound reads mirror the inbound ones, keyed on the outbound statistic.
     */
    public long getOutboundOrder() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }   
    
    public long getOutboundOrderMax() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMax()).longValue();
    } 
    public long getOutboundOrderMin() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(NO_OF_OUTBOUND_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentMin()).longValue();
    }
    
    /**
     * Recomputes at most once per interval; the store is locked while its values are summarised,
     * so code that synchronizes on the same store cannot change it mid-scan.
     */
    protected long[] getInboundTicketInfo() {
        if (lastInboundRead == 0 || ((System.currentTimeMillis() - lastInboundRead) > READ_TIME_INTERVAL_MILLIS)) {
            synchronized(ZConnection.getInboundTicketStore()) {
                inboundArr=GenericLoggerUtils.logMessages(ZConnection.getInboundTicketStore().values());
                lastInboundRead = System.currentTimeMillis();
            }
        }
        // Between refreshes the previous array is returned unchanged.
        return inboundArr;
    }    
    
    /**
     * Same as the inbound version, over the outbound ticket store with its own timestamp and
     * array.
     */
    protected long[] getOutBoundTicketInfo() {
        if (lastOutboundRead == 0 || ((System.currentTimeMillis() - lastOutboundRead) > READ_TIME_INTERVAL_MILLIS)) {
            synchronized(ZConnection.getTicketStore()) {
                outBoundArr=GenericLoggerUtils.logMessages(ZConnection.getTicketStore().values());
                lastOutboundRead = System.currentTimeMillis();
            }
        }
        return outBoundArr;
    }    
    
    /**
     * Each getter in this group calls getInboundTicketInfo, so any of them may trigger a
     * recompute; index 0 is read here.
     */
    public long getInboundOrders() {
        long[] arr=getInboundTicketInfo();
        return arr==null?0:arr[0];
       
    }
    public long getInboundOpenOrders() {
        long[] arr=getInboundTicketInfo();
        return arr==null?0:arr[1];
    }
    public long getInboundClosedOrders() {
        long[] arr=getInboundTicketInfo();
        return arr==null?0:arr[2];
    }
    public long getInboundNumofMsginMemory() {
        long[] arr=getInboundTicketInfo();
        return arr==null?0:arr[3];
    }
    /**
     * Index 4 is the highest read, so the summary array must hold at least five entries.
     */
    public long getInboundFillInfo() {
        long[] arr=getInboundTicketInfo();
        return arr==null?0:arr[4];
        
    }
    /**
     * Outbound counterparts read the same indices from the outbound summary.
     */
    public long getOutboundOrders(){
        long[] arr=getOutBoundTicketInfo();
        return arr==null?0:arr[0];
            
    }
    public long getOutboundOpenOrders() {
        long[] arr=getOutBoundTicketInfo();
        return arr==null?0:arr[1];
    }
    public long getOutboundClosedOrders() {
        long[] arr=getOutBoundTicketInfo();
        return arr==null?0:arr[2];
    }
    public long getOutboundNumofMsginMemory() {
        long[] arr=getOutBoundTicketInfo();
        return arr==null?0:arr[3];
    }
    public long getOutboundFillInfo() {
        long[] arr=getOutBoundTicketInfo();
        return arr==null?0:arr[4];
    }
    
    /**
     * Not cached: each call asks the inbox singleton directly and reports 0 when there is none.
     */
    public int getInboxOrdersCount(){
        return Inbox.getInstance()==null?0:Inbox.getInstance().getNumberOfTickets();
    }
    
    /**
     * Metaspace getters follow the long pattern: snapshot only, 0 when the statistic is missing.
     */
    public long getMaxMetaspace() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(MAX_METASPCE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }
    
    
    /**
     * Committed metaspace is read from the statistic keyed as total metaspace.
     */
    public long getCommittedMetaspace() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(TOTAL_METASPCE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }
    
    public long getUsedMetaspace() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(USED_METASPCE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }
    
    public long getFreeMetaspace() {
        updateLocalCache();
        StatisticsDataBean statisticsBean=allSystemStatistics.get(FREE_METASPCE_KEY);
        return statisticsBean==null?0:((Long) statisticsBean.getCurrentSnapshot()).longValue();
    }

    /**
     * Null until registerMBean has run.
     */
    public MBeanServer getMBeanServer() {
        return mBeanServer;
    }
    
    /**
     * Applies the refresh interval and the MBean on/off setting from the config
     * 
     * @param perfStatsConfig
     */
    private void reloadPerfStatsConfig(Config perfStatsConfig) { 

        // perfStatsConfig must not be null; either child may be missing, which leaves that setting
        // unchanged.
        Config svcOnCfg = perfStatsConfig.getChild("Turn on JMX Statistics gathering");
        Config intervalCfg = perfStatsConfig.getChild("Time Period in seconds");
       
        // Interval Time Period
        if (intervalCfg != null) {
            // Compares in milliseconds, so a value of 60 matches an interval already at 60000 ms.
            if (intervalCfg.getLongValue() * 1000 != READ_TIME_INTERVAL_MILLIS) {
                // The config holds seconds, so 30 becomes 30000 ms; an unchanged interval changes
                // nothing. Ticket timestamps are cleared so the next ticket read refreshes at once.
                // lastRead is not cleared, so system stats wait out the old interval.
                READ_TIME_INTERVAL_MILLIS = intervalCfg.getLongValue() * 1000;
                lastOutboundRead=0;
                lastInboundRead=0;
            }
        }
        
        // On / Off MBean recording
        if (svcOnCfg != null) {
            // Only a change of the flag acts, so saving the same value twice neither registers
            // twice nor unregisters twice.
            if (isMBeanOn != svcOnCfg.getBooleanValue()) {
                isMBeanOn = svcOnCfg.getBooleanValue();
                // Off unregisters this instance; on registers it with the platform server.
                if (!isMBeanOn) {
                    unRegisterMBean();
                } else {
                    registerMBean();
                }
            }
        }       
    }
    
    /**
     * Listener for JMX statistics configuration changes
     */
    private class PerfStatsConfigListener extends ConfigListenerAdapter {
        /**
         * Called when the config saved event occurs
         * 
         * @param saveEvent
         */
        @Override
        public void configSaved(final SaveConfigEvent saveEvent) {
            // The path test does not depend on the loop, so for another path nothing is applied
            // and for this path each config in the event is applied in turn; the cast requires
            // getConfigs to return a HashSet.
            String path = saveEvent.getPath();
            for (Config config : (HashSet<Config>) saveEvent.getConfigs()) {
                if (path.equals("/SupportTools/JMX Statistics Tool")) {
                    // Each applied config is logged with the saved path.
                    Log.notice(this.getClass().getCanonicalName(), "configSaved", "PATH: " + path);
                    reloadPerfStatsConfig(config);
                }
            }
        }
    }
}
