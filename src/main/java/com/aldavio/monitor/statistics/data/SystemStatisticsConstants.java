package com.aldavio.monitor.statistics.data;

/**
 * Holds all the constants which are used by the system statistics monitoring.
 * 
 * 
 *
 */
public class SystemStatisticsConstants {

	public static String GC_COLL_COUNT = "CollectionCount";
	public static String GC_COLL_TIME = "CollectionTime";

	/**
	 * The list of all the statistics currently available in the system.
	 * 
	 *
	 */
	public enum SystemStatistics {

		/**
		 * Each key is the external name of the statistic and is separate from the constant's name.
		 */
		JMS_STATISTICS("JMSStatistics"),
		CPU_USAGE("CpuUsagePerc"),
		SYS_CPU_USAGE("SysCpuUsagePerc"),
		NO_OF_CPU("NoOfCPU"),
		MEMORY_USAGE("MemoryUsage"),
		TOTAL_MEMORY("TotalMemory"),
		FREE_MEMORY("FreeMemory"),
		MAX_MEMORY("MaxMemory"),
		
		MAX_METASPCE("MaxMetaspace"),		
		TOTAL_METASPCE("TotalMetaspace"),
		USED_METASPCE("UsedMetaspace"),
		FREE_METASPCE("FreeMetaspace"),

		BASKET_COUNT("BasketCount"),
		IOI_COUNT("IOICount"),
		POSITION_COUNT("PositionCount"),
		QUOTE_COUNT("QuoteCount"),
		SYMBOL_COUNT("SymbolCount"),
		NO_OF_INBOUND("InBoundOrder"),
		NO_OF_OUTBOUND("OutBoundOrder"),
		/**
		 * Unlike the other keys, these two are JVM garbage collector bean names, spaces included,
		 * and must stay verbatim.
		 */
		CMS_GC("PS MarkSweep"),
		PARNEW_GC("PS Scavenge");
	
		private String key;
		SystemStatistics(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}	
}
