package com.aldavio.tools.support.threaddump;

import java.io.Serializable;
import java.util.Date;

/**
 * An alert sent as a shared object: whose process, the stack trace, when, and why (one of the reasons of
 * {@link SmartStackTraceConstants}).
 */
public class SmartStackTraceAlertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user;

    private String stackTrace;

    private Date dateTime;

    private String reason;

    public void setUser(String user) {
        this.user = user;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
