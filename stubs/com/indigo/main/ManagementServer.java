// Stand-in for the platform's management endpoint: serves the platform MBean server over remoting-jmx
// (service:jmx:remoting-jmx://host:port) on loopback, anonymous sign-in, as the application server's native management port did.
package com.indigo.main;

import com.indigo.utils.Log;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.jboss.remoting3.Endpoint;
import org.jboss.remoting3.spi.NetworkServerProvider;
import org.jboss.remotingjmx.RemotingConnectorServer;
import org.wildfly.security.auth.permission.LoginPermission;
import org.wildfly.security.auth.realm.SimpleMapBackedSecurityRealm;
import org.wildfly.security.auth.server.MechanismConfiguration;
import org.wildfly.security.auth.server.SaslAuthenticationFactory;
import org.wildfly.security.auth.server.SecurityDomain;
import org.wildfly.security.permission.PermissionVerifier;
import org.wildfly.security.sasl.util.SaslFactories;
import org.xnio.OptionMap;
import org.xnio.Options;
import org.xnio.Sequence;

public class ManagementServer {
    /** Starts serving; a failure (the port is taken, say) is logged and leaves the process without remote management. */
    public void start(int port) {
        try {
            startServer(port);
        } catch (Exception | LinkageError e) {
            Log.error("ManagementServer", "start", "Cannot serve JMX over remoting-jmx on port " + port, e);
        }
    }

    private void startServer(int port) throws IOException {
        Endpoint endpoint = Endpoint.builder().setEndpointName("ManagementServer").build();
        SecurityDomain.Builder domain = SecurityDomain.builder();
        domain.addRealm("default", new SimpleMapBackedSecurityRealm()).build();
        domain.setDefaultRealmName("default");
        domain.setPermissionMapper((principal, roles) -> PermissionVerifier.from(new LoginPermission()));
        SaslAuthenticationFactory anonymous = SaslAuthenticationFactory.builder().setSecurityDomain(domain.build())
                .setMechanismConfigurationSelector(m -> "ANONYMOUS".equals(m.getMechanismName()) ? MechanismConfiguration.EMPTY : null)
                .setFactory(SaslFactories.getElytronSaslServerFactory()).build();
        endpoint.getConnectionProviderInterface("remote", NetworkServerProvider.class).createServer(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                OptionMap.create(Options.SASL_MECHANISMS, Sequence.of("ANONYMOUS"), Options.SASL_POLICY_NOANONYMOUS, false), anonymous, null);
        new RemotingConnectorServer(ManagementFactory.getPlatformMBeanServer(), endpoint).start();
    }
}
