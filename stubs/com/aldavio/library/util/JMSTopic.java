// Stand-in for the platform's JMS topic wrapper: JNDI name "topic/X" is the broker's topic X; the naming provider
// URL "[scheme://]host[:port]" names the broker (without a port, the BrokerPort setting).
package com.aldavio.library.util;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.utils.properties.PropertyFile;
import java.util.Properties;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import org.hornetq.api.jms.HornetQJMSClient;

public class JMSTopic {
    private static final String JNDI_PREFIX = "topic/";
    private final String host;
    private final int port;
    private final Topic topic;
    private TopicConnection connection;
    private TopicSession topicSession;
    private TopicPublisher publisher;

    /** The environment is not needed to reach the broker and is not used. */
    public JMSTopic(String jndiName, String namingProviderUrl, Properties environment) {
        if (namingProviderUrl == null || namingProviderUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("No naming provider URL for " + jndiName);
        }
        String address = namingProviderUrl.trim().replaceFirst("^[a-zA-Z]+://", "");
        int colon = address.lastIndexOf(':');
        host = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? PropertyFile.getInstance().getInteger("BrokerPort", 5445) : Integer.parseInt(address.substring(colon + 1));
        topic = HornetQJMSClient.createTopic(jndiName.startsWith(JNDI_PREFIX) ? jndiName.substring(JNDI_PREFIX.length()) : jndiName);
    }

    public synchronized void start() throws JMSException {
        connection = (TopicConnection) ClientSideProcessor.createConnection(host, port);
        topicSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        publisher = topicSession.createPublisher(topic);
        connection.start();
    }

    /** Listens on a session of its own, so that publishing does not share the listener's thread. */
    public synchronized void subscribe(MessageListener listener) throws JMSException {
        connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic).setMessageListener(listener);
    }

    public TopicSession getTopicSession() { return topicSession; }

    public synchronized void publish(Message message) throws JMSException {
        publisher.publish(message);
    }

    public synchronized void stop() throws JMSException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
