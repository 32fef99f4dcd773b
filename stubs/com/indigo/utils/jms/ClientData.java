// Stand-in for the platform's per-subscriber JMS message-counter figures (as read from the broker's counter table).
package com.indigo.utils.jms;

public class ClientData {
    private String clientID;
    private String count;
    private String countDelta;
    private String depth;
    private String depthDelta;
    private String lastAdd;

    public String getClientID() { return clientID; }
    public void setClientID(String clientID) { this.clientID = clientID; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public String getCountDelta() { return countDelta; }
    public void setCountDelta(String countDelta) { this.countDelta = countDelta; }
    public String getDepth() { return depth; }
    public void setDepth(String depth) { this.depth = depth; }
    public String getDepthDelta() { return depthDelta; }
    public void setDepthDelta(String depthDelta) { this.depthDelta = depthDelta; }
    public String getLastAdd() { return lastAdd; }
    public void setLastAdd(String lastAdd) { this.lastAdd = lastAdd; }
}
