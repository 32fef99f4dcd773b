package com.aldavio.services.perfstats.jmx;

import com.indigo.basketserver.ServerSideConnection;
import com.indigo.utils.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Basket-server singleton that keeps one per-user MBean registered for each connected client user: it polls the
 * connected users, registers the beans of users who connected and unregisters those of users who left.
 */
public class UserStatisticsJMXMonitor {
    private static final String CLASS_NAME = UserStatisticsJMXMonitor.class.getName();
    private static final long POLL_PERIOD = 10 * 1000L;

    private static UserStatisticsJMXMonitor instance;

    private final Set<String> registeredUsers = new HashSet<String>();
    private final Timer timer = new Timer("UserStatisticsJMXMonitor", true);

    /**
     * Creating the instance starts the polling.
     */
    public static synchronized UserStatisticsJMXMonitor getInstance() {
        if (instance == null) {
            instance = new UserStatisticsJMXMonitor();
            instance.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        instance.refresh(ServerSideConnection.getProtocolDriver().getConnectedUsers());
                    } catch (Exception e) {
                        Log.error(CLASS_NAME, "run", "Unable to read the connected users", e);
                    }
                }
            }, 0, POLL_PERIOD);
        }
        return instance;
    }

    /**
     * Brings the registered user beans in line with the given connected users.
     */
    synchronized void refresh(Set<String> connectedUsers) {
        AldavioMBeanFactory factory = AldavioMBeanFactory.getInstance();
        for (Iterator<String> it = registeredUsers.iterator(); it.hasNext();) {
            String user = it.next();
            if (!connectedUsers.contains(user)) {
                factory.unRegisterUserMBean(user);
                it.remove();
                Log.info(CLASS_NAME, "refresh", "Unregistered the MBeans of user " + user);
            }
        }
        for (String user : connectedUsers) {
            if (registeredUsers.add(user)) {
                factory.registerUserMBean(user);
                Log.info(CLASS_NAME, "refresh", "Registered the MBeans of user " + user);
            }
        }
    }
}
