// Stand-in for the platform's startup-service base class: a named service that the service host starts and stops.
package com.aldavio.library.util;

public abstract class AbstractService {
    private final String name;

    /** The description and start mode are taken as the platform takes them; nothing here reads them. */
    protected AbstractService(String name, String description, String startMode) {
        this.name = name;
    }

    public String getName() { return name; }

    public abstract void start() throws Exception;
    public abstract void stop() throws Exception;
}
