package com.aldavio.tools.support.deadlockdetection;

import com.indigo.utils.Log;
import com.aldavio.base.AldavioProcess;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigObjectManager;
import com.aldavio.configuration.event.ConfigListener;
import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.tools.support.threaddump.SmartStackTraceConfig;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Periodically asks the ThreadMXBean for deadlocked threads and notifies listeners once for each
 * newly deadlocked thread. The enabled flag and period come from the Smart Stack Trace config and
 * are reread on every save there.
 */
public class DeadlockDetector {

	private final ThreadMXBean mbean;

	/**
	 * Replaced on every reschedule; field initializers run before the constructor body, so this
	 * exists when the first config load uses it.
	 */
	private ScheduledExecutorService scheduleDetector = Executors.newSingleThreadScheduledExecutor();

	private final Collection<DeadlockListener> listeners = new ArrayList<DeadlockListener>();

	private final Set<Long> deadlockedThreads = new HashSet<Long>();

	private final Set<ThreadInfo> existingdeadlockedThreads = new HashSet<ThreadInfo>();

	/**
	 * The same instance is used to add and to remove, so removal matches the registration.
	 */
	private final ConfigListener listener = createConfigListener();

	private final String CLASSNAME = getClass().getSimpleName();

	private final long DEFAULT_DEAD_LOCK_CHECK_PERIOD = 15000L;

	/**
	 * Period of the schedule being replaced; it bounds the shutdown wait. When a save changes
	 * 15000 to 5000, old becomes 15000 and the shutdown waits up to 15000 ms.
	 */
	private volatile long oldDeadLockCheckPeriod = DEFAULT_DEAD_LOCK_CHECK_PERIOD;

	private volatile long newDeadLockCheckPeriod = oldDeadLockCheckPeriod;

	private volatile boolean enableDeadLockCheck = true;

	/**
	 * Creates a DeadlockDetector that monitors deadlocks among java threads
	 */
	public DeadlockDetector() {
		this(ManagementFactory.getThreadMXBean());
	}

	/**
	 * Creates a DeadlockDetector that monitors deadlocks among threads related
	 * to a particular ThreadMXBean class
	 * 
	 * @param mbean
	 *            an instance of ThreadMXBean
	 */
	public DeadlockDetector(ThreadMXBean mbean) {
		Log.notice(CLASSNAME, "DeadlockDetector",
				"Trying to load config description data and initializing required listeners");
		this.mbean = mbean;
		// Loading comes first and already starts the schedule when enabled; the listener then
		// picks up later saves.
		loadConfigDescriptionData();
		addConfigListener();
	}

	/**
	 * Creates a config listener instance that makes a call to
	 * refreshConfigDescriptionCache whenever the config is saved
	 * 
	 * @return the config listener
	 */
	private ConfigListener createConfigListener() {
		return new ConfigListenerAdapter() {
			public void configSaved(SaveConfigEvent saveEvent) {
				refreshConfigDescriptionCache();
			}
		};
	}

	/**
	 * Refresh the config description cache whenever a config change is
	 * detected.Log exceptions in case any exception arises while updating
	 * config description.
	 */
	private void refreshConfigDescriptionCache() {
		String methodName = "refreshConfigDescriptionCache";
		try {
			Log.notice(CLASSNAME, methodName, "Refreshing config description Cache..");
			loadConfigDescriptionData();
			Log.notice(CLASSNAME, methodName, "Config description Cache refreshed.");
		} catch (Exception e) {
			Log.error(CLASSNAME, methodName, "Error while refreshing Config description cache..", e);
		}
	}

	/**
	 * Adds a config listener for the SmartStackTraceConfig description whenever
	 * any update is made to the config description
	 */
	private void addConfigListener() {
		String methodName = "addConfigListener";
		try {
			ConfigManagerFactory.getInstance().getConfigManager()
			.addConfigListener("/Products/Utilities/Smart Stack Trace", listener);
			Log.notice(CLASSNAME, methodName,
					"Succesfully added config listener for smart stack trace config description");
		} catch (Exception e) {
			Log.error(CLASSNAME, methodName, "Unable to add Config Listener", e);
		}
	}

	/**
	 * Removes the config listener added for SmartStackTraceConfig path whenever
	 * a cleanup is happening
	 */
	private void removeConfigListener() {
		String methodName = "removeConfigListener";
		try {
			ConfigManagerFactory.getInstance().getConfigManager()
			.removeConfigListener("/Products/Utilities/Smart Stack Trace", listener);
			Log.notice(CLASSNAME, methodName,
					"Succesfully removed config listener for smart stack trace config description");
		} catch (Exception e) {
			Log.error(CLASSNAME, methodName, "Unable to remove Config Listener", e);
		}
	}

	/**
	 * Adds the specified <code>DeadlockListener</code> to receive deadlock
	 * detected events from this <code>DeadlockDetector</code>.
	 * 
	 * @param dListener the <code>DeadlockListener</code> to be added
	 */
	public boolean addListener(DeadlockListener dListener) {
		synchronized (listeners) {
			return listeners.add(dListener);
		}
	}

	/**
	 * Removes the specified <code>DeadlockListener</code> from the deadlock
	 * listeners added previously to this DeadlockDetector class.
	 * 
	 * @param dListener the <code>DeadlockListener</code> to be removed
	 */
	public boolean removeListener(DeadlockListener dListener) {
		synchronized (listeners) {
			return listeners.remove(dListener);
		}
	}

	/**
	 * Loads the config description data from SmartStackTraceConfig path once the
	 * DeadlockDetectorInstance is created.If by any chance config description
	 * or config read returns any error, will default to enable dead lock
	 * check(true) and dead lock time interval.
	 */
	private synchronized void loadConfigDescriptionData() {
		String methodName = "loadConfigDescriptionData";
		SmartStackTraceConfig config = null;
		try {
			config = ((SmartStackTraceConfig) ConfigObjectManager.getInstance()
					.getConfigObject("/Products/Utilities/Smart Stack Trace"));
			Log.notice(CLASSNAME, methodName, "Successfully loaded smart stack trace config description data");
		} catch (Exception e) {
			Log.error(CLASSNAME, methodName,
					"Error while loading config description cache for smart stack trace. Defaulting deadlock detection to true and dead lock time interval time to "
							+ DEFAULT_DEAD_LOCK_CHECK_PERIOD + "ms.",
					e);
		}
		// Reached both when the lookup throws and when it yields null; the result is enabled with
		// a 15000 ms period.
		if (config == null) {
			enableDeadLockCheck = true;
			oldDeadLockCheckPeriod = newDeadLockCheckPeriod;
			newDeadLockCheckPeriod = DEFAULT_DEAD_LOCK_CHECK_PERIOD;
		} else {
			AldavioProcess aldavioProcess = AldavioProcess.getInstance();
			// Server-type processes read the server settings; every other process reads the client
			// ones.
			if (aldavioProcess.isBasketServer() || aldavioProcess.isFaceLessClient() || aldavioProcess.isStrategyServer()) {
				enableDeadLockCheck = config.isEnableDeadLockServer();
				oldDeadLockCheckPeriod = newDeadLockCheckPeriod;
				newDeadLockCheckPeriod = config.getDeadlockTimePeriodServer();
			} else {
				enableDeadLockCheck = config.isEnableDeadLockClient();
				oldDeadLockCheckPeriod = newDeadLockCheckPeriod;
				newDeadLockCheckPeriod = config.getDeadlockTimePeriodClient();
			}
			Log.notice(CLASSNAME, methodName, config.toString());
		}
		if (enableDeadLockCheck)
			reScheduleDeadLockDetector();
		else
			shutDownScheduleDetector();
	}

	/**
	 * Informs all the listeners about deadlock detected
	 * 
	 * @param deadlockBean encapsulates all the deadlocked current and existing
	 *            threads as well as the dead lock computation time
	 */
	private void fireDeadlockDetected(DeadlockDetectorBean deadlockBean) {
		// Notification holds the listeners lock. A deadlockDetected implementation must not add or
		// remove listeners, and other threads doing so wait until it returns.
		synchronized (listeners) {
			for (DeadlockListener listener : listeners) {
				if (listener == null)
					continue;
				try {
					listener.deadlockDetected(deadlockBean);
				} catch (Throwable t) {
					Log.error(CLASSNAME, "fireDeadlockDetected", t);
				}
			}
		}
	}

	/**
	 * Executes deadlock detection in a scheduled thread pool. The previous
	 * schedule detector is shut down first, so a change in dead lock check
	 * period is reflected in the execution.
	 */
	private void reScheduleDeadLockDetector() {

		// The monitor is the executor current at entry; the field is replaced inside the block.
		synchronized (scheduleDetector) {
			
			shutDownScheduleDetector();

			scheduleDetector = Executors.newSingleThreadScheduledExecutor();

			// First check runs at once; a period from config that is zero or negative makes
			// scheduling throw.
			scheduleDetector.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						long startTime = System.currentTimeMillis();
						// Returns null when no threads are deadlocked.
						long[] ids = mbean.findDeadlockedThreads();
						long endTime = System.currentTimeMillis();
						long deadlockComputedTime = endTime - startTime;
						if (deadlockComputedTime > 10) {
							Log.notice(getClass().getSimpleName(), "run",
									"Deadlock detection took more than 10milliseconds");
						}
						Set<ThreadInfo> currentDeadlockThreadInfos = new HashSet<ThreadInfo>();
						if (ids != null && ids.length > 0) {
							for (Long id : ids) {
								// Ids are never removed, so each thread is reported at most once
								// for the detector's lifetime.
								if (!deadlockedThreads.contains(id)) {
									deadlockedThreads.add(id);
									// Full stack depth; the result is null if the thread has died,
									// so the set may hold null.
									ThreadInfo ti = mbean.getThreadInfo(id, Integer.MAX_VALUE);
									currentDeadlockThreadInfos.add(ti);
								}
							}
							if (currentDeadlockThreadInfos.size() > 0) {
								// The bean gets the live existing set, and this batch is added
								// only after firing. Listeners see earlier reports in it, and
								// later additions show through the same set.
								DeadlockDetectorBean bean = new DeadlockDetectorBean(currentDeadlockThreadInfos,
										existingdeadlockedThreads, deadlockComputedTime);
								fireDeadlockDetected(bean);
								existingdeadlockedThreads.addAll(currentDeadlockThreadInfos);
							}
						}
					} catch (Throwable t) {
						Log.error(CLASSNAME, "reScheduleDeadLockDetector", t);
					}
				}
			}, 0, newDeadLockCheckPeriod, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Shut down the schedule detector instance in an orderly manner.
	 */
	private void shutDownScheduleDetector() {
		synchronized (scheduleDetector) {
			try {
				scheduleDetector.shutdown();
				// Waits up to the old period for a running check; it does not interrupt it.
				scheduleDetector.awaitTermination(oldDeadLockCheckPeriod, TimeUnit.MILLISECONDS);
			} catch (Throwable t) {
				Log.error(CLASSNAME, "shutDownScheduleDetector", t);
			}
		}
	}

	public void cleanUp() {
		// Removing the config listener first keeps a later save from starting a new schedule.
		removeConfigListener();
		shutDownScheduleDetector();
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
