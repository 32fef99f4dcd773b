/*
 * The service pushes config to each task and reads getLogData only when shouldLogData is true.
 */
package com.aldavio.services.generalizedlogger;

public interface GeneralizedLoggerTask<T>
{
    String getLogData();

    void updatePreferences(T config);
    
    String getName();
    
    boolean shouldLogData();
}
