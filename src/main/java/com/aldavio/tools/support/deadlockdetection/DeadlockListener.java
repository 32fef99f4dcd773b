package com.aldavio.tools.support.deadlockdetection;

/**
 * The listener interface for receiving deadlocks.
 * The class that is interested in processing a deadlockDetectorBean
 * implements this interface.
 * <p>
 * The listener object created from that class is then registered with a
 * component using the component's <code>addListener</code> method.
 */
public interface DeadlockListener {

	/**
	 * Invoked when deadlocks are detected among threads.
	 *
	 * @param deadlockBean the detected deadlock details
	 */
	void deadlockDetected(DeadlockDetectorBean deadlockBean);
}
