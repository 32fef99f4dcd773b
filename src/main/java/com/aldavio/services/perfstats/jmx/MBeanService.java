/*
 * Service that, on start, builds the performance-statistics MBean and applies its config, creates
 * the MBean factory singleton and, on basket servers only, the user-statistics monitor; stop
 * unregisters the MBean and stops the factory.
 */
package com.aldavio.services.perfstats.jmx;

import com.aldavio.base.AldavioProcess;
import com.aldavio.library.util.AbstractService;

public class MBeanService extends AbstractService {
    
    public static final String SERVICE_DESCPRITION = "MBean Service";
    public static final String SERVICE_NAME = "MBEAN_SERVICE";

    private PerformanceStatsImpl loggerMBeanImpl;
    
    public MBeanService() {
        super(SERVICE_NAME, SERVICE_DESCPRITION, "Automatic");
    }

    @Override
    public void start() throws Exception {
        initPerfStatsMBean();
        AldavioMBeanFactory.getInstance();
        if (AldavioProcess.getInstance().isBasketServer()) {
            UserStatisticsJMXMonitor.getInstance();
        }
    }
    
    @Override
    public void stop() throws Exception {
        // loggerMBeanImpl is set only by start, so stop must follow a start.
        loggerMBeanImpl.unRegisterMBean();
        AldavioMBeanFactory.getInstance().stop();
    }
    
    private void initPerfStatsMBean() {
        loggerMBeanImpl = new PerformanceStatsImpl();
        loggerMBeanImpl.initConfig();
    }
    
}
