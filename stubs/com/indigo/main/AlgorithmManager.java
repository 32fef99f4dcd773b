// Stand-in for the platform's algorithm manager: shared objects are published to every connected process.
package com.indigo.main;

import com.indigo.basketserver.ClientSideProcessor;

public class AlgorithmManager {
    public static void sendSharedObject(Object object) throws Exception {
        ClientSideProcessor.getInstance().send(object);
    }
}
