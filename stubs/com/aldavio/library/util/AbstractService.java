// Stand-in for the platform's startup-service base class: a named service that the service host starts and stops.
package com.aldavio.library.util;

public abstract class AbstractService {
    private final String name;
    private final String description;
    private final String startMode;

    protected AbstractService(String name, String description, String startMode) {
        this.name = name;
        this.description = description;
        this.startMode = startMode;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getStartMode() { return startMode; }

    public abstract void start() throws Exception;
    public abstract void stop() throws Exception;
}
