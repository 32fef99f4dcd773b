// Stand-in for the platform's shared-object callback.
package com.indigo.utils;

public interface ObjectListener {
    void handleObject(Object object);
}
