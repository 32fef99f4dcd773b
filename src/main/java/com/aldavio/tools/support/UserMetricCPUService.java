/*
 * Samples CPU usage on a timer and writes it to the user metrics source under the columns
 * "Aldavio" and "Top N" for the current user. start() registers as an object listener, sets
 * defaults and reads the UserMetrics application properties. startFetchingCPU() then schedules one
 * TimerTask that uses either SIGAR (the busiest processes plus this process) or the platform
 * OperatingSystemMXBean (this process only). When handleObject() sees a properties refresh and the
 * properties differ from the saved copy, clearVar() cancels the task and restores defaults before
 * the properties are read again and fetching restarts. clearVar() and both update methods are
 * synchronized on the instance, so a reset and a sample do not overlap.
 */
package com.aldavio.tools.support;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;
import com.aldavio.library.util.AbstractService;
import com.aldavio.plugin.applicationproperties.ApplicationProperties;
import com.aldavio.user.metrics.IUserMetricsSource;
import com.aldavio.user.metrics.UserMetricsColumn;
import com.aldavio.user.metrics.UserMetricsSource;
import com.sun.management.OperatingSystemMXBean;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.ArrayUtils;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;

/**
 * Publishes CPU usage to the user metrics columns "Aldavio" and "Top N" on a timer.
 * FETCH_CPU_IMPL in the UserMetrics properties selects SIGAR or JMX, and the service restarts when
 * those properties change.
 */
@Deprecated
public class UserMetricCPUService extends AbstractService implements
        ObjectListener
{

    private static final String CLASS_NAME = UserMetricCPUService.class
            .getName();

    private static final String SERVICE_NAME = "USERMETRIC_CPU_SERVICE";

    private Timer timer;
    
    /**
     * The one scheduled sampling task; clearVar() cancels it so that a restart does not leave two
     * tasks running on the same timer.
     */
    private TimerTask task;
    
    /**
     * Copy of the last UserMetrics properties read by initApplicationProperties();
     * propertiesChanged() compares against it to decide whether a refresh restarts fetching. It is
     * empty when no properties were found.
     */
    private Properties currentProps = new Properties();

    /**
     * Selects the sampling mode, "SIGAR" or "JMX", compared ignoring case; any other value makes
     * startFetchingCPU() publish N/A and schedule nothing.
     */
    private String fetchCPU;

    /**
     * Number of processes listed in "Top N"; defaults to 5 and is overridden by MAX_PROCESS_LIST.
     */
    private int maxProcessList;

    /**
     * Timer period in milliseconds; the REFRESH_PERIOD property is given in seconds and converted
     * when read.
     */
    private long refreshPeriod;
    
    private String userID;

    private IUserMetricsSource userMetricsSource;
    
    private Sigar sigar;

    public UserMetricCPUService()
    {
        super(SERVICE_NAME, "Update UserMetric CPU Service", "Automatic");
    }

    @Override
    public void start() throws Exception
    {
        // stop() cancels the timer, so each start makes a new one.
        timer = new Timer();

        // Registered first so that later property refreshes reach handleObject(); stop() removes
        // the listener.
        registerSharedObjectEvents();
        
        userMetricsSource = UserMetricsSource.getUserMetricsSource();
        userID = ZConnection.getInstance().getUserProfile().getUserId();
        
        // Fixed defaults come first because initApplicationProperties() only overrides the keys
        // that are present.
        fetchCPU = "JMX";
        maxProcessList = 5;
        refreshPeriod = 60000l;
        
        initApplicationProperties();
        startFetchingCPU();
    }

    private void startFetchingCPU() throws Exception
    {
        // SIGAR mode loads the native library and runs getInfo() once, discarding the result,
        // before the first scheduled run.
        if(fetchCPU != null && "SIGAR".equalsIgnoreCase(fetchCPU))
        {
            Log.warning(CLASS_NAME, "startFetchingCPU",
                "Use sigar to update user metrics CPU.");
    
            initializeSigar();
            ignoreFirstMessage();
    
            // First run 5 seconds after scheduling, then every refreshPeriod ms. Throwable is
            // caught inside run() because an uncaught exception would end the Timer's thread and
            // cancel all later runs.
            timer.schedule(
                task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Map<String, Serializable> metrics = new HashMap<>();
                        try
                        {
                            updateCPUInfo(metrics);
                            userMetricsSource.update(userID, metrics);
                        } catch (Throwable t)
                        {
                            Log.warning(CLASS_NAME, "startFetchingCPU",
                            "Unable to update user metrics: " + metrics.toString());
                        }
                    }
                },
                5000l,
                refreshPeriod
            );
        } else if (fetchCPU != null && "JMX".equalsIgnoreCase(fetchCPU)) {
            Log.warning(CLASS_NAME, "startFetchingCPU",
                "Use JMX to update user metrics CPU.");
            // JMX mode needs the com.sun.management subtype, which exposes getProcessCpuTime();
            // without it nothing is scheduled and nothing is published.
            if ( ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean ) {
                operatingSystemMXBean = ( OperatingSystemMXBean ) ManagementFactory
                        .getOperatingSystemMXBean();
                // Baseline for the first delta: the first scheduled run measures the CPU time used
                // since this point.
                lastProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();
                lastSystemTime = System.nanoTime();
                noOfProcessors = Runtime.getRuntime().availableProcessors();
                timer.schedule(
                        task = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                Map<String, Serializable> metrics = new HashMap<>();
                                try
                                {
                                    updateCPUInfoViaJMX(metrics);
                                    userMetricsSource.update(userID, metrics);
                                } catch (Throwable t)
                                {
                                    Log.warning(CLASS_NAME, "startFetchingCPU",
                                            "Unable to update user metrics: " + metrics.toString());
                                }
                            }
                        }, 5000l, refreshPeriod);
            } else {
                Log.info(CLASS_NAME, "startFetchingCPU", " CPU Usage cannot be monitored by JMX.");
            }
        } else {
            // Any other FETCH_CPU_IMPL value writes N/A to both columns once and schedules no
            // task.
            Log.warning(CLASS_NAME, "startFetchingCPU",
                "Not update user metrics CPU.");
            putNAValue();
        }
    }

    /**
     * Fills "Top N" from results[0] and "Aldavio" from results[1]. Failures are logged, leaving
     * the map empty.
     */
    private synchronized void updateCPUInfo(Map<String, Serializable> metrics)
    {
        try
        {
            // getInfo() returns null when the busiest process reads 0% or a per-PID Sigar read
            // fails; the map then stays empty and the caller still sends it.
            String[] results = getInfo();
            if (results != null)
            {
                metrics.put("Aldavio", results[1]);
                metrics.put("Top N", results[0]);
            }
        } catch (Throwable t)
        {
            Log.warning(CLASS_NAME, "start", "Unable to update CPU metrics");
        }

    }

    @Override
    public void stop() throws Exception
    {
        // A cancelled Timer accepts no further tasks, so start() makes a new one; clearVar closes
        // Sigar, which start() makes again in SIGAR mode.
        if (timer != null)
        {
            timer.cancel();
        }
        clearVar();
        ClientSideProcessor.getInstance().removeObjectListener(this);
    }

    private static final String PAIR_DELIMITER = ", ";

    private static final String KEY_VALUE_DELIMITER = " ";

    /**
     * PIDs whose Sigar reads have failed; it only ensures each such PID's error is logged once.
     * Entries are added and never removed.
     */
    private Set<Long> nonAccessibleSet = Collections
            .synchronizedSet(new HashSet<Long>());

    private void initializeSigar() throws Exception
    {
        Log.info(this.getClass().getName(), "initializeSigar",
            "Trying to Load Sigar API");

        // Loads the native library before the Sigar instance is created; a failure propagates to
        // the caller of startFetchingCPU().
        Sigar.load();
        sigar = new Sigar();

        Log.info(this.getClass().getName(), "initializeSigar",
            "Sigar API Loaded Successfully");

    }

    private String[] getInfo() throws Exception
    {

        final SigarProxy proxy = SigarProxyCache.newInstance(sigar);

        Long[] raPids = ArrayUtils.toObject(proxy.getProcList());

        StringBuffer sb = new StringBuffer();

        String[] strings = new String[2];

        // An empty or missing process list and a CPU count of 0 are thrown to the caller, while
        // per-PID read failures return null instead.
        if (raPids != null && raPids.length != 0)
        {

            int numOfCpu = 0;

            try
            {
                numOfCpu = proxy.getCpuList().length;
            } catch (SigarException e)
            {
                Log.error(this.getClass().getName(), "getInfo", e.getMessage());
            }

            if (numOfCpu == 0)
            {
                throw new Exception("Failed retreiving Cpu number");
            }

            // Arrays.asList is a view over raPids, so the sort reorders that array. PIDs end up in
            // descending Sigar percent, with unreadable PIDs counted as 0.
            List<Long> pidList = Arrays.asList(raPids);

            Collections.sort(pidList, new Comparator<Long>()
            {
                public int compare(Long pid1, Long pid2)
                {

                    Double pid1Percent = 0.0, pid2Percent = 0.0;

                    try
                    {
                        pid2Percent = proxy.getProcCpu(pid2).getPercent();
                    } catch (SigarException e)
                    {

                        if (!nonAccessibleSet.contains(pid2))
                        {
                            Log.error(this.getClass().getName(), "getInfo",
                                e.getMessage());
                            nonAccessibleSet.add(pid2);
                        }
                    }

                    try
                    {
                        pid1Percent = proxy.getProcCpu(pid1).getPercent();
                    } catch (SigarException e)
                    {

                        if (!nonAccessibleSet.contains(pid1))
                        {
                            Log.error(this.getClass().getName(), "getInfo",
                                e.getMessage());
                            nonAccessibleSet.add(pid1);
                        }
                    }

                    return pid2Percent.compareTo(pid1Percent);

                }
            });

            // The first maxProcessList PIDs after the sort, in order; with the default of 5 the
            // set holds the five busiest.
            Set<Long> newList = new LinkedHashSet<>(pidList.subList(0,
                maxProcessList));

            if (!newList.isEmpty())
            {
                final Long tempPid = newList.iterator().next();

                try
                {
                    // If even the busiest process reads 0% or less, the sample counts as empty and
                    // null is returned, so nothing is published for that run.
                    if (proxy.getProcCpu(tempPid).getPercent() <= 0)
                        return null;
                } catch (SigarException e)
                {

                    if (!nonAccessibleSet.contains(tempPid))
                    {
                        Log.error(this.getClass().getName(), "getInfo",
                            e.getMessage());
                        nonAccessibleSet.add(tempPid);
                    }

                    return null;
                }
            }

            Iterator<Long> iter = newList.iterator();
            Long pid = new Long(0);

            try
            {
                while (iter.hasNext())
                {
                    pid = iter.next();
                    // Every entry is preceded by ", ", and the leading one is cut off at the
                    // substring below. An example result is "java 40%, aldavio 3.5%".
                    sb.append(PAIR_DELIMITER);

                    sb = gatherInfo(proxy, pid, numOfCpu, sb);
                }
            } catch (SigarException e)
            {
                if (!nonAccessibleSet.contains(pid))
                {
                    Log.error(this.getClass().getName(), "getInfo",
                        e.getMessage());
                    nonAccessibleSet.add(pid);
                }

                return null;
            }

            // Drops the leading ", " of the first entry; an empty buffer gives an empty string.
            strings[0] = sb.length() == 0 ? "" : sb.substring(PAIR_DELIMITER.length());

            try
            {

                // Second element is this process's own percent, read through proxy.getPid().
                strings[1] = gatherAldavioCpuInfo(proxy, proxy.getPid(),
                    numOfCpu);
            } catch (SigarException e)
            {

                if (!nonAccessibleSet.contains(proxy.getPid()))
                {
                    Log.error(this.getClass().getName(), "getInfo",
                        e.getMessage());
                    nonAccessibleSet.add(proxy.getPid());
                }

                return null;
            }

            return strings;

        } else
        {
            throw new Exception("Failed Retreiving PID's from the System");
        }

    }

    /**
     * Appends "<name> <percent>%". The name is "aldavio" for this process. Example: a Sigar
     * percent of 1.6 on 4 CPUs gives 1.6*100/4 = 40, shown as "40%". Format "#.##" keeps up to two
     * decimals, with no trailing zeros.
     */
    private StringBuffer gatherInfo(final SigarProxy proxy, final Long pid,
            final int numOfCpu, final StringBuffer sb) throws Exception
    {
        final ProcCpu procCpu = proxy.getProcCpu(pid);
        DecimalFormat df = new DecimalFormat("#.##");
        double cpuPerc, revisedCpuPerc;

        if (procCpu != null)
        {
            cpuPerc = procCpu.getPercent();
            revisedCpuPerc = cpuPerc * 100 / numOfCpu;

        } else
            cpuPerc = revisedCpuPerc = -1;

        if (pid.equals(proxy.getPid()))
            sb.append("aldavio").append(
                KEY_VALUE_DELIMITER);
        else
            sb.append(parse(ProcUtil.getDescription(proxy, pid))).append(
                KEY_VALUE_DELIMITER);
        sb.append(String.valueOf(df.format(revisedCpuPerc)))
                .append("%");

        return sb;
    }

    private String parse(final String str)
    {
        // With no backslash lastIndexOf gives -1 and the whole string is kept; "C:\app\tool.exe"
        // becomes "tool.exe".
        return str.substring(str.lastIndexOf("\\") + 1);
    }

    /**
     * Same scaling and format as gatherInfo(), but it returns only the value: a Sigar percent of
     * 0.2 on 4 CPUs gives 0.2*100/4 = 5, returned as "5%".
     */
    private String gatherAldavioCpuInfo(final SigarProxy proxy,
            final Long pid, final int numOfCpu) throws Exception
    {
        final ProcCpu procCpu = proxy.getProcCpu(pid);
        DecimalFormat df = new DecimalFormat("#.##");

        double cpuPerc, revisedCpuPerc;

        if (procCpu != null)
        {
            cpuPerc = procCpu.getPercent();
            revisedCpuPerc = cpuPerc * 100 / numOfCpu;

        } else
            cpuPerc = revisedCpuPerc = -1;

        return String.valueOf(df.format(revisedCpuPerc)) + "%";

    }

    /**
     * Runs getInfo() once and drops the result; errors are logged so they do not stop
     * startFetchingCPU().
     */
    private void ignoreFirstMessage()
    {
        try
        {
            getInfo();
        } catch (Exception e)
        {
            Log.error(this.getClass().getName(), "SigarFirstReading",
                e.getMessage());
        }

    }

    /**
     * Declares two String columns in the "CPU" group; their keys must match the ones put into the
     * maps by the update methods.
     */
    public static void setColumns()
    {
        ArrayList<UserMetricsColumn> columns = new ArrayList<>();
        columns.add(new UserMetricsColumn("Aldavio", "CPU", String.class));
        columns.add(new UserMetricsColumn("Top N", "CPU", String.class));

        UserMetricsSource.getUserMetricsSource()
                .addColumns(columns);
    }

    /**
     * Static, so it runs without a started service; it reads the user ID itself instead of using
     * userID.
     */
    public static void putNAValue()
    {
        Map<String, Serializable> metrics = new HashMap<>();
        metrics.put("Aldavio", "N/A");
        metrics.put("Top N", "N/A");

        UserMetricsSource.getUserMetricsSource().update(ZConnection
            .getInstance().getUserProfile().getUserId(), metrics);
    }
    
    private synchronized void updateCPUInfoViaJMX(Map<String, Serializable> metrics)
    {
        metrics.put("Aldavio", getCPUUsageViaJMX());
        // JMX reports only this process's time, so in this mode "Top N" is always "N/A".
        metrics.put("Top N", "N/A");
    }

    /**
     * Static state shared by all instances; startFetchingCPU() sets it and clearVar() resets it.
     */
    private static long lastProcessCPUTime;
    private static long lastSystemTime;
    private static int noOfProcessors;
    private static OperatingSystemMXBean operatingSystemMXBean;

    public String getCPUUsageViaJMX() {
        String cpuPerc = "0";
        try {
            long currentSystemTime = System.nanoTime();
            // After clearVar() the bean is null and "0" is returned without moving the baseline.
            if (operatingSystemMXBean == null) return cpuPerc;
            long currentProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();

            // Process CPU nanoseconds over elapsed wall-clock nanoseconds, as a percent of all
            // processors. Example: 30 s of CPU in 60 s on 2 processors gives 30/60*100/2 = 25,
            // formatted as "25.00 %".
            Double cpuperc = ((double)(currentProcessCPUTime - lastProcessCPUTime)) / ((double)(currentSystemTime - lastSystemTime)) * 100 / noOfProcessors;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            cpuPerc = decimalFormat.format(cpuperc) + " %";

            // The baseline moves forward only after a successful computation, so each run covers
            // the interval since the previous one.
            lastProcessCPUTime = currentProcessCPUTime;
            lastSystemTime = currentSystemTime;
        } catch (Exception e) {
            Log.error(this.getClass().getName(), "getCPUUsage", e);
        }
        return cpuPerc;
    }
    
    private void registerSharedObjectEvents() {
        ClientSideProcessor.getInstance().addObjectListener(this);
    }

    public void handleObject(Object object) {
        if (object instanceof Map) {
            try {
                Map map = (Map) object;
                // Reacts only to a map whose source and target are both "ApplicationProperties"
                // and whose value is "clearCache"; other objects are ignored.
                if ("ApplicationProperties".equals(map.get("source"))
                        && "ApplicationProperties".equals(map.get("target"))
                        && "clearCache".equals(map.get("value"))) {
                    Log.info(CLASS_NAME, "handleObject", "Application properties refresh.");
                    // The cache is cleared before propertiesChanged() runs, so the comparison uses
                    // fresh data.
                    ApplicationProperties.getInstance().clearCache();
                    if (propertiesChanged()) {
                        // The old task is cancelled and defaults are restored before the new
                        // properties are read and fetching restarts. A run already under way
                        // holds the same lock, so Sigar and the JMX fields are not reset under it.
                        synchronized (this) {
                            clearVar();
                            initApplicationProperties();
                            startFetchingCPU();
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(CLASS_NAME, "onSharedObjectEvent", e);
            }
        }
    }
    
    /**
     * Returns true when the UserMetrics properties differ from currentProps, when they are gone
     * while currentProps is non-empty, or when no properties map is returned. Absent properties
     * with an empty currentProps count as unchanged.
     */
    private boolean propertiesChanged() throws Exception {
        ApplicationProperties ap = ApplicationProperties.getInstance();
        Map<String, Properties> appIDPropertiesMap = ap.getEffectiveData(ZConnection.getInstance().getUserProfile().getUserId());
        if (appIDPropertiesMap != null) {
            Properties prop = appIDPropertiesMap.get("UserMetrics");
            if (prop != null) {
                if (prop.equals(currentProps)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (currentProps != null && !currentProps.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }
    
    /**
     * Replaces the contents of currentProps in place with prop's entries; null leaves it empty.
     */
    private void saveProperties(Properties prop) {
        if (currentProps != null) {
            currentProps.clear();
        }
        if (prop != null) {
            currentProps.putAll(prop);
        }
    }
    
    /**
     * Cancels the current task and closes Sigar but keeps the Timer, so startFetchingCPU() can
     * schedule on it again. It then restores the same defaults that start() sets.
     */
    private synchronized void clearVar() {
        operatingSystemMXBean = null;
        lastProcessCPUTime = 0;
        lastSystemTime = 0;
        noOfProcessors = 0;
        if (task != null) {
            task.cancel();
        }
        if (sigar != null) {
            sigar.close();
        }
        fetchCPU = "JMX";
        maxProcessList = 5;
        refreshPeriod = 60000l;
    }
    
    /**
     * A bad number or a failed cast is logged at info level and skips the remaining keys and
     * saveProperties(), leaving currentProps as it was.
     */
    private void initApplicationProperties() {
        try {
            ApplicationProperties ap = ApplicationProperties.getInstance();
            Map<String, Properties> appIDPropertiesMap = ap.getEffectiveData(ZConnection.getInstance().getUserProfile().getUserId());
            if (appIDPropertiesMap != null) {
                Properties prop = appIDPropertiesMap.get("UserMetrics");
                if (prop != null) {
                    if (prop.get("FETCH_CPU_IMPL") != null) {
                        fetchCPU = ((String) prop.get("FETCH_CPU_IMPL")).trim();
                    }
                    if (prop.get("MAX_PROCESS_LIST") != null) {
                        maxProcessList = Integer.valueOf((String) prop.get("MAX_PROCESS_LIST"));
                    }
                    if (prop.get("REFRESH_PERIOD") != null) {
                        // Seconds to milliseconds: "120" gives 120000.
                        refreshPeriod = Long.valueOf((String) prop.get("REFRESH_PERIOD")) * 1000;
                    }
                }
                saveProperties(prop);
            } else {
                saveProperties(null);
            }
        } catch (Exception e) {
            Log.info(CLASS_NAME, "initialize application properties", e);
        }
    }

}
