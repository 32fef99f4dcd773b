/*
 * Holds the tool's settings with their defaults: two local output folders, permission flags, size
 * limits and relative server paths for each kind of log or data. The two transient fields are not
 * saved; they are always filled by init from the config list returned by
 * SupportUtilities.getPreferencesConfig, so init must run after an instance is created or read
 * back before their getters are used. copy returns a field-by-field clone, and since every field
 * is a String or a primitive, the copy shares nothing that can change.
 */
package com.aldavio.tools.support;

import com.aldavio.configuration.Config;

import configdescriptor.LogExtractionPrefsConfigDescriptor;

import java.io.Serializable;

/**
 * Per-user preferences of the Logs Extraction Tool, stored by the platform's per-user object
 * store. The valid drives and the custom server directories are not stored: init() reads them
 * from the "/Log Extraction Preferences" config.
 */
public class LogsExtractionToolPreferences implements Serializable, Cloneable {

    private static final long serialVersionUID                 = 1L;

    /**
     * Both output folders start as the home directory of the JVM that creates or loads the object.
     */
    private String            outputDirectoryToSaveZippedFiles = System.getProperty("user.home");
    private String            outputDirectoryToSaveServerLogs  = System.getProperty("user.home");
    private boolean           allowRemoteZipAndUpload          = false;
    private boolean           allowAlgoLogsForZipAndUpload     = true;
    /**
     * The upload limit is counted in megabytes.
     */
    private int               maxSizeOfUploadedFileInMB        = 10;
    /**
     * The download limit is also in megabytes and starts at 0.
     */
    private int               maxDownloadSizeInMB              = 0;
    /**
     * The server locations are relative paths, without a leading separator.
     */
    private String            flatFilesLocationOnServer        = "data/cache";
    private String            algoLogsLocationOnServer         = "data/logs/algorithms";
    private String            basketServerLogsLocationOnServer = "data/logs/server";
    private String            jbossLogsLocationOnServer        = "data/logs/appserver";
    private String            tradeMonitorLogsLocationOnServer = "data/logs/trademonitor";
    private String            reportsLocationOnServer          = "data/reports";
    private String            confFilesLocationOnServer        = "conf";
    /**
     * Being transient, these two fields are skipped by serialization, so a deserialized instance
     * holds null here until init runs. clone still copies them, so copy keeps their values.
     */
    private transient String  validDrivesToSaveLogs;
    private transient String  serverSideDirectories;

    /**
     * Reads the valid drives and the custom server directories from the config.
     */
    public void init() {
        // Starting from empty strings means neither field is ever null after init, even when the
        // config list is empty.
        serverSideDirectories = "";
        validDrivesToSaveLogs = "";
        // Each config overwrites both values, so with several configs only the last one counts. If
        // that last config lacks a property, the field becomes empty even when an earlier config
        // had a value.
        for (Config config : SupportUtilities.getPreferencesConfig()) {
            serverSideDirectories = getValue(config,
                LogExtractionPrefsConfigDescriptor.SERVER_SIDE_DIRECTORIES_PROPERTY_NAME);
            validDrivesToSaveLogs = getValue(config,
                LogExtractionPrefsConfigDescriptor.CLIENT_SIDE_DIRECTORIES_PROPERTY_NAME);
        }
    }

    private static String getValue(Config config, String name) {
        // A missing child or a null value gives an empty string; anything else is trimmed, so "
        // a,b " becomes "a,b".
        Config child = config.getChild(name);
        String value = child == null ? null : child.getStringValue();
        return value == null ? "" : value.trim();
    }

    public LogsExtractionToolPreferences copy() {
        try {
            // The class implements Cloneable, so Object.clone cannot throw here and the catch is
            // only there to satisfy the compiler.
            return (LogsExtractionToolPreferences) clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOutputDirectoryToSaveZippedFiles() {
        return outputDirectoryToSaveZippedFiles;
    }

    public void setOutputDirectoryToSaveZippedFiles(String outputDirectoryToSaveZippedFiles) {
        this.outputDirectoryToSaveZippedFiles = outputDirectoryToSaveZippedFiles;
    }

    public String getOutputDirectoryToSaveServerLogs() {
        return outputDirectoryToSaveServerLogs;
    }

    public void setOutputDirectoryToSaveServerLogs(String outputDirectoryToSaveServerLogs) {
        this.outputDirectoryToSaveServerLogs = outputDirectoryToSaveServerLogs;
    }

    public boolean isAllowRemoteZipAndUpload() {
        return allowRemoteZipAndUpload;
    }

    public void setAllowRemoteZipAndUpload(boolean allowRemoteZipAndUpload) {
        this.allowRemoteZipAndUpload = allowRemoteZipAndUpload;
    }

    public boolean isAllowAlgoLogsForZipAndUpload() {
        return allowAlgoLogsForZipAndUpload;
    }

    public void setAllowAlgoLogsForZipAndUpload(boolean allowAlgoLogsForZipAndUpload) {
        this.allowAlgoLogsForZipAndUpload = allowAlgoLogsForZipAndUpload;
    }

    public int getMaxSizeOfUploadedFileInMB() {
        return maxSizeOfUploadedFileInMB;
    }

    public void setMaxSizeOfUploadedFileInMB(int maxSizeOfUploadedFileInMB) {
        // Any int is stored as given; the setter does not check the range.
        this.maxSizeOfUploadedFileInMB = maxSizeOfUploadedFileInMB;
    }

    public int getMaxDownloadSizeInMB() {
        return maxDownloadSizeInMB;
    }

    public void setMaxDownloadSizeInMB(int maxDownloadSizeInMB) {
        // As with the upload limit, the setter does not check the value.
        this.maxDownloadSizeInMB = maxDownloadSizeInMB;
    }

    public String getFlatFilesLocationOnServer() {
        return flatFilesLocationOnServer;
    }

    public void setFlatFilesLocationOnServer(String flatFilesLocationOnServer) {
        this.flatFilesLocationOnServer = flatFilesLocationOnServer;
    }

    public String getAlgoLogsLocationOnServer() {
        return algoLogsLocationOnServer;
    }

    public void setAlgoLogsLocationOnServer(String algoLogsLocationOnServer) {
        this.algoLogsLocationOnServer = algoLogsLocationOnServer;
    }

    public String getBasketServerLogsLocationOnServer() {
        return basketServerLogsLocationOnServer;
    }

    public void setBasketServerLogsLocationOnServer(String basketServerLogsLocationOnServer) {
        this.basketServerLogsLocationOnServer = basketServerLogsLocationOnServer;
    }

    public String getJbossLogsLocationOnServer() {
        return jbossLogsLocationOnServer;
    }

    public void setJbossLogsLocationOnServer(String jbossLogsLocationOnServer) {
        this.jbossLogsLocationOnServer = jbossLogsLocationOnServer;
    }

    public String getTradeMonitorLogsLocationOnServer() {
        return tradeMonitorLogsLocationOnServer;
    }

    public void setTradeMonitorLogsLocationOnServer(String tradeMonitorLogsLocationOnServer) {
        this.tradeMonitorLogsLocationOnServer = tradeMonitorLogsLocationOnServer;
    }

    public String getReportsLocationOnServer() {
        return reportsLocationOnServer;
    }

    public void setReportsLocationOnServer(String reportsLocationOnServer) {
        this.reportsLocationOnServer = reportsLocationOnServer;
    }

    public String getConfFilesLocationOnServer() {
        return confFilesLocationOnServer;
    }

    public void setConfFilesLocationOnServer(String confFilesLocationOnServer) {
        this.confFilesLocationOnServer = confFilesLocationOnServer;
    }

    /**
     * Comma separated drives the logs may be saved to; blank or "all" means any drive.
     */
    public String getValidDrivesToSaveLogs() {
        // Null when the instance was read back from storage and init has not run yet.
        return validDrivesToSaveLogs;
    }

    /**
     * Comma separated custom locations on the server to download files from.
     */
    public String getServerSideDirectories() {
        // Empty after init when the config does not set this property, and null before init on a
        // deserialized instance.
        return serverSideDirectories;
    }

    @Override
    public String toString() {
        // Includes the two transient fields, so the output shows whether init has run: before it,
        // they print as null.
        return "LogsExtractionToolPreferences [outputDirectoryToSaveZippedFiles=" + outputDirectoryToSaveZippedFiles
                + ", outputDirectoryToSaveServerLogs=" + outputDirectoryToSaveServerLogs
                + ", allowRemoteZipAndUpload=" + allowRemoteZipAndUpload
                + ", allowAlgoLogsForZipAndUpload=" + allowAlgoLogsForZipAndUpload
                + ", maxSizeOfUploadedFileInMB=" + maxSizeOfUploadedFileInMB
                + ", maxDownloadSizeInMB=" + maxDownloadSizeInMB
                + ", validDrivesToSaveLogs=" + validDrivesToSaveLogs
                + ", flatFilesLocationOnServer=" + flatFilesLocationOnServer
                + ", algoLogsLocationOnServer=" + algoLogsLocationOnServer
                + ", basketServerLogsLocationOnServer=" + basketServerLogsLocationOnServer
                + ", jbossLogsLocationOnServer=" + jbossLogsLocationOnServer
                + ", tradeMonitorLogsLocationOnServer=" + tradeMonitorLogsLocationOnServer
                + ", reportsLocationOnServer=" + reportsLocationOnServer
                + ", confFilesLocationOnServer=" + confFilesLocationOnServer
                + ", serverSideDirectories=" + serverSideDirectories + "]";
    }
}
