package com.aldavio.tools.support;

/**
 * This class defines constants that will be used by other startup services/classes. 
 *
 */
public class StartupServiceConstants {
    /**
     * The constant representing to disable all the startup services.
     */
    public static final String NO_STARTUP_SERVICE = "NO_STARTUP_SERVICE";

    /**
     * This constant is used to represent the nullity in various parameters - equivalent of "NULL".
     */
    public static final String NA_VALUE = "N/A";

    /**
     * This interface/class defines property keys that the various services will use.  
     * 
     */
    public static interface Property {
        /**
         * The key used to disable the original startup services, so that they dont kick off. 
         */
        public static final String DISABLE_STARTUP_SERVICES = "DISABLE_STARTUP_SERVICES";

    }

    /**
     * This will define the names of the StartupServices. 
     */
    public static interface Service {
        /**
         * The name of the Plugin JAR Version Logger.
         */
        public static final String PLUGINJARVERSIONLOGGER = "PLUGIN_JAR_VERSION_LOGGER";

        /**
         * The name of the Service controlling request-response behaviour between client and server. 
         */
        public static final String REQUESTMANAGER = "REQUEST_MANAGER";

        /**
         * The name of the entity that will use all other defaults. 
         */
        public static final String DEFAULTSUPPORTTOOLSSTARTUPSERVICE = "DEFAULT_SUPPORT_TOOLS_STARTUP_SERVICE";

        /**
         * The name of the utility to handle shutdown. 
         */
        public static final String SHUTDOWNHANDLERSERVICE = "SHUTDOWN_HANDLER_SERVICE";

        /**
         * The name of the utility to handle and record/process memory statistics of the JVM. 
         */
        public static final String USERMETRICMEMORYSERVICE = "USERMETRIC_MEMORY_SERVICE";

        /**
         * The name of the utility to handle and record/procesds cpu statistics of the process/machine.  
         */
        public static final String USERMETRICCPUSERVICE = "USERMETRIC_CPU_SERVICE";

        /**
         * The name of the utility that watches JMS messages and takes care of the content of these messages. 
         */
        public static final String JMSMETRICSHANDLERSERVICE = "JMSMETRICS_HANDLER_SERVICE";

        /**
         * The name of the service related to configurable logging.
         */
        public static final String SUPPORTTOOLSLOGGINGSERVICE = "SUPPORT_TOOLS_LOGGING_SERVICE";

        /**
         * The name of the system statistics manager service.
         */
        public static final String SYSTEMSTATISTICSMANAGERSERVICE = "SYSTEMSTATISTICSMANAGERSERVICE";

        /**
         * The name of the environment properties update service.
         */
        public static final String ENVRIONMENTPROPERTIESUPDATESERVICE = "ENVRIONMENT_PROPERTIES_UPDATE_SERVICE";

        /**
         * Service to handle thread dumps and deadlocks.
         */
        public static final String SMARTSTACKTRACESERVICE = "SMART_STACK_TRACE_SERVICE";
        
        /**
         * The name of the service used to batch user metric data before sending to server
         */
        public static final String USERMETRICDATASPOOLERSERVICE = "USERMETRIC_DATA_SPOOLER_SERVICE";

    }

    public static interface AppProperty {
        public static final String APP_ID = "UserMetrics";

        public static final String KEY_MAX_PROCESS_LIST = "MAX_PROCESS_LIST";
        public static final String KEY_FETCH_CPU_IMPL = "FETCH_CPU_IMPL";

        public static final String KEY_REFRESH_PERIOD = "REFRESH_PERIOD";

    }

}
