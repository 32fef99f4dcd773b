// Stand-in for the platform's client connection: the logged-in user's profile and the shared-object channel to the basket server.
package com.indigo.sahara.communicator;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.zclasses.UserProfile;

public class ZConnection {
    private static final ZConnection INSTANCE = new ZConnection();
    private volatile UserProfile userProfile;

    public static ZConnection getInstance() { return INSTANCE; }

    public void login(UserProfile profile) { this.userProfile = profile; }

    public UserProfile getUserProfile() { return userProfile; }

    /** How many FIX messages a ticket keeps besides its children: 0 none, 1 the latest cancel/replace of live orders, 2 always. */
    public int getFixMsgCache() { return com.indigo.utils.properties.PropertyFile.getInstance().getInteger("FixMsgCache", 1); }

    public ClientSideConnection getClientSideConnection() { return new ClientSideConnection(); }

    // The trading stores (filled from the trading data file by com.indigo.base.TradingDataFeed).
    private static final com.indigo.utils.BasketCollection BASKETS = new com.indigo.utils.BasketCollection();
    private static final com.indigo.utils.TicketCollection TICKETS = new com.indigo.utils.TicketCollection();
    private static final com.indigo.utils.TicketCollection INBOUND_TICKETS = new com.indigo.utils.TicketCollection();
    private static final java.util.Map<String, String> INDICATIONS = new java.util.Hashtable<String, String>();
    private static final java.util.Map<String, Long> POSITIONS = new java.util.Hashtable<String, Long>();

    public static com.indigo.utils.BasketCollection getBasketStore() { return BASKETS; }
    public static com.indigo.utils.TicketCollection getTicketStore() { return TICKETS; }
    public static com.indigo.utils.TicketCollection getInboundTicketStore() { return INBOUND_TICKETS; }
    /** Indications of interest: id to symbol. */
    public static java.util.Map<String, String> getIndicationStore() { return INDICATIONS; }
    /** Positions: symbol to quantity. */
    public static java.util.Map<String, Long> getPositionCollection() { return POSITIONS; }

    public static class ClientSideConnection {
        public void sendObject(Object object) throws Exception {
            ClientSideProcessor.getInstance().send(object);
        }
    }
}
