/*
 * Runs registered logger tasks on a timer and writes their output to the application log or to a
 * file. start registers the five tasks, loads preferences, listens for config saves and schedules
 * a LogScheduleTask at once. Each tick checks the on switch and the period, then asks every
 * enabled task for its data. A config save swaps in new preferences, pushes the config to every
 * task and, if the logger had switched itself off and is now on, schedules a fresh task. The
 * preferences bean and the task reference are shared by the config thread and the timer thread.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.library.util.AbstractService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class GeneralizedLoggerService extends AbstractService
{

    public static final String SERVICE_DESCPRITION = "Generic Logger Service";
    public static final String SERVICE_NAME = "GENERALIZED_LOGGER_SERVICE";

    private static final String CLASS_NAME = "GeneralizedLoggerService";
    private static final String NEW_LINE = "\r\n";

    private static String SEPARATOR = "/";

    /**
     * One timer thread runs every LogScheduleTask this service creates; tasks are replaced, the
     * timer is not.
     */
    private Timer timer = new Timer("GeneralizedLoggerTimer");

    /**
     * Null means nothing is scheduled; only run sets it null, when the logger is switched off.
     */
    private LogScheduleTask task;

    private GenericLoggerConfigListener genericLoggerConfigListener = new GenericLoggerConfigListener();

    /**
     * Iteration blocks lock the list explicitly, because a synchronized list does not lock its
     * iterators.
     */
    private List<GeneralizedLoggerTask<?>> loggerTaskList = Collections.synchronizedList(new LinkedList<GeneralizedLoggerTask<?>>());

    private GeneralizedLoggerPreferencesBean generalizedLoggerPreferencesBean;
    /**
     * Set only after the first load, so the load done inside start never schedules a task; start
     * does that itself.
     */
    private boolean init = false;

    public GeneralizedLoggerService()
    {
        super(SERVICE_NAME, SERVICE_DESCPRITION, "Automatic");
    }

    /**
     * Tasks must be registered before preferences load so they receive the config, and preferences
     * must be loaded before the task reads the period.
     */
    public void start() throws Exception
    {   
        registerLoggerTasks();
        initLoggerParameters();
        addConfigListener();
        task = new LogScheduleTask();
        // The first run happens immediately; the period comes from the preferences loaded just
        // before.
        task.startService();
    }

    public void stop() throws Exception
    {
        if (task != null)
        {
            task.stopService();
        }
        
        if(timer != null)
        {
            // Cancelling the Timer ends its thread, and it accepts no further tasks afterwards.
            timer.cancel();
        }
        
        removeConfigListener();
        
        synchronized (loggerTaskList)
        {
            loggerTaskList.clear();
        }
    }

    private void initLoggerParameters()
    {
        generalizedLoggerPreferencesBean = new GeneralizedLoggerPreferencesBean();
        loadGenericLoggerPrefsFromConfig(GenericLoggerUtils.getPreferencesConfig());
        init = true;
    }


    /**
     * A cancelled TimerTask cannot be scheduled again, so a new one is made; it waits one full
     * period before its first run.
     */
    private void restartTask()
    {
        if(task != null)
        {
            task.stopService();
        } 
        task = new LogScheduleTask();
        task.startService(generalizedLoggerPreferencesBean.getLogPeriodInSec());     
    }
    
    /**
     * Synchronized on the service, the same lock the timer's off check takes, so switching on and
     * switching off cannot interleave. A null config changes nothing; a null bean keeps the old
     * preferences but still pushes the config to the tasks.
     */
    private synchronized void loadGenericLoggerPrefsFromConfig(Config config)
    {
        if (config == null)
        {
            return;
        }

        GeneralizedLoggerPreferencesBean bean = GenericLoggerUtils.getGeneralizedLoggerBean(config);
        if (bean != null)
        {
            generalizedLoggerPreferencesBean = bean;
        }
        Log.notice(CLASS_NAME, "loadGenericLoggerPrefsFromConfig", "Updating Genericlogger preferences : " + generalizedLoggerPreferencesBean);
        
        updateTaskPreferences(config);

        // Only restarts when no task is scheduled; a running task picks up a changed period on its
        // own next tick.
        if (init && task == null && generalizedLoggerPreferencesBean.isTurnOnGenericLogger())
        {
            Log.notice(CLASS_NAME, "loadGenericLoggerPrefsFromConfig", "GeneralizedLogger turned ON.");
            restartTask();
        }
    }

    private void updateTaskPreferences(Config config)
    {
        synchronized (loggerTaskList)
        {
            for (GeneralizedLoggerTask loggerTask : loggerTaskList)
            {
                loggerTask.updatePreferences(config);
            }
        }
    }

    private void addConfigListener()
    {
        try
        {
            ConfigManagerFactory.getInstance().getConfigManager().addConfigListener("/SupportTools/Generic Logger Preferences", genericLoggerConfigListener);
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "addConfigListener", "Error in adding config listener for GenerelizedLoggerService " + e.getMessage());
        }
    }

    private void removeConfigListener()
    {
        try
        {
            ConfigManagerFactory.getInstance().getConfigManager().removeConfigListener("/SupportTools/Generic Logger Preferences", genericLoggerConfigListener);
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "removeConfigListener", "Error in removing config listener of GenerelizedLoggerService " + e.getMessage());
        }
    }

    private class GenericLoggerConfigListener extends ConfigListenerAdapter
    {
        public void configSaved(SaveConfigEvent saveEvent)
        {
            // Only the first config in the event is read.
            Collection<Config> savedConfigs = saveEvent.getConfigs();
            if (savedConfigs != null && !savedConfigs.isEmpty())
            {
                loadGenericLoggerPrefsFromConfig(savedConfigs.iterator().next());
            }
        }
    }

    private class LogScheduleTask extends TimerTask
    {

        /**
         * Milliseconds this instance was scheduled with; run compares it to the current preference
         * to detect a period change.
         */
        private long timerPeriod;

        /*
         * instantaneously self schedules itself
         */
        public void startService()
        {
            startService(0);
        }

        /*
         * delays the scheduling of the repeatable timer task by initialDelay in
         * seconds
         */
        public void startService(long initialDelay)
        {

            // 60 seconds becomes 60000 ms; initialDelay is given in seconds as well, and
            // scheduleAtFixedRate rejects a period that is not positive.
            timerPeriod = TimeUnit.SECONDS.toMillis(generalizedLoggerPreferencesBean.getLogPeriodInSec());
            initialDelay = TimeUnit.SECONDS.toMillis(initialDelay);

            timer.scheduleAtFixedRate(this, initialDelay, timerPeriod);
        }

        public void stopService()
        {
            this.cancel();
        }

        @Override
        public void run()
        {

            // The task cancels itself from inside run and clears task, so a later config save can
            // start it again. The check and the clearing hold the service's lock, as a config
            // save does, so a save that turns the logger back on meanwhile is not lost.
            synchronized (GeneralizedLoggerService.this)
            {
                if (!generalizedLoggerPreferencesBean.isTurnOnGenericLogger())
                {
                    if (task != null)
                    {
                        task.stopService();
                        task = null;
                    }
                    Log.notice(CLASS_NAME, "run", "GeneralizedLogger turned OFF.");
                    return;
                }
            }

            // With file output on, no start notice goes to the application log.
            if (!generalizedLoggerPreferencesBean.islogToaExternalFile())
            {
                Log.notice(CLASS_NAME, "run", "GeneralizedLogger -> LoggingTask begins now.");
            }

            // Example: scheduled at 60000 ms while the preference now says 30 s; 30000 differs, so
            // this task is cancelled and a new one starts 30 s later, while this run still logs
            // once.
            if (timerPeriod != TimeUnit.SECONDS.toMillis(generalizedLoggerPreferencesBean.getLogPeriodInSec()))
            {
                restartTask();
            }
            
            logData();
        }

        private void logData()
        {
            synchronized (loggerTaskList)
            {
                // If the count of disabled tasks equals the list size, one message says no task is
                // configured; with an empty list 0 equals 0, so the message is written too.
                int notLogTaskCount = 0;
                try
                {
                    for (GeneralizedLoggerTask loggerTask : loggerTaskList)
                    {
                        if (loggerTask.shouldLogData())
                        {
                           outputData(loggerTask.getLogData());
                        }
                        else
                        {
                            notLogTaskCount++;
                        }
                    }
                    
                    if (notLogTaskCount == loggerTaskList.size())
                    {   
                        outputData("No Logging Tasks configured for GeneralizedLogger");
                    }
                }
                catch (Exception e)
                {
                    // A failing task or write ends this tick's loop, so later tasks are skipped;
                    // the exception is caught, so the timer keeps running.
                    Log.error(CLASS_NAME, "logData", "Unable to log data : " + e.getMessage());
                }
            }
        }
        
        private void outputData(String message) throws Exception
        {
            // An enabled task that returns a blank string writes nothing.
            if(StringUtils.isNullOrWhitespace(message))
            {
                return;
            }
            
            boolean logIntoCustomFile = generalizedLoggerPreferencesBean.islogToaExternalFile();
            if (!logIntoCustomFile)
            {
                Log.notice(CLASS_NAME, "logData", message);
            }
            else
            {
                DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The timestamp is joined to the message with no separator.
                logToFile(formatter.format(calendar.getTime()) + message);
            }
        }

        /**
         * A path that is not an existing directory and has an extension is used as the file.
         * Otherwise it is treated as a directory holding a daily file. Missing folders
         * are made.
         */
        private File checkFilePath() throws Exception
        {
            // The path is resolved on every write, so preference changes apply to the next line.
            String outputFilePath = getTranslatedOuputFilePath(generalizedLoggerPreferencesBean.getOutputFilePath());
            File file = new File(outputFilePath);
            // Example: "logs/out.txt" has the extension "txt" and is used as the file; "logs" has
            // none and receives a daily file named after today's date.
            String fileExtension = FilenameUtils.getExtension(outputFilePath);
            // check for directory
            if (!file.isDirectory() && !StringUtils.isNullOrEmpty(fileExtension))
            {
                if (!file.exists())
                {
                    File parentDir = file.getParentFile();
                    // A bare file name has no parent; it is made in the working folder.
                    if (parentDir != null && !parentDir.exists())
                    {
                        parentDir.mkdirs();
                    }
                    try
                    {
                        file.createNewFile();
                    }
                    catch (IOException e)
                    {
                        throw new Exception("Error creating the file");
                    }
                }
            }
            else
            {
                if (!file.exists())
                {
                    file.mkdirs();
                }
                file = createFile(outputFilePath);
            }

            return file;
        }

        private File createFile(String parentDir) throws Exception
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // A new date gives a new file name, so output moves to a new file each day and
            // same-day writes append to one file.
            String fileName = "GenericLog-" + df.format(new Date()) + ".log";
            File file = new File(parentDir, fileName);
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    throw new Exception("Error creating the file");
                }
            }
            return file;
        }

        private void logToFile(String message) throws Exception
        {
            File file = checkFilePath();
            if (file != null)
            {
                // Opened in append mode and closed after each line, which flushes every message to
                // the file before returning.
                try (BufferedWriter out = new BufferedWriter(new FileWriter(file, true)))
                {
                    out.write(message);
                    out.write(NEW_LINE);
                }
            }
        }
    }

    /**
     * The order here is the order of the output on each tick.
     */
    private void registerLoggerTasks()
    {
        addLoggerTask(new TicketInfoLoggingTask());
        addLoggerTask(new AldavioObjectsInfoLoggingTask());
        addLoggerTask(new MemoryInfoLoggingTask());
        addLoggerTask(new CPULoggingTask());
        addLoggerTask(new MetaspaceInfoLoggingTask());
    }

    private void addLoggerTask(GeneralizedLoggerTask loggerTask)
    {
        loggerTaskList.add(loggerTask);
    }

    /**
     * Example: root "C:\app" and path "logs\out.txt" become "C:/app/logs/out.txt"; a path starting
     * with a slash or backslash is joined to the root with no extra separator. Every backslash,
     * including those in the root, becomes a forward slash.
     */
    private String getTranslatedOuputFilePath(String filePath)
    {
        String returnFilePath = filePath;
        if (generalizedLoggerPreferencesBean.isPathRelativeToAldavioRoot())
        {
            String rootDir = PropertyFile.getInstance().getRootDir();
            
            if(filePath.startsWith("\\") || filePath.startsWith(SEPARATOR))
            {
                returnFilePath = rootDir + filePath;
            }
            else
            {
                returnFilePath = rootDir + SEPARATOR + filePath;
            }
        }
        return translate(returnFilePath);
    }
    
    private String translate(String driveLocation)
    {
        if(driveLocation == null)
        {
            return null;
        }
        return driveLocation.replace("\\", SEPARATOR);
    }
}
