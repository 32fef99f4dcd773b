/*
 * Base for MBeans that throttle refreshes: subclasses call exceededRefreshInterval before
 * reloading, and isSingleton decides whether setUserName keeps the user id.
 */
package com.aldavio.services.perfstats.jmx;

public abstract class AbstractAldavioMBean implements AldavioMBean {
    protected String userName;
    protected long READ_TIME_INTERVAL = 60 * 1000l;
    protected long lastRead;
    
    public void setUserName(String userId) {
        if(!isSingleton()) {
            userName = userId;
        }
    }
    
    protected boolean exceededRefreshInterval() {
        boolean retutnFlag = false;
        // True on the first call, then once more than READ_TIME_INTERVAL ms (60000 by default)
        // have passed; only then is lastRead reset.
        if (lastRead == 0 || ((System.currentTimeMillis() - lastRead) > READ_TIME_INTERVAL)) {
            lastRead = System.currentTimeMillis();
            retutnFlag = true;
        }
        return retutnFlag;
    }
    
    protected abstract boolean isSingleton();
}
