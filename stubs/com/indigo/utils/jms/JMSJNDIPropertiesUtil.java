// Stand-in for the platform's JNDI settings helper: the host part of a naming provider URL.
package com.indigo.utils.jms;

public class JMSJNDIPropertiesUtil {
    /** "jnp://host:1099,other:1099" or "host:port" or "host" gives "host" (the first of a list). */
    public static String extractIpFromNamingProviderURL(String url) {
        String host = url.trim();
        host = host.substring(host.indexOf("://") < 0 ? 0 : host.indexOf("://") + 3);
        host = host.split(",")[0].split("/")[0];
        return host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
    }
}
