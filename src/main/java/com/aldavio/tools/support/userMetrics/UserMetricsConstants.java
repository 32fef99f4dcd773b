/*
 * Declares the fixed metric category labels and the ordered set of user-metric columns, each with
 * a display name, a category label and a value type. The spooler below turns every column into a
 * column definition at startup. It also uses the column names as the keys of each user's row map,
 * so a name here must match the key the spooler writes.
 */
package com.aldavio.tools.support.userMetrics;

public class UserMetricsConstants {
	
	//list of metrics category
	public static enum UserMetricsCategory{
		USERS("Users"),
		JMS("JMS"),
		MEMORY("Memory"),
		CPU("CPU");
		
		/**
		 * Display label shared by the columns of this category, for example "Memory" for MEMORY.
		 */
		String category;
		
		UserMetricsCategory(String category){
			this.category = category;
		}
		public String getCategory(){
			return category;
		}
		
	}
	
	//list of metrics columns
	public static enum UserMetricsColumns{
		/**
		 * The declaration order of these constants is the order in which setColumns registers the
		 * columns. Each category string is read from UserMetricsCategory when this enum is
		 * initialised, so USER gets "Users".
		 */
		USER("User", UserMetricsCategory.USERS.getCategory(), String.class),
		IP_ADDRESS("IPs", UserMetricsCategory.USERS.getCategory(), String.class),
		CONNECTED_TIME("Connected", UserMetricsCategory.USERS.getCategory(), String.class),
		JMS_COUNT("Count", UserMetricsCategory.JMS.getCategory(), Integer.class),
		JMS_DEPTH("Depth", UserMetricsCategory.JMS.getCategory(), Integer.class),
		JMS_DELTA("CountDelta", UserMetricsCategory.JMS.getCategory(), Integer.class),
		JMS_DEPTH_DELTA("DepthDelta", UserMetricsCategory.JMS.getCategory(), Integer.class),
		JMS_LAST_ADD("Last Add", UserMetricsCategory.JMS.getCategory(), String.class),
		TICKETS("Tickets", UserMetricsCategory.MEMORY.getCategory(), Integer.class),
		TOTAL_MEMORY("Total Memory", UserMetricsCategory.MEMORY.getCategory(), Long.class),
		FREE_MEMORY("Free Memory", UserMetricsCategory.MEMORY.getCategory(), Long.class),
		CPU_USAGE("Aldavio", UserMetricsCategory.CPU.getCategory(), String.class),
		TOP_N_PROCESS("Top N", UserMetricsCategory.CPU.getCategory(), String.class);
		
		/**
		 * The value the spooler stores under columnName has this type. It stores TICKETS as an int
		 * boxed to Integer, the memory columns as Long and CPU_USAGE as the String form of a
		 * Float.
		 */
		String columnName;
		String category;
		Class<?> dataType;
		
		UserMetricsColumns(String columnName, String category, Class<?> dataType){
			this.columnName = columnName;
			this.category = category;
			this.dataType = dataType;
		}
		public String getColumnName(){
			return columnName;
		}
		public String getCategory(){
			return category;
		}
	
		public Class<?> getDataType(){
			return dataType;
		}
	}
}
