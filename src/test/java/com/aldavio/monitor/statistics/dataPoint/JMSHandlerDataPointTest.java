/*
 * Checks that the JMS data point reports per-user message counts for a durable topic subscription
 * and writes a counter history under the data folder. A subclass replaces the connect step:
 * instead of a remote connection, it writes the platform MBean server and a topic-control proxy
 * into the parent's private fields by reflection. The test starts the platform, shortens the
 * broker's message-counter sample period and connects user u5. It then subscribes durably, sends
 * three messages and polls the data point's snapshot until u5's entry appears.
 */
package com.aldavio.monitor.statistics.dataPoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Map;
import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import org.hornetq.api.core.management.HornetQServerControl;
import org.hornetq.api.core.management.ObjectNameBuilder;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.management.TopicControl;
import org.junit.jupiter.api.Test;

class JMSHandlerDataPointTest {

    /** Reads the broker's MBeans in this JVM instead of over remoting-jmx on the fixed port 9999. */
    static class LocalJMSHandlerDataPoint extends JMSHandlerDataPoint {
        @Override
        protected boolean connect() throws Exception {
            // Sets mbsc before topicControl. Both strings must match field names declared on
            // JMSHandlerDataPoint exactly, or getDeclaredField throws NoSuchFieldException.
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            set("mbsc", server);
            set("topicControl", MBeanServerInvocationHandler.newProxyInstance(server,
                    ObjectNameBuilder.DEFAULT.getJMSTopicObjectName("serverPublishTopic"), TopicControl.class, false));
            return true;
        }

        private void set(String field, Object value) throws Exception {
            // Looks the field up on JMSHandlerDataPoint rather than on getClass(), because the
            // subclass declares no such field. setAccessible lets a private field be written.
            Field f = JMSHandlerDataPoint.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(this, value);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theCountsOfAConnectedUsersDurableSubscriptionFollowTheMessagesSent() throws Exception {
        TestPlatform.start();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // A one-second sample period lets the broker's message counters refresh within the 2.5
        // second wait below.
        MBeanServerInvocationHandler.newProxyInstance(server, ObjectNameBuilder.DEFAULT.getHornetQServerObjectName(),
                HornetQServerControl.class, false).setMessageCounterSamplePeriod(1000);
        Connection u5 = TestPlatform.connect("u5");
        JMSHandlerDataPoint dataPoint = new LocalJMSHandlerDataPoint();
        try {
            Session session = u5.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = HornetQJMSClient.createTopic("serverPublishTopic");
            // The subscription is never read, so the three messages sent next stay queued. That is
            // why Count and Depth are both expected to be 3.
            session.createDurableSubscriber(topic, "u5");
            MessageProducer producer = session.createProducer(topic);
            for (int i = 0; i < 3; i++) {
                producer.send(session.createObjectMessage("shared object " + i));
            }
            // Waits longer than two sample periods so the counters have been sampled after the
            // sends.
            Thread.sleep(2500);

            dataPoint.init();
            Map<String, Serializable> counts = null;
            // Polls up to 100 times at 100 ms, about 10 seconds, because the snapshot may be null
            // or lack u5 until the data point has read the broker. The loop stops at the first
            // non-null entry.
            for (int i = 0; i < 100 && counts == null; i++) {
                Thread.sleep(100);
                Map<String, Map<String, Serializable>> all = (Map<String, Map<String, Serializable>>) dataPoint.getStatistics()
                        .get("JMSStatistics").getCurrentSnapshot();
                counts = all == null ? null : all.get("u5");
            }
            assertNotNull(counts, "the connected user's subscription was read");
            // The counts are compared as strings, so the map holds their text form.
            assertEquals("3", counts.get("Count"));
            assertEquals("3", counts.get("Depth"));
            File history = new File(PropertyFile.getInstance().getDataDir(), "logs/jmscount");
            assertTrue(history.list().length > 0, "the counter history file is written");
        } finally {
            // Runs even when an assertion fails, so the data point is always stopped and the u5
            // connection closed.
            dataPoint.stopDatapoint();
            u5.close();
        }
    }
}
