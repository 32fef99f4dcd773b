// Stand-in for the platform's user-metrics store: kept by the basket server in its registry (a row per client connected to its broker, other than the server itself), a remote object in other processes.
package com.aldavio.user.metrics;

import com.aldavio.base.AldavioProcess;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;
import com.indigo.basketserver.ServerSideConnection;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import org.hornetq.utils.json.JSONObject;

public class UserMetricsSource implements IUserMetricsSource {
    public static final String REGISTRY_KEY = "UserMetricsSource";
    private static IUserMetricsSource remote;
    private final UserMetrics userMetrics = new UserMetrics();

    UserMetricsSource() {
        userMetrics.addColumn("User", "Users", String.class);
        userMetrics.addColumn("IPs", "Users", String.class);
        userMetrics.addColumn("Connected", "Users", String.class);
    }

    public static synchronized IUserMetricsSource getUserMetricsSource() {
        if (!AldavioProcess.getInstance().isBasketServer()) {
            if (remote == null) {
                remote = (IUserMetricsSource) RemoteObjectSource.getRemoteObject(REGISTRY_KEY, IUserMetricsSource.class);
            }
            return remote;
        }
        return getLocal();
    }

    /** The basket server's own store. */
    public static UserMetricsSource getLocal() {
        return (UserMetricsSource) RegistrySource.getRegistry().computeIfAbsent(REGISTRY_KEY, k -> new UserMetricsSource());
    }

    /** Adds a row for each user who connected to the broker since the last look and drops the rows of those who left. */
    void syncConnections() {
        Map<String, TreeSet<String>> ips = new TreeMap<String, TreeSet<String>>();
        Map<String, Long> since = new TreeMap<String, Long>();
        try {
            for (JSONObject connection : ServerSideConnection.getClientConnections()) {
                String userId = connection.getString("clientID");
                ips.computeIfAbsent(userId, u -> new TreeSet<String>())
                        .add(connection.optString("clientAddress").replaceAll("^.*/|:\\d+$", ""));
                since.merge(userId, connection.optLong("creationTime"), Math::min);
            }
        } catch (Exception e) {
            return;
        }
        synchronized (userMetrics) {
            for (String userId : new ArrayList<String>(userMetrics.getTable().keySet())) {
                if (!ips.containsKey(userId)) {
                    userMetrics.removeRow(userId);
                }
            }
            for (String userId : ips.keySet()) {
                if (userMetrics.getRow(userId) == null) {
                    userMetrics.setValue(userId, "User", userId);
                    userMetrics.setValue(userId, "IPs", String.join(", ", ips.get(userId)));
                    userMetrics.setValue(userId, "Connected", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(since.get(userId))));
                }
            }
        }
    }

    @Override
    public UserMetrics getUserMetrics() {
        syncConnections();
        return userMetrics;
    }

    @Override
    public void update(String userId, Map<String, Serializable> metrics) {
        syncConnections();
        synchronized (userMetrics) {
            if (userId == null || metrics == null || userMetrics.getRow(userId) == null) {
                return;
            }
            for (Map.Entry<String, Serializable> entry : metrics.entrySet()) {
                userMetrics.setValue(userId, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void update(String[] userIds, Map<String, Serializable>[] metrics) {
        for (int i = 0; i < userIds.length; i++) {
            update(userIds[i], metrics[i]);
        }
    }

    @Override
    public void addColumns(List<UserMetricsColumn> columns) {
        for (UserMetricsColumn column : columns) {
            userMetrics.addColumn(column);
        }
    }
}
