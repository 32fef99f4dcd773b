/*
 * Reads the disabled-service list once when start runs, builds the support services that fit this
 * process, and starts them one by one, recording each that started. On a basket server it then
 * launches the network speed-test receiver. stop undoes this in the opposite order: first the
 * receiver's listeners, then the recorded services from last to first. The list of started
 * services is the only state that start and stop share.
 */
package com.aldavio.tools.support;

import com.aldavio.base.AldavioProcess;
import com.aldavio.library.util.AbstractService;
import com.aldavio.monitor.statistics.SystemStatisticsMonitorService;
import com.aldavio.services.generalizedlogger.GeneralizedLoggerService;
import com.aldavio.services.perfstats.jmx.MBeanService;
import com.aldavio.tools.support.userMetrics.UserMetricsDataSpoolerService;
import com.aldavio.util.comm.requestresponse.RequestManager;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The support tools' own startup service: creates and starts the support services that belong to the current process,
 * skips those named in {@link StartupServiceConstants.Property#DISABLE_STARTUP_SERVICES} (all of them for
 * {@link StartupServiceConstants#NO_STARTUP_SERVICE}) and stops them in reverse order.
 */
public class DefaultSupportToolsStartupService extends AbstractService {

    private static final String CLASS_NAME = "DefaultSupportToolsStartupService";

    /**
     * Holds only the services whose start returned normally, in start order; stop walks it
     * backwards and then empties it.
     */
    private final List<AbstractService> startedServices = new ArrayList<AbstractService>();

    public DefaultSupportToolsStartupService() {
        super(StartupServiceConstants.Service.DEFAULTSUPPORTTOOLSSTARTUPSERVICE, "Starts the support tools services", "Automatic");
    }

    @Override
    public void start() throws Exception {
        final String METHOD_NAME = "start";
        String disabled = PropertyFile.getInstance().getProperty(StartupServiceConstants.Property.DISABLE_STARTUP_SERVICES, "");
        // Whitespace is removed only around commas and names are matched exactly, so " A,B" yields
        // " A" and "B".
        List<String> disabledNames = Arrays.asList(disabled.split("\\s*,\\s*"));
        // This marker skips every service and also the network receiver, since the method returns
        // before reaching it.
        if (disabledNames.contains(StartupServiceConstants.NO_STARTUP_SERVICE)) {
            Log.notice(CLASS_NAME, METHOD_NAME, "All support tools services are disabled");
            return;
        }
        for (AbstractService service : createServices(AldavioProcess.getInstance())) {
            if (disabledNames.contains(service.getName())) {
                Log.notice(CLASS_NAME, METHOD_NAME, "Service disabled: " + service.getName());
                continue;
            }
            // A service that fails to start is logged and left out of startedServices, so stop
            // never calls its stop, and the services after it still start.
            try {
                service.start();
                startedServices.add(service);
                Log.info(CLASS_NAME, METHOD_NAME, "Service started: " + service.getName());
            } catch (Exception e) {
                Log.error(CLASS_NAME, METHOD_NAME, "Could not start " + service.getName(), e);
            }
        }
        if (AldavioProcess.getInstance().isBasketServer()) {
            // The receiver listens on the NETWORK_SPEED_TEST_PORT property, or on 9876 when that
            // is not set.
            NetworkTester.launchReceiver(new int[] {PropertyFile.getInstance().getInteger("NETWORK_SPEED_TEST_PORT", 9876)});
        }
    }

    /** The support services of the given process, in start order. */
    private List<AbstractService> createServices(AldavioProcess process) throws Exception {
        // The list order is the start order and so the reverse of the stop order. The five common
        // services come first, then the client-only ones; a process that is both client and basket
        // server gets both extra sets.
        List<AbstractService> services = new ArrayList<AbstractService>();
        services.add(RequestManager.getInstance());
        services.add(new SystemStatisticsMonitorService());
        services.add(new SmartStackTraceService());
        services.add(new GeneralizedLoggerService());
        services.add(new MBeanService());
        if (process.isClient()) {
            services.add(new SupportToolsLoggingService());
            services.add(new ShutDownHandlerService());
            services.add(new UserMetricCPUService());
            services.add(new UserMetricMemoryService());
        }
        if (process.isBasketServer()) {
            services.add(new UserMetricsDataSpoolerService());
        }
        return services;
    }

    @Override
    public void stop() throws Exception {
        // The listeners go down before the services, the reverse of start, which launched the
        // receiver after them.
        if (AldavioProcess.getInstance().isBasketServer()) {
            NetworkTester.stopListeners();
        }
        for (int i = startedServices.size() - 1; i >= 0; i--) {
            AbstractService service = startedServices.get(i);
            // Each stop has its own try, so one failing service is logged and the ones started
            // before it are still stopped.
            try {
                service.stop();
            } catch (Exception e) {
                Log.error(CLASS_NAME, "stop", "Could not stop " + service.getName(), e);
            }
        }
        // Emptying the list lets a later start record its services afresh.
        startedServices.clear();
    }
}
