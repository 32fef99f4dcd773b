/*
 * Samples this process's CPU use and the machine's overall CPU load once a second on its own
 * single-thread scheduler, keeping the latest value plus a running max, min and average for each.
 * init must run first: it captures the CPU-time baseline, builds the three beans and starts the
 * sampler. getStatistics copies the running figures into the beans, refresh opens a new
 * aggregation window from the latest readings, and stopDatapoint drops the beans and shuts the
 * scheduler down.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.StatisticsThreadFactory;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CPUStatisticsDataPoint extends AbstractSystemStatisticsDataPoint {
	
	private static OperatingSystemMXBean operatingSystemMXBean;
	private static final String CPU_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.CPU_USAGE.getKey();
	private static final String NO_OF_CPU_KEY = SystemStatisticsConstants.SystemStatistics.NO_OF_CPU.getKey();
	private static final String SYS_CPU_USAGE_KEY = SystemStatisticsConstants.SystemStatistics.SYS_CPU_USAGE.getKey();
	private static final long REFRESH_PERIOD = 1000L;
	private StatisticsDataBean cpuUsageDataBean;
	private StatisticsDataBean sysCpuUsageDataBean;
	private StatisticsDataBean noOfCpuDataBean;
	private int cpuTickerCount;
	private int sysCpuTickerCount;
	private int noOfCPUs;
	/**
	 * These baselines are static, so every instance shares them; each process CPU sample measures
	 * from the previous sample, or from init, up to now.
	 */
	private static long lastProcessCPUTime;
	private static long lastSystemTime;
	float currentCpuUsage;
	float cpuUsageMax;
	float cpuUsageMin;
	float cpuUsageAvg;
	float cpuUsageSum;
	float currentSysCpuUsage;
	float sysCpuUsageMax;
	float sysCpuUsageMin;
	float sysCpuUsageAvg;
	float sysCpuUsageSum;
	/**
	 * Created by constructStatistics; stopDatapoint calls shutdown on it, so init has to have run
	 * before a stop.
	 */
	ScheduledThreadPoolExecutor executor;

	@Override
	public void init() {
		initFetchingCPUVariables();
		cpuUsageDataBean = new StatisticsDataBean(CPU_USAGE_KEY);
		sysCpuUsageDataBean = new StatisticsDataBean(SYS_CPU_USAGE_KEY);
		noOfCpuDataBean = new StatisticsDataBean(NO_OF_CPU_KEY);
		constructStatistics();
	}

	@Override
	public List<AldavioProcess.ProcessCode> enabledForProcesses() {
		List<AldavioProcess.ProcessCode> processList = new ArrayList<AldavioProcess.ProcessCode>();
		processList.add(AldavioProcess.ProcessCode.BASKET_SERVER);
		processList.add(AldavioProcess.ProcessCode.CLIENT);
		processList.add(AldavioProcess.ProcessCode.STRATEGY_SERVER);
		return processList;
	}

	@Override
	public synchronized Map<String, StatisticsDataBean> getStatistics() {
		// Each call fills and returns the same three bean objects rather than new ones.
		Map<String, StatisticsDataBean> statisticBeans = new HashMap<String, StatisticsDataBean>(2);

		cpuUsageDataBean.setCurrentSnapshot(currentCpuUsage);
		cpuUsageDataBean.setCurrentMax(cpuUsageMax);
		cpuUsageDataBean.setCurrentMin(cpuUsageMin);
		cpuUsageDataBean.setCurrentAvg(cpuUsageAvg);

		sysCpuUsageDataBean.setCurrentSnapshot(currentSysCpuUsage);
		sysCpuUsageDataBean.setCurrentMax(sysCpuUsageMax);
		sysCpuUsageDataBean.setCurrentMin(sysCpuUsageMin);
		sysCpuUsageDataBean.setCurrentAvg(sysCpuUsageAvg);

		// The processor count is set by every process CPU sample, so it stays zero until the first
		// sample has run.
		noOfCpuDataBean.setCurrentSnapshot(noOfCPUs);

		statisticBeans.put(CPU_USAGE_KEY, cpuUsageDataBean);
		statisticBeans.put(SYS_CPU_USAGE_KEY, sysCpuUsageDataBean);
		statisticBeans.put(NO_OF_CPU_KEY, noOfCpuDataBean);
		return statisticBeans;
	}

	private void constructStatistics() {
		// One thread, so the two calculations run in turn and never overlap each other. They,
		// refresh() and getStatistics() take the same lock, as the last two run on other threads.
		executor = new ScheduledThreadPoolExecutor(1, new StatisticsThreadFactory(
				"CPUStatisticsDataPoint"));

		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				calculateCPUUsage();
				calculateSysCPUUsage();
			}

		}, 0, REFRESH_PERIOD, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized void refresh() {
		cpuTickerCount = 0;
		cpuUsageSum = 0.00f;

		sysCpuTickerCount = 0;
		sysCpuUsageSum = 0.00f;

		// Max and min restart at the latest reading rather than at zero, so the new window's range
		// includes the value that was current when it opened.
		cpuUsageMax = cpuUsageMin = currentCpuUsage;
		sysCpuUsageMax = sysCpuUsageMin = currentSysCpuUsage;
	}

	@Override
	public void stopDatapoint() {
		cpuUsageDataBean = null;
		sysCpuUsageDataBean = null;
		noOfCpuDataBean = null;
		executor.shutdown();
	}

	private void initFetchingCPUVariables() {
		// The cast to the com.sun extension happens only when the platform bean implements it;
		// otherwise operatingSystemMXBean stays null.
		if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean) {
			operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) ManagementFactory
					.getOperatingSystemMXBean();
			lastProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();
			lastSystemTime = System.nanoTime();
		}
	}

	private synchronized void calculateCPUUsage() {
		// CPU calculation over the last period
		currentCpuUsage = getCPUUsagePercentage();
		// A reading above 100% comes from the coarse CPU-time granularity; it counts as 100%, so
		// the reading still covers the whole period.
		if (currentCpuUsage > 100.00f) {
			currentCpuUsage = 100.00f;
		}
		currentCpuUsage = roundToTwoDecimals(currentCpuUsage);
		boolean isCpuUsageValid = currentCpuUsage <= 100.00f;
		if (isCpuUsageValid) {
			if (currentCpuUsage > cpuUsageMax) {
				cpuUsageMax = currentCpuUsage;
			}
			// A min of exactly zero counts as unset, so a 0.00 reading never stays as the minimum,
			// and the next nonzero reading replaces it.
			if (currentCpuUsage < cpuUsageMin || cpuUsageMin == 0.00f) {
				cpuUsageMin = currentCpuUsage;
			}
			cpuUsageSum += currentCpuUsage;
			cpuTickerCount++;
			// Average over the window: readings 20, 40 and 60 give a sum of 120 over a count of 3,
			// so 40.00.
			cpuUsageAvg = roundToTwoDecimals(cpuUsageSum / cpuTickerCount);
		}
	}

	private synchronized void calculateSysCPUUsage() {
		float sysCpuUsage = getSysCPUUsagePercentage();
		// A negative load means the figure is not available; the last reading stands.
		if (sysCpuUsage < 0.00f) {
			return;
		}
		currentSysCpuUsage = sysCpuUsage;
		// Readings over 100 are sampled again rather than clamped.
		while (currentSysCpuUsage > 100.00f) {
			currentSysCpuUsage = getSysCPUUsagePercentage();
		}
		currentSysCpuUsage = roundToTwoDecimals(currentSysCpuUsage);
		boolean isCpuUsageValid = currentSysCpuUsage <= 100.00f;
		if (isCpuUsageValid) {
			if (currentSysCpuUsage > sysCpuUsageMax) {
				sysCpuUsageMax = currentSysCpuUsage;
			}
			if (currentSysCpuUsage < sysCpuUsageMin || sysCpuUsageMin == 0.00f) {
				sysCpuUsageMin = currentSysCpuUsage;
			}
			sysCpuUsageSum += currentSysCpuUsage;
			sysCpuTickerCount++;
			sysCpuUsageAvg = roundToTwoDecimals(sysCpuUsageSum / sysCpuTickerCount);
		}
	}

	private float getCPUUsagePercentage() {
		long currentSystemTime = System.nanoTime();
		noOfCPUs = Runtime.getRuntime().availableProcessors();
		long currentProcessCPUTime = operatingSystemMXBean.getProcessCpuTime();
		// Process CPU nanoseconds divided by wall nanoseconds, scaled to percent and spread across
		// processors: 2,000,000,000 ns of CPU in 1,000,000,000 ns on 4 processors gives 2 × 100 /
		// 4 = 50%.
		Float cpuperc = (float) (currentProcessCPUTime - lastProcessCPUTime)
				/ (currentSystemTime - lastSystemTime) * 100 / noOfCPUs;
		// Baselines advance on every call.
		lastProcessCPUTime = currentProcessCPUTime;
		lastSystemTime = currentSystemTime;
		return cpuperc;
	}

	private float getSysCPUUsagePercentage() {
		// getSystemCpuLoad gives a fraction from 0.0 to 1.0 for the whole machine, so 0.37 becomes
		// 37%.
		return (float) (operatingSystemMXBean.getSystemCpuLoad() * 100);
	}

	private float roundToTwoDecimals(float cpuUsage) {
		// Scales by 100, rounds to the nearest whole number and scales back: 37.4567 becomes
		// 3745.67, then 3746, then 37.46.
		return (float) (Math.round(cpuUsage * 100.00) / 100.00);
	}
}
