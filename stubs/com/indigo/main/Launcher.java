// Stand-in for the platform's process start: "server" plays the basket server, "client <userId>" a trading client.
package com.indigo.main;

import com.aldavio.configuration.ConfigRegistry;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;
import com.aldavio.library.util.AbstractService;
import com.aldavio.tools.support.FilesExtractorDialog;
import com.aldavio.tools.support.NetworkUtilDialog;
import com.indigo.base.TradingDataFeed;
import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.indigo.zclasses.UserProfile;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.swing.SwingUtilities;

public class Launcher {
    private static final String CLASS_NAME = "Launcher";
    private static final List<AbstractService> SERVICES = new ArrayList<AbstractService>();
    private static Broker broker;

    public static void main(String[] args) throws Exception {
        boolean server = args.length > 0 && "server".equals(args[0]);
        if (!server && (args.length < 2 || !"client".equals(args[0]))) {
            System.err.println("usage: Launcher server | client <userId>");
            System.exit(2);
        }
        String userId = server ? null : args[1];
        if (userId != null) {
            System.setProperty("aldavio.user", userId);
        }
        if (System.getProperty(PropertyFile.SETTINGS_PROPERTY) == null) {
            System.setProperty(PropertyFile.SETTINGS_PROPERTY, "stubs/settings/" + (server ? "server" : "client") + ".properties");
        }
        PropertyFile settings = PropertyFile.getInstance();
        Log.setLogLevel(settings.getLogLevel(Log.INFO));
        Log.setLogFile(settings.getProperty("LogFile"));
        if (!server) {
            new File(settings.getAlgorithmsLogDir()).mkdirs(); // the trading client's algorithms log here
        }
        String brokerHost = settings.getProperty("BrokerHost", "127.0.0.1");
        int brokerPort = settings.getInteger("BrokerPort", 5445);
        Runtime.getRuntime().addShutdownHook(new Thread(Launcher::shutdown, "shutdown"));
        ConfigRegistry.registerDescriptors();
        if (server) {
            userId = settings.getProperty("ServerUser", "basketserver");
            if (System.getProperty("BS_User") == null) {
                System.setProperty("BS_User", userId); // the account whose statistics hold the JMS snapshot
            }
            broker = new Broker();
            broker.start(brokerHost, brokerPort);
            WebServer.start(settings);
            RegistrySource.export(settings.getInteger(RemoteObjectSource.PORT_PROPERTY, RemoteObjectSource.DEFAULT_PORT));
            new ManagementServer().start(settings.getInteger("ManagementPort", 9999));
        }
        ZConnection.getInstance().login(UserProfile.login(userId, null));
        TradingDataFeed.load(settings.getProperty("TradingData", "stubs/settings/trading-data.csv"));
        ClientSideProcessor.getInstance().connect(brokerHost, brokerPort, userId);
        startServices(settings.getProperty("STARTUP_SERVICES", ""));
        Log.notice(CLASS_NAME, "main", (server ? "Basket server" : "Client " + userId) + " started");
        if (server) {
            new CountDownLatch(1).await();
        } else {
            SwingUtilities.invokeLater(Launcher::showMainFrame);
        }
    }

    private static void showMainFrame() {
        MainPTSFrame frame = MainPTSFrame.getInstance();
        frame.setTitle("Trading Client - " + ZConnection.getInstance().getUserProfile().getUserId());
        frame.addToolMenuItem("Logs Extraction Tool", FilesExtractorDialog::displayGUI);
        frame.addToolMenuItem("Network Test", NetworkUtilDialog::displayGUI);
        frame.addToolMenuItem("User Metrics", UserMetricsWindow::display);
        frame.setVisible(true);
    }

    /** The platform's service host: starts the services named in the settings, in order. */
    static void startServices(String classNames) {
        for (String className : classNames.split("\\s*,\\s*")) {
            if (className.isEmpty()) {
                continue;
            }
            try {
                AbstractService service = (AbstractService) Class.forName(className).getDeclaredConstructor().newInstance();
                service.start();
                SERVICES.add(service);
            } catch (Throwable t) {
                Log.error(CLASS_NAME, "startServices", "Could not start " + className, t);
            }
        }
    }

    private static void shutdown() {
        Collections.reverse(SERVICES);
        for (AbstractService service : SERVICES) {
            try {
                service.stop();
            } catch (Throwable t) {
                Log.error(CLASS_NAME, "shutdown", "Could not stop " + service.getName(), t);
            }
        }
        try {
            ClientSideProcessor.getInstance().disconnect();
            if (broker != null) {
                broker.stop();
            }
        } catch (Throwable t) {
            Log.error(CLASS_NAME, "shutdown", t);
        }
    }
}
