// Stand-in for the platform's run queue: one worker thread that runs the enqueued tasks in order.
package com.indigo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RQueue {
    private ExecutorService worker;

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "RQueue");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public synchronized void enqueue(Runnable task) {
        if (worker == null) {
            throw new IllegalStateException("RQueue not started");
        }
        worker.execute(task);
    }

    public synchronized void shutdown() {
        if (worker != null) {
            worker.shutdown();
        }
    }
}
