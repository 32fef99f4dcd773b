// Stand-in for the platform's listener told when configs of a path are saved.
package com.aldavio.configuration.event;

public interface ConfigListener {
    void configSaved(SaveConfigEvent saveEvent);
}
