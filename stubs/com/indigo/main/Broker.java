// Stand-in for the platform's messaging server: an embedded HornetQ broker on loopback with the platform's topics.
package com.indigo.main;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.core.config.Configuration;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.netty.NettyAcceptorFactory;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.hornetq.core.remoting.impl.netty.TransportConstants;
import org.hornetq.jms.server.config.JMSConfiguration;
import org.hornetq.jms.server.config.impl.JMSConfigurationImpl;
import org.hornetq.jms.server.config.impl.TopicConfigurationImpl;
import org.hornetq.jms.server.embedded.EmbeddedJMS;

public class Broker {
    public static final String[] TOPICS = {ClientSideProcessor.SHARED_OBJECT_TOPIC, "configTopic"};
    private final EmbeddedJMS jms = new EmbeddedJMS();

    public void start(String host, int port) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(TransportConstants.HOST_PROP_NAME, host);
        params.put(TransportConstants.PORT_PROP_NAME, port);
        Configuration config = new ConfigurationImpl();
        config.setPersistenceEnabled(false);
        config.setSecurityEnabled(false);
        config.setJMXManagementEnabled(true);
        config.setMessageCounterEnabled(true);
        String dataDir = PropertyFile.getInstance().getDataDir() + File.separator + "broker" + File.separator;
        config.setJournalDirectory(dataDir + "journal");
        config.setBindingsDirectory(dataDir + "bindings");
        config.setPagingDirectory(dataDir + "paging");
        config.setLargeMessagesDirectory(dataDir + "largemessages");
        config.getAcceptorConfigurations().add(new TransportConfiguration(NettyAcceptorFactory.class.getName(), params));
        config.getConnectorConfigurations().put("netty", new TransportConfiguration(NettyConnectorFactory.class.getName(), params));
        JMSConfiguration jmsConfig = new JMSConfigurationImpl();
        for (String topic : TOPICS) {
            jmsConfig.getTopicConfigurations().add(new TopicConfigurationImpl(topic, "topic/" + topic));
        }
        jms.setConfiguration(config);
        jms.setJmsConfiguration(jmsConfig);
        jms.setMbeanServer(ManagementFactory.getPlatformMBeanServer());
        jms.start();
    }

    public void stop() throws Exception {
        jms.stop();
    }
}
