package com.aldavio.monitor.statistics.data;

import com.indigo.utils.Log;

import java.io.Serializable;

/**
 * The <CODE>StatisticsDataBean</CODE> is meant to wrap all the current values
 * related to a statistics. e.g. Min, Max, Avg etc.
 * 
 * 
 */
public class StatisticsDataBean implements Serializable, Cloneable {

	/**
	 * Kept fixed so serialized beans still read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * The name of the statistics which will play as a key in the Collection.
	 */
	private String statisticsName;
	
	/*
	 * The snapShot of the statistics.
	 */
	private Object currentSnapshot;

	/*
	 * The current Max for a statistics.
	 */
	private Object currentMax;
	
	/*
	 * The current Min for a statistics.
	 */
	private Object currentMin;
	
	/*
	 * The current Average for a statistics.
	 */
	private Object currentAvg;


	/**
	 * Constructor
	 */
	public StatisticsDataBean(String statisticsName) {
		// A bean built from a name alone has the snapshot, max, min and average all null.
		this(statisticsName, null);
	}

	public StatisticsDataBean(String stastiticsName, Object currentSnapshot) {
		this(stastiticsName, currentSnapshot, null, null, null);
	}

	/**
	 * The values are untyped Objects. Readers must know each statistic's runtime type to use them.
	 */
	public StatisticsDataBean(String statisticsName, Object currentSnapshot, Object currentMax, Object currentMin, Object currentAvg) {

		this.statisticsName = statisticsName;
		this.currentSnapshot = currentSnapshot;
		this.currentMax = currentMax;
		this.currentMin = currentMin;
		this.currentAvg = currentAvg;
	}

	/**
	 * Returns the name of the statistics which wraps the data.
	 * @return
	 */
	public String getStastiticsName() {
		return statisticsName;
	}

	/**
	 * Returns the current snapShot for the statistics.
	 * @return
	 */
	public Object getCurrentSnapshot() {
		return currentSnapshot;
	}

	/**
	 * Returns the current Max for the statistics.
	 * @return
	 */
	public Object getCurrentMax() {
		return currentMax;

	}

	/**
	 * Returns the current Min for the statistics.
	 * @return
	 */
	public Object getCurrentMin() {
		return currentMin;
	}

	/**
	 * Returns the current average for the statistics.
	 * @return
	 */
	public Object getCurrentAvg() {
		return currentAvg;
	}	

	/**
	 * Sets the current SnapShot for the statistics.
	 * @param The value of the current SnapShot.
	 */
	public void setCurrentSnapshot(Object currentSnapshot) {
		this.currentSnapshot = currentSnapshot;	
	}

	
	public void setCurrentMax(Object currentMax) {
		this.currentMax = currentMax;	
	}

	
	public void setCurrentMin(Object currentMin) {
		this.currentMin = currentMin;	
	}

	/**
	 * Sets the current Avg for the statistics.
	 * @param The value of the current Avg.
	 */
	public void setCurrentAvg(Object currentAvg) {
		this.currentAvg = currentAvg;	
	}	
	
	/**
	 * This method will set all the Max,Min and Avg value to null
	 */
	public void resetMaxMinAvg() {
		// The name and snapshot are kept; only the aggregates are cleared.
		currentMax = null;	
		currentMin = null;
		currentAvg = null;
	}

	@Override
	public StatisticsDataBean clone(){
		try {
			// Object.clone copies the fields shallowly, so the clone shares the same value
			// objects. Calling a setter on the clone does not change the original. The class
			// implements Cloneable, so the catch branch is not reached from this class.
			return (StatisticsDataBean) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.error("StastisticsDataBean", "clone", "Failed to clone Statistics : " + statisticsName);
			return null;
		}
	}
}
