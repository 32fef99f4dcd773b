/*
 * Links smart stack trace events to a JMS topic in both directions. publishEvent sends an event as
 * an ObjectMessage, and the inner JMS listener turns each incoming event into calls on every
 * registered SmartStackTraceTopicListener. initTopic creates the topic on the first add, remove or
 * publish call, and a fresh subscription replaces the topic when publishing fails. Incoming events
 * are enqueued as Runnables on an RQueue that the constructor starts, rather than being handled
 * inside onMessage. close shuts down the queue and then the topic.
 */
package com.aldavio.tools.support.threaddump;

import com.indigo.utils.Log;
import com.indigo.utils.RQueue;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.configuration.data.ConfigConstants;
import com.aldavio.library.util.JMSTopic;
import com.aldavio.library.util.StringUtils;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class SmartStackTraceTopicNotifier
{
	private final String CLASS_NAME = getClass().getSimpleName();
	private static final String CUSTOM_TOPIC_STRING = "topic/configTopic";

	private JMSTopic topic;
	/**
	 * CopyOnWriteArrayList lets the dispatch loop iterate while other threads add or remove
	 * listeners. It allows duplicates, so a listener added twice is called twice for each event.
	 */
	private List<SmartStackTraceTopicListener> listeners = new CopyOnWriteArrayList<>();
	private final RQueue queue = new RQueue();
	private final SmartStackTraceJMSListener messageListener;

	/**
	 * Default constructor
	 */
	public SmartStackTraceTopicNotifier()
	{
		// The queue is started and the JMS listener built before any subscription exists, so the
		// queue can accept work as soon as messages arrive.
		queue.start();
		messageListener = new SmartStackTraceJMSListener();
	}

	/**
	 * Method to add config listener
	 * @param configListener
	 * @throws Exception
	 */
	public void addSmartStackTraceTopicListener(SmartStackTraceTopicListener configListener) throws Exception 
	{
		// The subscription happens first; if it throws, the listener is not added.
		initTopic();
		listeners.add(configListener);
	}

	/**
	 * Method to publish the stack trace request event
	 * @param smartStackTraceTopicEvent
	 * @throws Exception
	 */
	public void publishEvent(SmartStackTraceTopicEvent smartStackTraceTopicEvent) throws Exception
	{
		initTopic();

		String methodName = "publishEvent";
		try
		{
			if (topic == null)
			{
				Log.error(CLASS_NAME, methodName, "Topic is not initialized");
				return;
			}
			topic.publish(topic.getTopicSession().createObjectMessage(smartStackTraceTopicEvent));
		}
		catch (Exception exception)
		{
			// After the first failure, the old topic is stopped, the subscription is rebuilt and
			// the publish is tried once more.
			Log.error(CLASS_NAME, methodName, "Failed publishing on Topic, " + CUSTOM_TOPIC_STRING + ", Attempting to subcribe to the topic again");
			topic.stop();// the failed connection and its subscription are replaced below
			subscribeToTopic();// Tries to reconnect to the jms
			// A second failure is not caught here and reaches the caller.
			topic.publish(topic.getTopicSession().createObjectMessage(smartStackTraceTopicEvent));
		}
	}

	public void removeSmartStackTraceTopicListener(SmartStackTraceTopicListener configListener) throws Exception 
	{
		initTopic();
		// Only the first equal occurrence is removed. If subscribing throws, the listener stays
		// registered.
		listeners.remove(configListener);
	}

	/**
	 * Method to close the topic
	 */
	public void close()
	{
		String methodName = "close";
		Log.notice(CLASS_NAME, methodName, "Attempting to close Smart Stack Trace Topic notifier");
		try
		{
			if (queue != null)
			{
				queue.shutdown();
				Log.notice(CLASS_NAME, methodName, "Closed Rqueue successfuly");
			}			
		} catch (Throwable t)
		{
			Log.error(CLASS_NAME, methodName, "Failed closing Rqueue", t);
		}
		if (topic != null)
		{
			try 
			{
				topic.stop();
				Log.notice(CLASS_NAME, methodName, "Closed Smart Stack Trace Topic successfuly");
			} catch (Throwable t) {
				Log.error(CLASS_NAME, methodName, "Cannot stop Smart Stack Trace Topic.", t);
			}
		}
	}

	/**
	 * Subscribes only while topic is null. A failed subscribeToTopic leaves topic null, so the
	 * next call tries again.
	 */
	private void initTopic() throws Exception
	{
		if (topic != null)
			return;

		subscribeToTopic();
	}

	private void subscribeToTopic() throws Exception
	{
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		ClassLoader curr = getClass().getClassLoader();	
		String methodName = "subscribeToTopic";
		try 
		{
			// This class's own loader is set as the thread's context class loader while the topic
			// is created, so that lookups done through the context loader use it.
			Thread.currentThread().setContextClassLoader(curr);
			// This can be null when no provider URL is configured and the process is a client,
			// server or faceless process.
			String namingProvider = getNamingProviderUrl();
			Log.info(CLASS_NAME, methodName, "Attempting to jms topic: " + CUSTOM_TOPIC_STRING + " with url: " + namingProvider);
			topic = new JMSTopic(CUSTOM_TOPIC_STRING, namingProvider, null);
			topic.start();
			topic.subscribe(messageListener);
			Log.notice(CLASS_NAME, methodName, "Subscription to " + CUSTOM_TOPIC_STRING + " successful");
		}		
		catch (Exception ex)
		{
			topic = null;// a later call tries again
			Log.error(CLASS_NAME, methodName, ex);
			throw ex;
		}
		catch( Throwable t)
		{
			// The Throwable branch resets topic and rethrows in the same way as the Exception
			// branch.
			topic = null;
			Log.error(CLASS_NAME, methodName, t);
			throw t;
		}
		finally
		{
			// The previous loader is restored only if it was non-null; otherwise this class's
			// loader stays set on the thread.
			if (cl != null)
				Thread.currentThread().setContextClassLoader(cl);
		}
	}

	private void notifyConfigEvent(final SmartStackTraceTopicEvent event)
	{
		// Each event becomes one Runnable that calls the listeners in registration order.
		queue.enqueue(new Runnable()
		{
			public void run()
			{
				for (SmartStackTraceTopicListener listener : listeners)
				{
					// CopyOnWriteArrayList accepts null elements, so nulls are skipped here.
					if (listener == null)
						continue;
					else
						handleConfigEvent(event, listener);
				}
			}
		});
	}

	/**
	 * Private method to filter out the config event, invoke the smart stack trace request.
	 * @param event smart stack trace request event
	 * @param topicListener
	 */
	private void handleConfigEvent(SmartStackTraceTopicEvent event, SmartStackTraceTopicListener topicListener)
	{
		if (event instanceof SmartStackTraceTopicEvent)
			topicListener.smartStackTraceRequested(event);
		else
		{
			String message = "Unknown event received: " + event.getClass().getName();
			Log.error(CLASS_NAME, "handleConfigEvent", message);
		}
	}

	/**
	 * Get the value of java.naming.provider.url for the JMS.
	 * If not configured and this is not a client, server or faceless process,
	 * this will be configured as the IP address of the current host.
	 * @return
	 */
	private String getNamingProviderUrl()
	{
		String configuredNamingProvider = PropertyFile.getInstance().getNamingProvider();
		String methodName = "getNamingProviderUrl";
		// Example: with an empty setting in a process that is neither client, server nor faceless,
		// the local IP is written into the properties and returned; in the other three cases null
		// is returned.
		if (StringUtils.nullOrEmpty(configuredNamingProvider))
		{
			String hostName = getHostAddress();
			if (!PropertyFile.getInstance().isClient() && !PropertyFile.getInstance().isServer() && !PropertyFile.getInstance().isFaceless())
			{
				Log.info(CLASS_NAME, methodName, "Setting java.naming.provider.url in properties, " + hostName);
				PropertyFile.getInstance().setProperty(ConfigConstants.CONFIGURABLE_PROPERTY.JAVA_NAMING_PROVIDER_URL.getValue(), hostName);
				return hostName;
			}
			else
			{
				Log.error(CLASS_NAME, methodName, "system error : java.naming.provider.url not configured");
				return null;
			}
		}
		else
			return configuredNamingProvider;
	}

	/**
	 * Return the host address of the current host.
	 * @return
	 */
	private String getHostAddress()
	{
		try 
		{
			InetAddress thisIp = InetAddress.getLocalHost();
			// Returns the IP address as text, not a host name, even though the caller stores it in
			// hostName.
			return thisIp.getHostAddress();
		} 
		catch (Exception e)
		{
			Log.error(CLASS_NAME, "getHostAddress", " Cannot get the local host", e);
			return null;
		}
	}

	/**
	 * Message listener to receive smart stack trace requested event.
	 */
	private class SmartStackTraceJMSListener implements MessageListener
	{
		private final String className = getClass().getSimpleName();

		public void onMessage(Message message)
		{
			String methodName = "onMessage";
			// Messages of any other kind are dropped with an info log.
			if (!(message instanceof ObjectMessage))
			{
				Log.info(className, methodName, "Message not an instanceof ObjectMessage");
				return;
			}
			ObjectMessage objMsg = (ObjectMessage) message;
			Object obj;
			try
			{
				obj = objMsg.getObject();
			}
			catch (JMSException e)
			{
				obj = null;
				Log.error(className, methodName, e);
				return;
			}
			// Payloads of any other type, and null payloads, are ignored without a log.
			if (obj instanceof SmartStackTraceTopicEvent)
			{
				SmartStackTraceTopicEvent event = (SmartStackTraceTopicEvent) obj;
				notifyConfigEvent(event);
			}
		}
	}
}
