/*
 * Publishes the JVM's total and free memory, plus the combined size of ZConnection's two ticket
 * stores, to the user metrics source every minute. start() schedules one TimerTask on a new Timer
 * that runs at once, and stop() cancels that timer. setColumns() declares the three columns and
 * putNAValue() fills them with "N/A"; both are static and need no started service.
 */
package com.aldavio.tools.support;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.aldavio.library.util.AbstractService;
import com.aldavio.user.metrics.IUserMetricsSource;
import com.aldavio.user.metrics.UserMetricsColumn;
import com.aldavio.user.metrics.UserMetricsSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class UserMetricMemoryService extends AbstractService
{

    private static final long REFRESH_PERIOD = 60000l;

    private static final String CLASS_NAME = UserMetricMemoryService.class
            .getName();

    private static final String SERVICE_NAME = "USERMETRIC_MEMORY_SERVICE";

    private Timer timer;

    private String userID;

    public UserMetricMemoryService()
    {
        super(SERVICE_NAME, "Update UserMetric Memory Service", "Automatic");
    }

    @Override
    public void start() throws Exception
    {
        userID = ZConnection.getInstance().getUserProfile().getUserId();
        // Fetched once per start and captured by the task.
        final IUserMetricsSource userMetricsSource = UserMetricsSource
                .getUserMetricsSource();
        
        // stop() cancels the timer, so each start makes a new one.
        timer = new Timer();
        // Delay 0, so the first values appear immediately; the period is REFRESH_PERIOD (60000
        // ms).
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Map<String, Serializable> metrics = new HashMap<>();
                // Throwable is caught so that one failed run does not end the Timer's thread and
                // with it all later runs.
                try
                {
                    long totalMemory = Runtime.getRuntime().totalMemory();
                    long freeMemory = Runtime.getRuntime().freeMemory();
                    // Sum of the sizes of getTicketStore() and getInboundTicketStore(), put as a
                    // boxed Integer.
                    int tickets = ZConnection.getTicketStore().size() +
                        ZConnection.getInboundTicketStore().size();
                    metrics.put("Tickets", tickets);
                    metrics.put("Total Memory", totalMemory);
                    metrics.put("Free Memory", freeMemory);
                    userMetricsSource.update(userID, metrics);
                } catch (Throwable t)
                {
                    Log.warning(CLASS_NAME, "start",
                            "Unable to update user metrics: " + metrics.toString());
                }
            }
        }, 0, REFRESH_PERIOD);
    }

    @Override
    public void stop() throws Exception
    {
        if (timer != null)
        {
            timer.cancel();
        }
    }
    
    public static void setColumns()
    {
        ArrayList<UserMetricsColumn> columns = new ArrayList<>();
        // Integer for Tickets and Long for the memory values, matching the boxed types the task in
        // start() puts.
        columns.add(new UserMetricsColumn("Tickets", "Memory", Integer.class));
        columns.add(new UserMetricsColumn("Total Memory", "Memory", Long.class));
        columns.add(new UserMetricsColumn("Free Memory", "Memory", Long.class));
        UserMetricsSource.getUserMetricsSource()
                .addColumns(columns);
    }

    /**
     * Reads the user ID itself, so it works without start() having run.
     */
    public static void putNAValue()
    {
        Map<String, Serializable> metrics = new HashMap<>();
        metrics.put("Tickets", "N/A");
        metrics.put("Total Memory", "N/A");
        metrics.put("Free Memory", "N/A");
    
        UserMetricsSource.getUserMetricsSource().update(ZConnection
                .getInstance().getUserProfile().getUserId(), metrics);
    }

}
