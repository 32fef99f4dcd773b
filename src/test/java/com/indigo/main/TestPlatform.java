package com.indigo.main;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.properties.PropertyFile;
import com.indigo.zclasses.UserProfile;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import javax.jms.Connection;
import javax.swing.JButton;

/** Starts, once per test JVM, the embedded broker on a free loopback port and logs this process in as {@link #USER}. */
public final class TestPlatform {
    public static final String USER = "u2";
    private static Broker broker;

    private TestPlatform() {
    }

    public static synchronized void start() throws Exception {
        if (broker != null) {
            return;
        }
        int port = freePort();
        broker = new Broker();
        broker.start("127.0.0.1", port);
        PropertyFile.getInstance().setProperty("BrokerPort", String.valueOf(port));
        ZConnection.getInstance().login(UserProfile.login(USER, null));
        ClientSideProcessor.getInstance().connect("127.0.0.1", port, USER);
    }

    /** Connects another user's client to the test broker, under that user's client id. */
    public static Connection connect(String userId) throws Exception {
        Connection connection = ClientSideProcessor.createConnection("127.0.0.1",
                PropertyFile.getInstance().getInteger("BrokerPort", 0));
        connection.setClientID(userId);
        return connection;
    }

    /** Serves this JVM's registry objects over RMI on a free loopback port, as the basket server does for its clients. */
    public static synchronized void serveRegistry() throws Exception {
        PropertyFile settings = PropertyFile.getInstance();
        if (settings.getProperty(com.aldavio.io.RemoteObjectSource.PORT_PROPERTY) == null) {
            settings.setProperty(com.aldavio.io.RemoteObjectSource.PORT_PROPERTY, String.valueOf(freePort()));
            com.aldavio.io.RegistrySource.export(settings.getInteger(com.aldavio.io.RemoteObjectSource.PORT_PROPERTY, 0));
        }
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The first component of the type under the container, at any depth; with a text, the button showing that text. */
    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What runs while the action runs writes to standard error (the Log stand-in's output). */
    public interface Action {
        void run() throws Exception;
    }

    public static String stderrOf(Action action) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(stderr);
        }
        return log.toString();
    }
}
