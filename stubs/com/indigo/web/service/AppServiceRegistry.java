// Stand-in for the platform's web-app service registry: one per web app; the process's services belong to the service host.
package com.indigo.web.service;

import com.indigo.utils.Log;
import javax.servlet.ServletContext;

public class AppServiceRegistry {
    private static final String CLASS_NAME = "AppServiceRegistry";
    private final ServletContext context;
    private boolean started;

    private AppServiceRegistry(ServletContext context) { this.context = context; }

    public static synchronized AppServiceRegistry getInstance(ServletContext context) {
        String key = AppServiceRegistry.class.getName();
        AppServiceRegistry registry = (AppServiceRegistry) context.getAttribute(key);
        if (registry == null) {
            registry = new AppServiceRegistry(context);
            context.setAttribute(key, registry);
        }
        return registry;
    }

    /** Marks the web app's services as running; the process's own services are started once, by the service host. */
    public synchronized void start() {
        if (!started) {
            started = true;
            Log.info(CLASS_NAME, "start", "Services of web app " + context.getContextPath() + " run in the service host");
        }
    }
}
