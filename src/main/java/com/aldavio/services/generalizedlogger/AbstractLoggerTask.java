/*
 * Base for logger tasks whose on/off flag is set from configuration; subclasses supply getName and
 * getLogData, and the service calls getLogData only while shouldLogData is true.
 */
package com.aldavio.services.generalizedlogger;

import com.aldavio.configuration.Config;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.util.ArrayList;

public abstract class AbstractLoggerTask implements GeneralizedLoggerTask<Config>
{
    /**
     * Starts true, so a task counts as enabled until updatePreferences runs; volatile because
     * config saves write it and the timer thread reads it.
     */
    private volatile boolean log = true;

    public abstract String getLogData();

    public AbstractLoggerTask()
    {
    }

    /**
     * The flag ends true only when the "LogTasksConfiguration" child holds an ArrayList with a
     * LoggerTaskNames entry whose text equals getName(). A missing child, a value of another type
     * or a list with no match all set it false. For example, a list holding only CPU_Info enables
     * CPULoggingTask and disables any task with another name.
     */
    public void updatePreferences(Config config)
    {
        Config logTasksConfigured = config.getChild("LogTasksConfiguration");
        if (logTasksConfigured == null)
        {
            log = false; // if this parameter is not configured, don't log anything
            return;
        }

        Object tasksObj = logTasksConfigured.getValue();
        if (tasksObj != null && tasksObj instanceof ArrayList)
        {
            ArrayList tasksList = (ArrayList) tasksObj;
            for (Object loggerTaskObj : tasksList)
            {
                if (loggerTaskObj != null && loggerTaskObj instanceof GeneralizedLoggerConfigDescriptor.LoggerTaskNames)
                {
                    GeneralizedLoggerConfigDescriptor.LoggerTaskNames loggerTask = (GeneralizedLoggerConfigDescriptor.LoggerTaskNames) loggerTaskObj;
                    if (loggerTask.toString().equals(getName()))
                    {
                        log = true;
                        return;
                    }
                }
            }
            log = false;
        }
        else
        {
            log = false;
        }
    }

    public abstract String getName();

    public boolean shouldLogData()
    {
        return log;
    }
}
