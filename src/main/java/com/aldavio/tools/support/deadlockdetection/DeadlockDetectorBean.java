package com.aldavio.tools.support.deadlockdetection;

import java.lang.management.ThreadInfo;
import java.util.Set;

/**
 * A Bean class which encapsulates the nature of deadlocked threads which are
 * detected during the dead lock detection process. Acts as a wrapper for
 * storing current as well as existing deadlock threads, and corresponding dead
 * lock computation time.
 */
public class DeadlockDetectorBean {

	/**
	 * Sets are stored as passed, not copied. The detector passes its own existing set, which can
	 * grow after delivery.
	 */
	private Set<ThreadInfo> currentDeadlockThreads;

	private Set<ThreadInfo> existingDeadlockThreads;

	/**
	 * Milliseconds spent in findDeadlockedThreads, measured with currentTimeMillis. It stays null
	 * when a shorter constructor is used.
	 */
	private Long deadLockComputedTime;

	/**
	 * Leaves all fields null.
	 */
	public DeadlockDetectorBean() {
	}

	/**
	 * Stores all the current threads that are deadlocked currently.
	 * 
	 * @param currentDeadlockThreads set of threads that are currently
	 *            deadlocked
	 */
	public DeadlockDetectorBean(Set<ThreadInfo> currentDeadlockThreads) {
		this.currentDeadlockThreads = currentDeadlockThreads;
	}

	/**
	 * Stores both the current deadlocked threads as well as the existing dead
	 * locked threads
	 * 
	 * @param currentDeadlockThreads set of threads that are currently deadlocked
	 * @param existingDeadlockThreads set of threads that are already detected as
	 *            deadlocked
	 */
	public DeadlockDetectorBean(Set<ThreadInfo> currentDeadlockThreads, Set<ThreadInfo> existingDeadlockThreads) {
		this.currentDeadlockThreads = currentDeadlockThreads;
		this.existingDeadlockThreads = existingDeadlockThreads;
	}

	/**
	 * Stores the current dead locked threads as well as existing threads if any
	 * as well as the dead lock computation time
	 * 
	 * @param currentDeadlockThreads set of threads that are currently deadlocked
	 * @param existingDeadlockThreads set of threads that are already detected as
	 *            deadlocked
	 * @param deadLockComputedTime the computation time taken to detect the
	 *            deadlock
	 */
	public DeadlockDetectorBean(Set<ThreadInfo> currentDeadlockThreads, Set<ThreadInfo> existingDeadlockThreads,
			Long deadLockComputedTime) {
		this.currentDeadlockThreads = currentDeadlockThreads;
		this.existingDeadlockThreads = existingDeadlockThreads;
		this.deadLockComputedTime = deadLockComputedTime;
	}

	public Set<ThreadInfo> getCurrentDeadlockThreads() {
		return currentDeadlockThreads;
	}

	public void setCurrentDeadlockThreads(Set<ThreadInfo> currentDeadlockThreads) {
		this.currentDeadlockThreads = currentDeadlockThreads;
	}

	public Set<ThreadInfo> getExistingDeadlockThreads() {
		return existingDeadlockThreads;
	}

	public void setExistingDeadlockThreads(Set<ThreadInfo> existingDeadlockThreads) {
		this.existingDeadlockThreads = existingDeadlockThreads;
	}

	public Long getDeadLockComputedTime() {
		return deadLockComputedTime;
	}

	public void setDeadLockComputedTime(Long deadLockComputedTime) {
		this.deadLockComputedTime = deadLockComputedTime;
	}
}
