// Stand-in for the platform's server-side connection driver: who is connected to the basket server.
package com.indigo.basketserver;

import java.util.Set;

public interface IServerSideProtocolDriver {
    Set<String> getConnectedUsers() throws Exception;
}
