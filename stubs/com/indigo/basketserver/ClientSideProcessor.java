// Stand-in for the platform's shared-object receiver: a durable subscription (named after the user id) to the broker's
// topic serverPublishTopic, handing every object to every ObjectListener; also the sending side used by AlgorithmManager/ZConnection.
package com.indigo.basketserver;

import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.hornetq.core.remoting.impl.netty.TransportConstants;

public class ClientSideProcessor implements MessageListener {
    public static final String SHARED_OBJECT_TOPIC = "serverPublishTopic";
    private static final String CLASS_NAME = "ClientSideProcessor";
    private static final ClientSideProcessor INSTANCE = new ClientSideProcessor();
    private final List<ObjectListener> listeners = new CopyOnWriteArrayList<ObjectListener>();
    private Connection connection;
    private Session sendSession;
    private MessageProducer producer;

    public static ClientSideProcessor getInstance() { return INSTANCE; }

    public static Connection createConnection(String host, int port) throws JMSException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(TransportConstants.HOST_PROP_NAME, host);
        params.put(TransportConstants.PORT_PROP_NAME, port);
        return HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.TOPIC_CF,
                new TransportConfiguration(NettyConnectorFactory.class.getName(), params)).createConnection();
    }

    public synchronized void connect(String host, int port, String userId) throws JMSException {
        connection = createConnection(host, port);
        connection.setClientID(userId);
        Topic topic = HornetQJMSClient.createTopic(SHARED_OBJECT_TOPIC);
        connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createDurableSubscriber(topic, userId).setMessageListener(this);
        sendSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = sendSession.createProducer(topic);
        connection.start();
    }

    public synchronized void disconnect() throws JMSException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public synchronized void send(Object object) throws JMSException {
        if (producer == null) {
            throw new IllegalStateException("Not connected to the basket server");
        }
        producer.send(sendSession.createObjectMessage((Serializable) object));
    }

    public void addObjectListener(ObjectListener listener) { listeners.add(listener); }

    public void removeObjectListener(ObjectListener listener) { listeners.remove(listener); }

    @Override
    public void onMessage(Message message) {
        Object object;
        try {
            object = ((ObjectMessage) message).getObject();
        } catch (Exception e) {
            Log.error(CLASS_NAME, "onMessage", "Unreadable shared object", e);
            return;
        }
        for (ObjectListener listener : listeners) {
            try {
                listener.handleObject(object);
            } catch (Throwable t) {
                Log.error(CLASS_NAME, "onMessage", "Listener " + listener + " failed", t);
            }
        }
    }
}
