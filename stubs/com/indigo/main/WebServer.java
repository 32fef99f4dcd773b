// Stand-in for the platform's app server: Jetty serves the web app /aldavio over HTTPS with a key pair made at start.
package com.indigo.main;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebServer {
    private static final String CLASS_NAME = "WebServer";
    public static final String CONTEXT_PATH = "/aldavio";

    /** The basket server's web app: port, web app folder and server user from the settings; what the servlet's init reads. */
    public static Server start(PropertyFile settings) throws Exception {
        System.setProperty("AS_User", settings.getProperty("ServerUser", "basketserver"));
        System.setProperty("jboss.root.dir", settings.getRootDir());
        return start(Integer.parseInt(settings.getHTTPSPort()), settings.getProperty("WebAppDir", "src/main/webapp"),
                new File(settings.getRootDir()));
    }

    /**
     * Serves webAppDir at /aldavio over HTTPS on the loopback port (0 = a free one). The key store is made anew under runDir.
     */
    public static Server start(int port, String webAppDir, File runDir) throws Exception {
        String password = Long.toHexString(new SecureRandom().nextLong());
        File keyStore = makeKeyStore(new File(runDir, "https-key.p12"), password);
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keyStore.getAbsolutePath());
        ssl.setKeyStorePassword(password);
        ssl.setKeyStoreType("PKCS12");
        Server server = new Server();
        HttpConfiguration https = new HttpConfiguration();
        https.addCustomizer(new SecureRequestCustomizer());
        ServerConnector connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(https));
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        // JSP pages: let Jetty find the JSP engine's initializer in its jar
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webApp = new WebAppContext(new File(webAppDir).getAbsolutePath(), CONTEXT_PATH);
        webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        webApp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webApp);
        server.setStopAtShutdown(true);
        server.start();
        Log.info(CLASS_NAME, "start", "Serving " + webAppDir + " at https://127.0.0.1:" + connector.getLocalPort() + CONTEXT_PATH);
        return server;
    }

    private static File makeKeyStore(File keyStore, String password) throws IOException, InterruptedException {
        keyStore.getParentFile().mkdirs();
        keyStore.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "aldavio", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "365", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getAbsolutePath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make " + keyStore);
        }
        return keyStore;
    }
}
