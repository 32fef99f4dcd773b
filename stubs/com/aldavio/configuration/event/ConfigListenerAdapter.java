// Stand-in for the platform's no-op config listener to extend.
package com.aldavio.configuration.event;

public class ConfigListenerAdapter implements ConfigListener {
    public void configSaved(SaveConfigEvent saveEvent) {
    }
}
