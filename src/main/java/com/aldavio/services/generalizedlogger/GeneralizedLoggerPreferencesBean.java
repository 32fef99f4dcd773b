/*
 * Holds the logger's settings: the on/off switch, seconds between reports, whether to write to a
 * file of its own instead of the application log, the output path, and whether that path is
 * resolved against the root directory. The service replaces its whole bean when config supplies a
 * new one and reads the fields on each timer tick.
 */
package com.aldavio.services.generalizedlogger;

/**
 * 
 * class to contain all the preference information related to Generalized Logger.
 * 
 */

public class GeneralizedLoggerPreferencesBean
{
    private boolean turnOnGenericLogger = true;
    private long logPeriodInSec = 60;
    private boolean logToaExternalFile = false;
    private boolean pathRelativeToAldavioRoot = true;
    private String outputFilePath = "";

    public GeneralizedLoggerPreferencesBean()
    {
        // Defaults: logging on, one report every 60 seconds, output to the application log, a path
        // relative to the root, and an empty path.
        this(true, 60, false, true, "");
    }

    /**
     * logInaCustomFile fills the logToaExternalFile field. The path is stored as given; with an
     * empty path and the relative flag set, the service writes a daily file in the root directory
     * itself.
     */
    public GeneralizedLoggerPreferencesBean(boolean turnOnGenericLogger,long logPeriodInSec, boolean logInaCustomFile,  boolean pathRelativeToAldavioRoot, String outputFilePath)
    {
        this.turnOnGenericLogger = turnOnGenericLogger;
        this.logPeriodInSec = logPeriodInSec;
        this.logToaExternalFile = logInaCustomFile;
        this.pathRelativeToAldavioRoot = pathRelativeToAldavioRoot;
        this.outputFilePath = outputFilePath;
    }
    
    public boolean isTurnOnGenericLogger()
    {
        return turnOnGenericLogger;
    }

    public void setTurnOnGenericLogger(boolean turnOnGenericLogger)
    {
        this.turnOnGenericLogger = turnOnGenericLogger;
    }

    public boolean islogToaExternalFile()
    {
        return logToaExternalFile;
    }

    public void setlogToaExternalFile(boolean logToaExternalFile)
    {
        this.logToaExternalFile = logToaExternalFile;
    }

    public boolean isPathRelativeToAldavioRoot()
    {
        return pathRelativeToAldavioRoot;
    }

    public void setPathRelativeToAldavioRoot(boolean pathRelativeToAldavioRoot)
    {
        this.pathRelativeToAldavioRoot = pathRelativeToAldavioRoot;
    }

    public String getOutputFilePath()
    {
        return outputFilePath;
    }

    public void setOutputFilePath(String outputFilePath)
    {
        this.outputFilePath = outputFilePath;
    }
    
    public long getLogPeriodInSec()
    {
        return logPeriodInSec;
    }

    public void setLogPeriodInSec(long logPeriodInSec)
    {
        this.logPeriodInSec = logPeriodInSec;
    }

    /**
     * Printed in the service's notice when preferences load; the fields are separated by "|".
     */
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("turnOnGenericLogger : " + turnOnGenericLogger).append("|");
        buff.append(" logPeriodInSec : " + logPeriodInSec).append("|");
        buff.append(" logToaExternalFile : " + logToaExternalFile).append("|");
        buff.append(" pathRelativeToAldavioRoot : " + pathRelativeToAldavioRoot).append("|");
        buff.append(" outputFilePath : " + outputFilePath);
        return buff.toString();
    }
}
