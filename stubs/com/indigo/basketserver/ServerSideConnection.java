// Stand-in for the platform's server-side connection: the connected users are the client ids of the JMS connections
// open on the basket server's embedded broker (each client connects with its user id; the server's own connection is left out), read from the broker's MBean.
package com.indigo.basketserver;

import com.indigo.utils.properties.PropertyFile;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.management.MBeanServerInvocationHandler;
import org.hornetq.api.core.management.ObjectNameBuilder;
import org.hornetq.api.jms.management.JMSServerControl;
import org.hornetq.utils.json.JSONArray;
import org.hornetq.utils.json.JSONObject;

public class ServerSideConnection {
    private static final IServerSideProtocolDriver DRIVER = () -> {
        Set<String> users = new TreeSet<String>();
        for (JSONObject connection : getClientConnections()) {
            users.add(connection.getString("clientID"));
        }
        return users;
    };

    public static IServerSideProtocolDriver getProtocolDriver() { return DRIVER; }

    /** The broker's connections of client users (clientID, clientAddress, creationTime, ...). */
    public static List<JSONObject> getClientConnections() throws Exception {
        JMSServerControl server = MBeanServerInvocationHandler.newProxyInstance(ManagementFactory.getPlatformMBeanServer(),
                ObjectNameBuilder.DEFAULT.getJMSServerObjectName(), JMSServerControl.class, false);
        JSONArray connections = new JSONArray(server.listConnectionsAsJSON());
        List<JSONObject> clients = new ArrayList<JSONObject>();
        for (int i = 0; i < connections.length(); i++) {
            String clientId = connections.getJSONObject(i).optString("clientID", "");
            if (!clientId.isEmpty() && !clientId.equals(PropertyFile.getInstance().getProperty("ServerUser"))) {
                clients.add(connections.getJSONObject(i));
            }
        }
        return clients;
    }
}
