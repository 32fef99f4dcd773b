/*
 * Empty marker type; the MBean factory registers its classpath subtypes.
 */
package com.aldavio.services.perfstats.jmx;

public interface AldavioMBean {
}
