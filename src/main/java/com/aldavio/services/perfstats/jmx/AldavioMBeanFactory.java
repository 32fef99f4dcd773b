/*
 * Keeps one factory per JVM that scans the classpath for AldavioMBean subtypes. On construction it
 * registers each singleton bean with the platform MBean server and keeps the other classes for
 * per-user use. registerUserMBean creates a new instance of each kept class per user, and
 * unRegisterUserMBean removes them by rebuilding the same names. Names registered through
 * registerCustomMBean are tracked in a static set that stop walks. The register and unregister
 * methods log errors instead of throwing, while stop lets them propagate.
 */
package com.aldavio.services.perfstats.jmx;

import com.indigo.utils.Log;
import com.aldavio.utils.ClassInfo;
import com.aldavio.utils.IsAssignableFromUtils;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Lazily created singleton that registers Aldavio MBeans with the platform MBean server.
 * Singleton beans are registered when the factory is built; per-user beans are registered through
 * registerUserMBean.
 */
public class AldavioMBeanFactory {
	private static final String CLASS_NAME = AldavioMBeanFactory.class.getName();

	/**
	 * Built on the first getInstance call; the synchronized accessor keeps the scan and singleton
	 * registration to one run.
	 */
	private static AldavioMBeanFactory instance = null;
	/**
	 * Non-singleton classes found by the scan; filled only in the constructor, then walked by both
	 * per-user methods.
	 */
	private List<ClassInfo> userMbeanClasses = new ArrayList<ClassInfo>();
	private static MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
	/**
	 * Names added after a successful registerCustomMBean and removed after a successful
	 * unregister; stop unregisters whatever it still holds.
	 */
	private static Set<ObjectName> objects = new HashSet<ObjectName>();

	/**
	 * @return the instance
	 */
	public static synchronized AldavioMBeanFactory getInstance() {
		if (instance == null) {
			instance = new AldavioMBeanFactory();
		}
		return instance;
	}

	private AldavioMBeanFactory() {
		// Scanning here means singletons are registered and userMbeanClasses is filled before
		// getInstance returns the factory to any caller.
		scanMBeanClasses();
	}

	/**
	 * 
	 * Scan for other Aldavio MBean classes in the classpath
	 */
	@SuppressWarnings("unchecked")
	private void scanMBeanClasses() {
		String methodName = "scanMBeanClasses";
		Collection<ClassInfo> mBeansFromClassPath = IsAssignableFromUtils.getInstance()
				.getSubclassInfo("com.aldavio.services.perfstats.jmx.AldavioMBean");
		Log.info(CLASS_NAME, methodName, "All Scanned MBeans from classpath : ".concat(mBeansFromClassPath.toString()));
		for (ClassInfo mBeanClass : mBeansFromClassPath) {
			String qualifiedClassName = mBeanClass.getQualifiedClassName();
			Log.info(CLASS_NAME, methodName, "Scanned MBean from classpath : ".concat(qualifiedClassName));

			try {
				// Each scanned class needs a public no-arg constructor and must extend
				// AbstractAldavioMBean. Otherwise the error is logged and the scan moves on to
				// the next class.
				Class<?> clazz = Class.forName(qualifiedClassName);
				AbstractAldavioMBean mBean = null;
				mBean = (AbstractAldavioMBean) clazz.newInstance();

				// Singletons get one instance now, under type=<display name>; other classes are
				// only remembered, and their instances are created per user later.
				if (mBean.isSingleton()) {
					ObjectName objectName = getObjectName(mBeanClass.getNameToDisplay());
					registerCustomMBean(objectName, mBean);
				} else {
					userMbeanClasses.add(mBeanClass);
					// The probe instance is no longer needed; per-user instances are created on registration
					mBean = null;
				}
			} catch (ClassNotFoundException e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			} catch (InstantiationException e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			} catch (IllegalAccessException e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			} catch (MalformedObjectNameException e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			} catch (Exception e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			}

		}
	}

	/**
	 * A name that is already registered is logged and the new bean is dropped. A null name skips
	 * that check and goes straight to registerMBean. Any exception is logged, and the name joins
	 * objects only when registration returns normally.
	 */
	public void registerCustomMBean(ObjectName objectName, AldavioMBean customMBean) {
		String methodName = "registerCustomMBean";
		if ((objectName != null) && mBeanServer.isRegistered(objectName)) {
			Log.error(CLASS_NAME, methodName, "Unable to register, objectName already exists : "
					+ objectName.getCanonicalName());
		} else {
			try {
				mBeanServer.registerMBean(customMBean, objectName);
				objects.add(objectName);
			} catch (Exception e) {
				Log.error(CLASS_NAME, methodName, "Exception occured registering MBean: " + (objectName == null ? null : objectName.getCanonicalName()),
						e);
			}
		}

	}
	
	/**
	 * Acts only on a name the server holds; a null or unknown name is logged as an error and
	 * objects stays unchanged.
	 */
	public void unregisterCustomMBean(ObjectName objectName) {
		String methodName = "unregisterCustomMBean";
		if ((objectName != null) && mBeanServer.isRegistered(objectName)) {
			try {
				mBeanServer.unregisterMBean(objectName);
				objects.remove(objectName);
			} catch (Exception e) {
				Log.error(CLASS_NAME, methodName, "Exception occured during un-registering MBean: " + objectName.getCanonicalName(),
						e);
			}
		} else {
			Log.error(CLASS_NAME, methodName, "Unable to un-register, objectName : "
					+ (objectName == null ? null : objectName.getCanonicalName()));
		}

	}

	/**
	 * Register Client Specific MBean
	 */
	public void registerUserMBean(String userName) {
		String methodName = "registerUserMBean";
		for (ClassInfo mBeanClass : userMbeanClasses) {
			String qualifiedClassName = mBeanClass.getQualifiedClassName();
			try {
				@SuppressWarnings("rawtypes")
				Class clazz = Class.forName(qualifiedClassName);
				AbstractAldavioMBean mBean = null;
				mBean = (AbstractAldavioMBean) clazz.newInstance();
				mBean.setUserName(userName);
				ObjectName objectName = getObjectName(mBeanClass.getNameToDisplay(), userName);
				registerCustomMBean(objectName, mBean);
			} catch (Exception e) {
				Log.error(CLASS_NAME, methodName, "Failed Registering User Mbean :".concat(qualifiedClassName), e);
			}
		}
	}

	/**
	 * Unregister Client Specific MBean
	 */
	public void unRegisterUserMBean(String userName) {
		String methodName = "unRegisterClientMBean";
		for (ClassInfo mBeanClass : userMbeanClasses) {

			try {
				// Rebuilds names by the registerUserMBean rule, so a user never registered yields
				// one logged error per class.
				unregisterCustomMBean(getObjectName(mBeanClass.getNameToDisplay(), userName));
			} catch (Exception e) {
				Log.error(CLASS_NAME, methodName, "Failed unregistiring User Mbean", e);
			}
		}
	}

	private ObjectName getObjectName(String className) throws Exception {
		return getObjectName(className, null);
	}

	/**
	 * Throws for a null or empty class name and leaves out a null or empty user name. A user name
	 * with a comma, such as a,b, makes the name malformed, so the error is logged and null is
	 * returned to the caller.
	 */
	private ObjectName getObjectName(String className, String userName) throws Exception {
		StringBuilder name = new StringBuilder("com.aldavio.services.perfstats.jmx:type=");
		if ((className == null) || "".equalsIgnoreCase(className)) {
			throw new Exception("className cannot be null or Empty");
		}
		name.append(className);
		if ((userName != null) && !"".equalsIgnoreCase(userName)) {
			name.append("_").append(userName);
		}
		ObjectName objectName = null;
		try {
			objectName = new ObjectName(name.toString());
		} catch (MalformedObjectNameException e) {
			Log.error(CLASS_NAME, "getObjectName", "Exception occured while creating ObjectName", e);
		}
		return objectName;
	}

	/**
	 * Un-register every registered aldavio MBean
	 * 
	 * @throws Exception
	 */
	public void stop() throws Exception {
		// unregisterMBean throws for a name the server no longer holds, ending the loop and
		// leaving later names registered.
		for (ObjectName name : objects) {
			mBeanServer.unregisterMBean(name);
		}

	}
}
