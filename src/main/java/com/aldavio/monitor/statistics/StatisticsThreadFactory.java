package com.aldavio.monitor.statistics;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named daemon threads the statistics samplers run on, so that they never keep the JVM alive.
 */
public class StatisticsThreadFactory implements ThreadFactory {

	private final String name;

	private final AtomicInteger count = new AtomicInteger();

	public StatisticsThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
