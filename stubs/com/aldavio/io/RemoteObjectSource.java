// Stand-in for the platform's remote-object access: a proxy whose calls run on the basket server's registry object over java.rmi.
package com.aldavio.io;

import com.indigo.utils.properties.PropertyFile;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;

public class RemoteObjectSource {
    /** Settings key of the basket server's RMI registry port. */
    public static final String PORT_PROPERTY = "RegistryPort";
    public static final int DEFAULT_PORT = 1099;

    public static Object getRemoteObject(String registryKey, Class<?> iface) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Remote " + registryKey;
            }
            PropertyFile settings = PropertyFile.getInstance();
            RegistrySource.Invoker invoker = (RegistrySource.Invoker) LocateRegistry.getRegistry(settings.getBasketServerHosts()[0],
                    settings.getInteger(PORT_PROPERTY, DEFAULT_PORT)).lookup(RegistrySource.RMI_NAME);
            return invoker.invoke(registryKey, iface.getName(), method.getName(), method.getParameterTypes(), args);
        });
    }
}
