// Stand-in for the platform's order ticket: its FIX order status, child messages, latest cancel/replace requests and fills.
package com.indigo.base;

import java.io.Serializable;
import java.util.Vector;

public class Ticket implements Serializable {
    private static final long serialVersionUID = 1L;
    /** FIX order statuses after which an order is no longer working: filled, done for day, canceled, rejected, expired. */
    private static final String CLOSED_STATUSES = "2,3,4,8,C";
    private final String id;
    private final String status;
    private final Vector<Object> children;
    private final Object latestOrderCancel;
    private final Object latestOrderReplace;
    private final Object[] fillInfo;

    public Ticket(String id, String status, Vector<Object> children, Object latestOrderCancel, Object latestOrderReplace, Object[] fillInfo) {
        this.id = id;
        this.status = status;
        this.children = children;
        this.latestOrderCancel = latestOrderCancel;
        this.latestOrderReplace = latestOrderReplace;
        this.fillInfo = fillInfo;
    }

    public String getID() { return id; }
    public String getStatus() { return status; }
    public boolean isOpenOrder() { return !CLOSED_STATUSES.contains(status); }
    public Vector<Object> getChildren() { return children; }
    public Object getLatestOrderCancel() { return latestOrderCancel; }
    public Object getLatestOrderReplace() { return latestOrderReplace; }
    public Object[] getFillInfo() { return fillInfo; }
}
