/*
 * Uses the JVM's thread bean to build text dumps in two forms. getThreadDump() covers all live
 * threads, while getThreadDump(bean) covers the threads in a DeadlockDetectorBean and first
 * fetches each one again with its held locks. Both pass every ThreadInfo to append, which writes a
 * header line with the thread's state and lock, then the stack frames with "waiting on" and
 * "locked" lines at the frames where they apply, then any locked synchronizers.
 */
package com.aldavio.tools.support.threaddump;

import com.aldavio.tools.support.deadlockdetection.DeadlockDetectorBean;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * Builds thread dumps of this JVM as text: every thread with its state, the lock it waits for and its owner, its
 * stack and the monitors and synchronizers it holds.
 */
public class ThreadMonitor {

    /**
     * This is the JVM's single platform thread bean, so every dump describes this JVM.
     */
    private final ThreadMXBean mbean = ManagementFactory.getThreadMXBean();

    /** The dump of all live threads. */
    public String getThreadDump() {
        // Held monitors and synchronizers are requested only where the JVM supports them;
        // otherwise their lists come back empty and the "locked" lines do not appear.
        ThreadInfo[] infos = mbean.dumpAllThreads(mbean.isObjectMonitorUsageSupported(), mbean.isSynchronizerUsageSupported());
        StringBuilder dump = new StringBuilder("Full thread dump (").append(infos.length).append(" threads):\n");
        for (ThreadInfo info : infos) {
            append(dump, info);
        }
        return dump.toString();
    }

    /** The newly deadlocked threads of the bean, each with the locks it holds and waits for. */
    public String getThreadDump(DeadlockDetectorBean bean) {
        // The count includes entries that turn out to be null below.
        StringBuilder dump = new StringBuilder("Deadlock detected: ").append(bean.getCurrentDeadlockThreads().size())
                .append(" thread(s)");
        if (bean.getDeadLockComputedTime() != null) {
            dump.append(", found in ").append(bean.getDeadLockComputedTime()).append(" ms");
        }
        // A null or empty list of earlier deadlocked threads adds nothing to the header.
        if (bean.getExistingDeadlockThreads() != null && !bean.getExistingDeadlockThreads().isEmpty()) {
            dump.append(", ").append(bean.getExistingDeadlockThreads().size()).append(" reported before");
        }
        dump.append(":\n");
        for (ThreadInfo info : bean.getCurrentDeadlockThreads()) {
            if (info == null) {
                dump.append("<a deadlocked thread that has ended since>\n\n");
                continue;
            }
            // The detector's info has no held locks: ask again with them, keeping the detector's if the thread ended.
            ThreadInfo[] withLocks = mbean.getThreadInfo(new long[] {info.getThreadId()},
                    mbean.isObjectMonitorUsageSupported(), mbean.isSynchronizerUsageSupported());
            // getThreadInfo returns a null entry for a thread that has ended, hence the fallback.
            append(dump, withLocks[0] != null ? withLocks[0] : info);
        }
        return dump.toString();
    }

    private void append(StringBuilder dump, ThreadInfo info) {
        // The header looks like "main" Id=1 RUNNABLE, followed by the lock and owner parts when
        // they apply.
        dump.append('"').append(info.getThreadName()).append("\" Id=").append(info.getThreadId()).append(' ')
                .append(info.getThreadState());
        if (info.getLockName() != null) {
            dump.append(" on ").append(info.getLockName());
        }
        if (info.getLockOwnerName() != null) {
            dump.append(" owned by \"").append(info.getLockOwnerName()).append("\" Id=").append(info.getLockOwnerId());
        }
        dump.append('\n');
        StackTraceElement[] stack = info.getStackTrace();
        MonitorInfo[] monitors = info.getLockedMonitors();
        for (int i = 0; i < stack.length; i++) {
            dump.append("\tat ").append(stack[i]).append('\n');
            // A thread waits in its top frame, so the "waiting on" line goes only after frame 0.
            if (i == 0 && info.getLockInfo() != null) {
                dump.append("\t-  waiting on ").append(info.getLockInfo()).append('\n');
            }
            for (MonitorInfo monitor : monitors) {
                // A monitor's locked depth is the index of the frame that took it, so one with
                // depth 2 is printed under the third frame.
                if (monitor.getLockedStackDepth() == i) {
                    dump.append("\t-  locked ").append(monitor).append('\n');
                }
            }
        }
        // These are ownable synchronizers held by the thread, such as a ReentrantLock, which are
        // not tied to any frame.
        LockInfo[] synchronizers = info.getLockedSynchronizers();
        if (synchronizers.length > 0) {
            dump.append("\tLocked synchronizers:\n");
            for (LockInfo synchronizer : synchronizers) {
                dump.append("\t-  ").append(synchronizer).append('\n');
            }
        }
        // A blank line separates one thread from the next.
        dump.append('\n');
    }
}
