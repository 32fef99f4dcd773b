package com.aldavio.tools.support;

import com.indigo.main.AlgorithmManager;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.aldavio.base.AldavioProcess;
import com.aldavio.library.util.AbstractService;
import com.aldavio.tools.support.deadlockdetection.DeadlockDetector;
import com.aldavio.tools.support.deadlockdetection.DeadlockDetectorBean;
import com.aldavio.tools.support.deadlockdetection.DeadlockListener;
import com.aldavio.tools.support.threaddump.SmartStackTraceAlertBean;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicEvent;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicListener;
import com.aldavio.tools.support.threaddump.SmartStackTraceTopicNotifier;
import com.aldavio.tools.support.threaddump.ThreadMonitor;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This service will listen for a <code>SmartStackTraceTopicEvent</code>
 * and will take a thread-dump if instructed by the event. if not, the
 * event will be discarded. This service will also listen for any deadlock
 * events from <code>DeadlockDetector</code> and will push the
 * stack trace to the server.
 *
 */
public class SmartStackTraceService extends AbstractService implements
                SmartStackTraceTopicListener,
                DeadlockListener {
    private final String CLASS_NAME = getClass().getSimpleName();
    private final DeadlockDetector detector = new DeadlockDetector();
    private final ThreadMonitor monitor = new ThreadMonitor();
    private final SmartStackTraceTopicNotifier notifier = new SmartStackTraceTopicNotifier();
    private static final String SERVICE_NAME = StartupServiceConstants.Service.SMARTSTACKTRACESERVICE;

    public SmartStackTraceService() {
        this(SERVICE_NAME, "Smart Stack Trace Service", "Automatic");
        Log.info(CLASS_NAME, "Constructor", "Smart Stack Service got initialized");
    }

    public SmartStackTraceService(String name, String description, String startupType) {
        super(name, description, startupType);
    }

    /**
     * Register this service to listen to smart stack trace topic messages and to be
     * notified when a deadlock is detected.
     */
    @Override
    public void start() throws Exception {
        notifier.addSmartStackTraceTopicListener(this);
        detector.addListener(this);
    }

    /**
     * Drop all subscriptions.
     */
    @Override
    public void stop() throws Exception {
        notifier.removeSmartStackTraceTopicListener(this);
        notifier.close();
        detector.cleanUp();
    }

    @Override
    public void smartStackTraceRequested(SmartStackTraceTopicEvent event) {
        String methodName = "smartStackTraceRequested";
        Log.notice(CLASS_NAME, methodName, "Event initiated FROM user: " + event.getSourceUserID());
        // the user of the current instance
        String userID = ZConnection.getInstance().getUserProfile().getSubId();
        Log.notice(CLASS_NAME, methodName, "Current userID: " + userID);
        // the user (or users) for whom the event is initiated.
        Set<String> userIDSet = event.getUserIDs();
        if (userIDSet == null) {
            // just to maintain null-safety...
            userIDSet = new HashSet<String>();
        }
        if (userIDSet.contains("SERVER_SMART_STACK_TRACE")) {
            Log.notice(CLASS_NAME, methodName,
                            "Event initiated TO one of the users: basket server/strategy server/faceless client");
        } else {
            Log.notice(CLASS_NAME, methodName, "Event initiated TO user(s): " + userIDSet);
        }
        boolean takeThreadDump = false;
        // now, go through the various options 
        AldavioProcess aldavioProcess = AldavioProcess.getInstance();
        // case 1: the current user is one of the user(s) to whom the event is initiated.
        if (userIDSet.contains(userID)) {
            takeThreadDump = true;
        }
        // case 2: all the proess which are not "interactive" have a special key 
        // using which users can be specific to take thread dumps of these 
        // "invisible" processes
        else if ((aldavioProcess.isBasketServer() || aldavioProcess.isFaceLessClient() || aldavioProcess
                        .isStrategyServer())
                        && userIDSet
                                        .contains("SERVER_SMART_STACK_TRACE")) {
            takeThreadDump = true;
        }
        if (takeThreadDump) {
            try {
                Log.notice(CLASS_NAME, methodName, monitor.getThreadDump());
            } catch (Throwable t) {
                Log.error(CLASS_NAME, methodName, "Cannot retrieve thread dump due to some error.", t);
            }
        }

    }

    @Override
    public void deadlockDetected(DeadlockDetectorBean deadlockBean) {
        String methodName = "deadlockDetected";
        try {
            Date date = new Date();
            String stackTrace = monitor.getThreadDump(deadlockBean);
            Log.notice(CLASS_NAME, methodName, stackTrace);
            SmartStackTraceAlertBean bean = new SmartStackTraceAlertBean();
            bean.setUser(ZConnection.getInstance().getUserProfile().getUserId());
            bean.setStackTrace(stackTrace);
            bean.setDateTime(date);
            bean.setReason("Deadlock detected.");
            AlgorithmManager.sendSharedObject(bean);
        } catch (Throwable t) {
            Log.error(CLASS_NAME, methodName, t);
        }
    }

}
