// Stand-in for the platform's shared-object registry: the objects a server keeps for all, reachable by clients over java.rmi.
package com.aldavio.io;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrySource {
    /** RMI name under which the server's registry objects are reached. */
    public static final String RMI_NAME = "AldavioRegistry";
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<String, Object>();
    private static Registry rmiRegistry;
    private static Invoker exported;

    /** Runs a call of an interface method on a registry object of this process. */
    public interface Invoker extends Remote {
        Object invoke(String key, String iface, String method, Class<?>[] types, Object[] args) throws Exception;
    }

    public static Map<String, Object> getRegistry() { return REGISTRY; }

    /** Serves the registry objects to other processes through an RMI registry on the loopback port given. */
    public static synchronized void export(int port) throws RemoteException {
        if (rmiRegistry != null) {
            return;
        }
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        }
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        rmiRegistry = LocateRegistry.createRegistry(port, null, loopback);
        exported = (key, iface, method, types, args) -> {
            Object target = REGISTRY.get(key);
            if (target == null) {
                throw new IllegalStateException("No registry object " + key);
            }
            try {
                return Class.forName(iface).getMethod(method, types).invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        };
        rmiRegistry.rebind(RMI_NAME, UnicastRemoteObject.exportObject(exported, 0, null, loopback));
    }
}
