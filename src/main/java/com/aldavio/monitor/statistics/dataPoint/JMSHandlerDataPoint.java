/*
 * Gathers per-user JMS message-counter statistics for the basket server process and publishes them
 * as one statistics bean. init creates the bean and starts a single-thread task that runs at once
 * and then every minute: it connects over JMX to the broker's management beans, lists the durable
 * subscriptions of one topic, reads each subscription queue's message-counter table as HTML,
 * appends that HTML to a daily, size-rolled stats file, and parses the counts. Counts for users
 * the protocol driver reports as connected go into a shared concurrent map, keyed by client ID,
 * that is set as the bean's snapshot each tick. The JMX handles and the connection flag are shared
 * between that task and stopDatapoint, which ends the cycle.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.indigo.basketserver.IServerSideProtocolDriver;
import com.indigo.basketserver.ServerSideConnection;
import com.indigo.utils.Log;
import com.indigo.utils.jms.ClientData;
import com.indigo.utils.jms.JMSJNDIPropertiesUtil;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;
import com.aldavio.tools.support.userMetrics.UserMetricsConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.hornetq.api.core.SimpleString;
import org.hornetq.api.core.management.ObjectNameBuilder;
import org.hornetq.api.core.management.QueueControl;
import org.hornetq.api.jms.management.TopicControl;

/**
 * Read JMS statistics 
 */
public class JMSHandlerDataPoint extends AbstractSystemStatisticsDataPoint
{
    private final String CLASS_NAME = JMSHandlerDataPoint.class.getName();

    /**
     * True after connect succeeds; closeConnector clears it, and so does getClientDatas when
     * topicControl is null, which makes the next tick reconnect. It is volatile because
     * closeConnector also runs on the thread that calls stopDatapoint.
     */
    private volatile boolean isConnectionActive = false;

    /**
     * Cleared only by stopDatapoint and read at the start of each tick; it is never set back to
     * true.
     */
    private volatile boolean running = true;


    // property file object.
    private PropertyFile props;
    /**
     * The four JMX handles are filled by connect and cleared together by closeConnector;
     * JMSMessageCount reads topicControl and mbsc through the outer instance.
     */
    private ObjectName objectName;
    private JMXConnector connector;
    private MBeanServerConnection mbsc;
    private TopicControl topicControl;

    private final String JMX_URL_PREFIX = "service:jmx:remoting-jmx://";
    private final String JMX_URL_SUFFIX = ":9999";
    /**
     * Names the topic whose durable subscriptions are read; getHtmlString also prefixes it with
     * "jms.topic." to name each subscription's core queue.
     */
    private final String topicName = "serverPublishTopic";

    /**
     * Keyed by client ID. Entries are replaced for connected users each tick and never removed
     * here, so a user keeps the last values stored for them. The same map instance is handed to
     * the bean on every tick.
     */
    private Map<String, Map<String, Serializable>> jmsMetrices = new ConcurrentHashMap<String, Map<String, Serializable>>();

      /** how often the JMS metrics is updated. **/
    private static final long REFRESH_PERIOD = 1 * 60 * 1000; // millis.


    private static final String JMS_STATISTICS_KEY = SystemStatisticsConstants.SystemStatistics.JMS_STATISTICS.getKey();
    /**
     * These column names serve as keys in each user's metrics map and must also match the header
     * cell text of the message-counter table exactly, as parseHTML compares them.
     */
    private static final String JMS_COUNT_KEY = UserMetricsConstants.UserMetricsColumns.JMS_COUNT.getColumnName();
    private static final String JMS_DEPTH_KEY = UserMetricsConstants.UserMetricsColumns.JMS_DEPTH.getColumnName();
    private static final String JMS_DELTA_KEY = UserMetricsConstants.UserMetricsColumns.JMS_DELTA.getColumnName();
    private static final String JMS_DEPTH_DELTA_KEY = UserMetricsConstants.UserMetricsColumns.JMS_DEPTH_DELTA.getColumnName();
    private static final String JMS_LAST_ADD_KEY = UserMetricsConstants.UserMetricsColumns.JMS_LAST_ADD.getColumnName();
    /**
     * Null until init runs, so getStatistics returns a map with a null value before that.
     */
    private StatisticsDataBean JMSDataBean;


    /**
     * Returns a new list on every call, holding just the basket server process code.
     */
    @Override
    public List<AldavioProcess.ProcessCode> enabledForProcesses() 
    {

        List<AldavioProcess.ProcessCode> processes = new ArrayList<AldavioProcess.ProcessCode>();

        processes.add(AldavioProcess.ProcessCode.BASKET_SERVER);
        
         return processes;
        
   }

    @Override
    public void init()
    {
        // The bean is assigned before the task is scheduled, because the first tick starts at once
        // on another thread and ends by setting the bean's snapshot.
        this.JMSDataBean = new StatisticsDataBean(JMS_STATISTICS_KEY);
        constructStatistics();
    }
    @Override
    public Map<String, StatisticsDataBean> getStatistics() 
    {
        // A new one-entry map each call, always holding the same bean instance.
        Map<String, StatisticsDataBean> ststisticBeans = new HashMap<String, StatisticsDataBean>(1);
        ststisticBeans.put(JMS_STATISTICS_KEY, JMSDataBean);
        return ststisticBeans;
    }
    
    /**
     * Closes the connection at once; the scheduler itself stops only at its next tick, up to one
     * refresh period later.
     */
    @Override
    public void stopDatapoint() 
    {
        running = false;
        closeConnector();
    }

    private void constructStatistics()
    {

        // The executor is held only in this local variable and the task captures it, so only the
        // task itself can shut it down.
        ScheduledExecutorService executerService  = Executors.newSingleThreadScheduledExecutor();

        // Runs at once, then every 60000 ms on a single thread. Each tick checks running first, so
        // after stopDatapoint the next tick closes any connector a tick opened meanwhile and shuts
        // the executor down instead of reconnecting.
        executerService .scheduleAtFixedRate(new Runnable() 
        { 
            public void run() 
            {
                if(!running)
                {
                    closeConnector();
                    executerService.shutdown();
                    return;
                }
                  props = PropertyFile.getInstance();
                  // A new helper each tick; as an inner class it reads the current topicControl
                  // and mbsc of this instance.
                  JMSMessageCount jmsMessageCount = new JMSMessageCount();
                  // Starts empty so the error log below always has a map to print; if an error
                  // occurs later, the log shows the metrics of the last user stored.
                  Map<String, Serializable> metrics = new HashMap<String, Serializable>();
                  try
                  {
                      // getting the user metrics and updating the user metrics map for all users.
                      if (!isConnectionActive)
                      {
                          // A false result returns before the snapshot line, so that tick
                          // publishes nothing; an exception from connect goes to the catch below
                          // instead.
                          if (!connect())
                          {
                              Log.notice(CLASS_NAME, "run()", "Unable to create topic control which is used to obtain metrics for all subscriptions");
                              return;
                          }
                          isConnectionActive = true;
                      }

                      // On failure getClientDatas has already closed the connector and cleared
                      // isConnectionActive, so the next tick connects again.
                      List<ClientData> clientDatas = jmsMessageCount.getClientDatas();
                      if (clientDatas != null && clientDatas.size() > 0) 
                      {
                        
                          IServerSideProtocolDriver serverDriver = ServerSideConnection.getProtocolDriver();
                          Set<String> connectedUsers = null;

                          // check if the users are logged in currently

                          
                          try 
                          {
                            connectedUsers = serverDriver.getConnectedUsers();
                          } 
                          catch (Exception e1) 
                          {
                            // If the driver call fails, the empty set means no user is updated
                            // this tick, while earlier entries remain.
                            connectedUsers = new HashSet<String>();
                          }


                          for (int i=0; i < clientDatas.size(); i++) 
                          {
                              ClientData clientData = clientDatas.get(i);
                              String userID = clientData.getClientID();
                              // Users not connected keep whatever entry they already have in
                              // jmsMetrices.
                              if (connectedUsers.contains(userID)) 
                              {
                                // A new map per user, so the map already stored for the previous
                                // user is not changed.
                                metrics = new HashMap<String, Serializable>();
                                metrics.put(JMS_COUNT_KEY, clientData.getCount());
                                metrics.put(JMS_DEPTH_KEY, clientData.getDepth());
                                metrics.put(JMS_DELTA_KEY, clientData.getCountDelta());
                                metrics.put(JMS_DEPTH_DELTA_KEY, clientData.getDepthDelta());
                                metrics.put(JMS_LAST_ADD_KEY, clientData.getLastAdd());
                                jmsMetrices.put(userID, metrics);
                              }
                          }
                      }

                } 
                catch (Throwable t) 
                {
                  // Catching Throwable lets the tick reach the snapshot line and keeps later ticks
                  // scheduled, because an exception thrown out of run would cancel the fixed-rate
                  // task.
                  Log.error(CLASS_NAME,"start","Unable to update user metrics: " + metrics.toString(),t);
                }
  
                // Reached on every tick except when running is false or connect returned false, so
                // even after an error the bean gets the map with its previous values.
                JMSDataBean.setCurrentSnapshot(jmsMetrices);

            } 
        }, 0, REFRESH_PERIOD, TimeUnit.MILLISECONDS); 
    }

    protected boolean connect() throws Exception
    {
        // A connector left open by a connect that failed half-way is closed before a new one
        // takes its place.
        closeConnector();
        objectName = ObjectNameBuilder.DEFAULT.getJMSTopicObjectName(topicName);
        // Falls back to "localhost" when the property is absent.
        String namingProviderURL = props.getProperty("java.naming.provider.url", "localhost");
        String url = JMSJNDIPropertiesUtil.extractIpFromNamingProviderURL(namingProviderURL);
        String jmxURL = JMX_URL_PREFIX + url + JMX_URL_SUFFIX;

        connector = JMXConnectorFactory.connect(new JMXServiceURL(jmxURL),new HashMap());
        mbsc = connector.getMBeanServerConnection();
        // Building a JMX proxy makes no remote call, so a wrong object name or unreachable bean
        // shows up only on the first method call, listDurableSubscriptions.
        topicControl = (TopicControl) MBeanServerInvocationHandler.newProxyInstance(mbsc, objectName, TopicControl.class, false);

        if (topicControl != null)
        {
            Log.notice("JMSMetricsHandlerService", "connect()", "Successfully established connection to application server.");
            return true;
        }

        return false;
    }

    /**
     * Called by stopDatapoint, by the task when stopping, before each connect and after a failed
     * read. Errors from close are swallowed; the handles are still cleared in finally, and the
     * flag is cleared even when no connector exists.
     */
    public void closeConnector()
    {
        if (connector != null) 
        {
            try 
            {
                connector.close();
            } catch (Throwable e) 
            {

            } finally 
            {

              connector = null;
              mbsc = null;
              objectName = null;
              topicControl = null;
            }
        }
      isConnectionActive = false;
    }

    /*
     * This will give the JMS metrics in HTML format. The HTML is parsed to get the details of the user subscriptions.
     */
    private class JMSMessageCount 
    {
        private final String CLASS_NAME = JMSMessageCount.class.getName();

        /**
         * 24 * 60 * 60 * 1000 = 86400000 ms, used to turn the configured days to live into
         * milliseconds.
         */
        private long MILLISECONDS_PER_DAY = 86400000L;
        /**
         * Gives the daily base name jms_stats_yyyyMMdd; rolled files append _1, _2 and so on
         * before the extension.
         */
        private final String dateFormatPattern= "yyyyMMdd";
        private final String extension = ".htm";
        /**
         * All three patterns are reluctant and compiled without DOTALL, so a row or cell whose
         * markup spans a line break is not matched.
         */
        private final Pattern dataPattern =  Pattern.compile("<td[^>]*?>(.*?)</td>");
        private final Pattern headerPattern =  Pattern.compile("<th[^>]*?>(.*?)</th>");
        private final Pattern rowPattern =  Pattern.compile("<tr[^>]*?>(.*?)</tr>");
        /**
         * Swapped for the formatted opening tag only when the HTML begins with this exact text.
         */
        private final String tableHeader = "<table class=\"hornetq-message-counter\">";
        private final String formattedTableHeader = "<table class=\"hornetq-message-counter\" width=\"100%\" border=\"1\" cellpadding=\"1\" cellspacing=\"1\">";

        /**
         * Returns one ClientData per subscription whose table parsed, each tagged with its client
         * ID; an empty list means nothing to update.
         */
        public List<ClientData> getClientDatas() throws Exception 
        {
            // The list is only filled and read on the task thread here; synchronization comes from
            // the wrapper itself.
            List<ClientData> clientDatas = Collections.synchronizedList(new ArrayList<ClientData>());
            Writer htmlWriter = null;

            try
            {
                // With no topic control the connection is marked inactive and an empty list is
                // returned, so the caller updates nobody and the next tick reconnects.
                if (topicControl != null) 
                {

                    Object[] durableSubscriptions = null;
                    durableSubscriptions = topicControl.listDurableSubscriptions();
                    // The file is chosen once per call in append mode, so every subscription of
                    // this tick goes into one file, even if it passes the size limit part way.
                    htmlWriter = new BufferedWriter(new FileWriter(getFileName(), true));

                    for (int i=0; i < durableSubscriptions.length;i++) 
                    {

                        // Index 0 of each entry is used as the queue name and index 2 as the
                        // client ID.
                        Object[] subscription = (Object[]) durableSubscriptions[i];
                        // This call is outside the inner try, so a failure here ends the loop,
                        // goes to the outer catch and closes the connector.
                        String messageCounterAsHTML = getHtmlString(subscription);

                        // Failures in parsing or tagging one subscription are logged and the loop
                        // continues with the next.
                        try 
                        {
                            if(messageCounterAsHTML != null)
                            {
                                ClientData clientData = writeRec(messageCounterAsHTML ,htmlWriter);

                                if(clientData != null)
                                {
                                    String clientid = (subscription[2].toString());
                                    clientData.setClientID(clientid);
                                    clientDatas.add(clientData);
                                }
                                
                            }
                        } catch (Throwable t) 
                        {
                            Log.error(CLASS_NAME, "JMSMessageCount:getClientDatas", t);
                        }
                    }
                } else 
                {
                    isConnectionActive = false;
                }
            }

            catch (Exception e)
            {
                // Closing clears isConnectionActive before the exception is rethrown to run, so
                // the next tick builds a new connection.
                closeConnector();
                throw e;
            } finally 
            {

                // Closed in finally so the file handle is released on success and on failure; a
                // close error is logged rather than replacing the original exception.
                if (htmlWriter != null) 
                {

                  try 
                  {
                    htmlWriter.close();
                  } catch (Throwable t) 
                  {
                    Log.error(CLASS_NAME, "JMSMessageCount:getClientDatas", t);
                  }
                }
            }

            return clientDatas;
         }

        private String getHtmlString(Object[] subscription) throws Exception 
        {
            // The core queue is named within address "jms.topic." plus the topic name, using the
            // subscription's queue name from index 0; that element must be a String or the cast
            // fails.
            ObjectName coreQueueName = ObjectNameBuilder.DEFAULT.getQueueObjectName(new SimpleString("jms.topic." + topicName),
                    new SimpleString((String) subscription[0]));
            QueueControl coreQueueControl = (QueueControl) MBeanServerInvocationHandler.newProxyInstance(mbsc, coreQueueName, QueueControl.class, false);
            return coreQueueControl.listMessageCounterAsHTML();
        }

    /** 
     * This method will give name of the log file in which JMS stats are written into.
     * It rolls the file over by size, reading the max file size from the property file
     * each time so that a changed value takes effect.
     */
     
    private String getFileName() 
    {
        // Stats files live under the data directory in logs/jmscount.
        String jms_stats_folder = PropertyFile.getInstance().getDataDir() + File.separator + "logs" + File.separator + "jmscount";
        File folder = new File(jms_stats_folder);

        if (!folder.exists()) 
        {
            folder.mkdirs();
        }

        String firstFileForTheDay = "jms_stats_" + (new SimpleDateFormat(dateFormatPattern)).format(Calendar.getInstance().getTime());
        // Listed before today's first file is created, so that file is not in the array when it is
        // new, but latestFile already points at it.
        String[] files = folder.list();
        File latestFile = new File(folder, firstFileForTheDay + extension);

        if (!latestFile.exists()) 
        {
            Log.info(CLASS_NAME, "JMSMessageCount:getFileName", "creating new file for the day : " + latestFile.getName());

            try {
                latestFile.createNewFile();
            } catch (IOException e) {
                Log.error(CLASS_NAME, "JMSMessageCount:getFileName", "could not create new file: " + latestFile.getAbsolutePath());
            }

            // Old files are purged only when today's first file is missing, which normally happens
            // once a day.
            removeOldFiles(jms_stats_folder); // this should be invoked only when a new log file is created.
        }

        // Picks the most recently modified file whose name contains today's base name; with >= a
        // tie goes to the file met later in the listing, so jms_stats_D_1.htm written after
        // jms_stats_D.htm wins.
        for (String filename : files) 
        {
            File file = new File(folder, filename);

            // check if the file belongs to the current date
            if (file.getName().contains(firstFileForTheDay)) 
            {
                // get the latest file modified in the folder for the current date
                if (file.lastModified() >= latestFile.lastModified()) 
                {
            
                    latestFile = file;
                }
            }
        }

        // The limit is in megabytes; zero or a negative value falls back to 1 MB.
        double maxFileLengthMB = PropertyFile.getInstance().getStatsSize();

        if (maxFileLengthMB <= 0)
        {

            // default the log file to 1 MB
            maxFileLengthMB = 1;
        }
        

        // With 1 MB the limit is 1048576 bytes, so a file of 1048577 bytes causes a roll.
        if (latestFile.length() > maxFileLengthMB * 1024 * 1024) 
        {
            // rollover the latest file - if the max size is over the configured value
            latestFile = rolloverStatsFile(folder, latestFile.getName(), firstFileForTheDay);
        }

        return latestFile.getAbsolutePath();
    }

    /*
     * This method switches to a different stats file for the same day.
     */
    private File rolloverStatsFile(File statsFileFolder, String latestFileName, String firstFileForTheDay) 
    {
        StringBuilder latestFileNumberBuffer = new StringBuilder(latestFileName);
        // Strips the base name and extension: jms_stats_D_3.htm leaves "_3", and jms_stats_D.htm
        // leaves an empty string.
        String latestFileNumber = latestFileNumberBuffer.substring(firstFileForTheDay.length(), latestFileNumberBuffer.length() - extension.length());

        if (latestFileNumber.contains("_")) 
        {
            latestFileNumber = latestFileNumber.replace("_", "").trim();
        }

        // The empty case and a number that fails to parse both keep 0 here, so the next file
        // becomes _1.
        int fileNumber = 0;

        if (!latestFileNumber.trim().equals("")) 
        {
            try 
            {
                fileNumber = Integer.parseInt(latestFileNumber.toString());
            } catch (NumberFormatException nfe) 
            {
                // must not be able to get the file number, pick up the first file
                Log.error(CLASS_NAME, "JMSMessageCount:getFileName", "could not get file number from : " + latestFileName);
            }
        }

        // Continuing the example, 3 becomes 4 and the new file is jms_stats_D_4.htm.
        fileNumber++;
        StringBuilder newFileName = new StringBuilder(firstFileForTheDay);
        newFileName.append("_");
        newFileName.append(String.valueOf(fileNumber));
        newFileName.append(extension);

        File newFile = new File(statsFileFolder, newFileName.toString());

        try {
            // createNewFile returns false without error when the file already exists, and the
            // writer then appends to it.
            newFile.createNewFile();
        } catch (IOException e) {
            Log.error(CLASS_NAME, "JMSMessageCount:getFileName", "could not create new file: " + newFile.getAbsolutePath());
        }

        return newFile;
    }

    /**
     * This method is responsible for removing the older file based on the configured number of days.
     * 'daystolive' value configured in the propert file is the number of days a date stamped log file will last.
     * only the files in the stats directory that are older than that will be removed.
     */
    private void removeOldFiles(String folderName) 
    {
        File logFileDir = new File(folderName);

        // number of days the log file has to live.

        long MAX_DURATION = PropertyFile.getInstance().getLogDaysToLive() * MILLISECONDS_PER_DAY;

        // Zero or negative days to live turn off the purge; 7 days give 604800000 ms.
        if (MAX_DURATION <= 0) 
        {
            return;
        }

        final long CURRENT_TIME =  System.currentTimeMillis();

        // Any entry in the folder is checked by modification age, not only names with the stats
        // prefix; today's newly created file is too recent to match.
        File[] expiredFiles = logFileDir.listFiles(new FileFilter() 
        {
            public boolean accept(File f) 
            {
                return (CURRENT_TIME - f.lastModified()) >= MAX_DURATION;
            }
        });

        // A delete that fails is not reported; only successful removals are logged.
        for (int i = expiredFiles.length - 1; i >= 0; i--) 
        {
            boolean deleted = expiredFiles[i].delete();

            if (deleted) 
            {
                Log.info(CLASS_NAME, "JMSMessageCount:removeOldFiles", "Removing old stats file : " + expiredFiles[i].getName());
            }
        }
    }

    /*
     * Parse the HTML text obtained and update the clientData.
     */
    private ClientData parseHTML(String htmlText) 
    {

        // Every index starts at 0, so a column missing from the header keeps index 0. With only
        // count at 0 and depth at 1 in the header, cell 0 matches count first in the else-if
        // chain, so only count and depth are set. An input with no rows returns an empty
        // ClientData, not null.
        ClientData clientData = new ClientData();
        int countIndex = 0;
        int countDeltaIndex = 0;
        int depthIndex = 0;
        int depthDeltaIndex = 0;
        int lastAddIndex = 0;

        Matcher rowMatcher = rowPattern.matcher(htmlText); // htmlText contains markup for an HTML table
        boolean parsedHeaders = false;
        String group;
        Matcher matcher;

        while (rowMatcher.find()) 
        { // Find each match in an HTML row

            // The first matched row is taken as the header; each later row overwrites the values,
            // so the last data row wins.
            if (parsedHeaders) 
            {
                // Get the contents of each cell (requires a regex)
                matcher = dataPattern.matcher(rowMatcher.group(1)); // group 1 is "stuff inside cell
                int index = 0;

                while (matcher.find()) 
                {
                    group = matcher.group(1);

                    // The else-if order means each cell sets at most one field, with count checked
                    // first.
                    if (index == countIndex) 
                    {
                        clientData.setCount(group);
                    } 
                    else if (index == countDeltaIndex) 
                    {
                        clientData.setCountDelta(group);
                    } 
                    else if (index == depthIndex) 
                    {
                        clientData.setDepth(group);
                    } 
                    else if (index == depthDeltaIndex) 
                    {
                        clientData.setDepthDelta(group);
                    } 
                    else if (index == lastAddIndex) 
                    {
                        clientData.setLastAdd(group);
                    }
                  index++;
                }
            } 
            else 
            { // header row
                matcher = headerPattern.matcher(rowMatcher.group(1));
                int index = 0;

                while (matcher.find()) 
                {
                    group = matcher.group(1);

                    if (JMS_COUNT_KEY.equals(group)) 
                    {
                        countIndex = index;
                    } 
                    else if (JMS_DELTA_KEY.equals(group)) 
                    {
                        countDeltaIndex = index;
                    } 
                    else if (JMS_DEPTH_KEY.equals(group)) 
                    {
                        depthIndex = index;
                    } 
                    else if (JMS_DEPTH_DELTA_KEY.equals(group)) 
                    {
                        depthDeltaIndex = index;
                    } 
                    else if (JMS_LAST_ADD_KEY.equals(group)) 
                    {
                        lastAddIndex = index;
                    }
                    index++;
                }
                // Set even when the first row had no header cells, so every row after the first is
                // read as data.
                parsedHeaders = true;
            }
        }

        return clientData;
     }


    /** write to a file on disk. */
    private ClientData writeRec(String messageCounterAsHTML ,Writer htmlWriter) 
    {
        ClientData clientData = null;

        try {

            String formattedHTML = formatMessageCounter(messageCounterAsHTML);
            // Parsed before writing, so a failed write still returns this subscription's counts.
            clientData = parseHTML(formattedHTML);
            htmlWriter.write(formattedHTML);

            // Flushed after each subscription so its table reaches the file even if a later
            // subscription fails.
            htmlWriter.flush();
        } catch (Throwable te) 
        {
            // A failure while parsing returns null, so this subscription is skipped by the
            // caller; one while writing keeps the parsed counts.
            Log.error(CLASS_NAME, "JMSMessageCount:writeRec", te);
        }

        return clientData;

    }


    /* Adds width, border and cell spacing attributes to the message counter table.*/
    private String formatMessageCounter(String messageCounterAsHTML) 
    {
            // replace swaps every occurrence of the plain opening tag, not only the leading one.
            if (messageCounterAsHTML.startsWith(tableHeader)) 
            {
                return messageCounterAsHTML.replace(tableHeader, formattedTableHeader);
            }

        return messageCounterAsHTML;
    }
        
  }
}
