/*
 * Gathers the string constants of the smart stack trace feature and an enum that describes its
 * four editable settings. PATH and the two category strings group the settings, and the four
 * reason strings are fixed messages that each name a detected condition. Each Properties constant
 * carries its display text, its category, a required flag, a default value, the name of the
 * matching field in SmartStackTraceConfig and its value type.
 */
package com.aldavio.tools.support.threaddump;

/**
 * Smart Stack Trace Constants
 */
public class SmartStackTraceConstants 
{
	
	public final static String PATH = "/Products/Utilities/Smart Stack Trace";
	public static final String SERVER_PROPERTIES = "Server Properties";
	public static final String CLIENT_PROPERTIES = "Client Properties";
	public static final String SMART_STACK_TRACE_TOPIC = "SMART_STACK_TRACE_TOPIC";
	public static final String SERVER_SMART_STACK_TRACE = "SERVER_SMART_STACK_TRACE";
	
	public static final String DEADLOCK_DETECTED_RESON = "Deadlock detected.";
	public static final String GUI_SLOWNESS_REASON  = "GUI slowness detected.";
	public static final String JMS_SLOWNESS_REASON  = "JMS queue slowness detected.";
	public static final String EDT_VIOLATION_REASON = "EDT violation detected.";
		
	/**
	 * There are two settings for each category, server and client, and each category has an enable
	 * flag and a time interval.
	 */
	public enum Properties
	{		
		/**
		 * The server and client entries share display names and descriptions, so only the
		 * category, key and variableName tell them apart.
		 */
		DEADLOCK_ENABLE_SERVER("Enable deadlock detection", "Ensures deadlock detection is enabled or not", SERVER_PROPERTIES,false, Boolean.TRUE, "enableDeadLockServer", Boolean.class),
		/**
		 * The default is 15*1000 = 15000 milliseconds, which is 15 seconds. It is built as a Long
		 * so that it matches the declared type Long.class.
		 */
		DEADLOCK_TIME_INTERVAL_SERVER("Deadlock time interval", "Defines the time interval in milliseconds for detecting dead locks on server.", SERVER_PROPERTIES,false, new Long(15*1000), "deadlockTimePeriodServer", Long.class),
		DEADLOCK_ENABLE_CLIENT("Enable deadlock detection", "Ensures deadlock detection is enabled or not", CLIENT_PROPERTIES,false, Boolean.TRUE, "enableDeadLockClient", Boolean.class),
		DEADLOCK_TIME_INTERVAL_CLIENT("Deadlock time interval", "Defines the time interval in milliseconds for detecting dead locks on client.", CLIENT_PROPERTIES,false,new Long(15*1000), "deadlockTimePeriodClient", Long.class),
		/**
		 * This lone semicolon ends the constant list so that the fields and constructor can
		 * follow.
		 */
		;

		//Unique identifier used for saving/loading properties
		private final String key;
		private final String displayName;
		private final String description;
		private final String category;
		/**
		 * All four constants pass false here, so none of the settings is marked required.
		 */
		private final boolean isRequired;
		private final Object defaultValue;
		private final String variableName;
		private final Class<?> type;

		/**
		 * The displayKey argument becomes displayName, while key is not passed in at all.
		 */
		Properties(String displayKey, String description, String category, boolean isRequired, Object defaultValue, String variableName, Class<?> type)  
		{
			// The key comes from name(), so it equals the constant's identifier, for example
			// DEADLOCK_ENABLE_SERVER; renaming a constant changes its key.
			this.key = this.name();
			this.displayName = displayKey;
			this.description = description;
			this.category = category;
			this.isRequired = isRequired;
			this.defaultValue = defaultValue;
			this.variableName = variableName;
			this.type = type;
		}

		public String getKey()
		{
			return key;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public String getDescription()
		{
			return description;
		}

		public String getCategory()
		{
			return category;
		}

		public boolean isRequired()
		{
			return isRequired;
		}

		public Object getDefaultValue()
		{
			return defaultValue;
		}

		public String getVariableName()
		{
			return variableName;
		}

		public Class<?>  getType()
		{
			return type;
		}
	}
}
