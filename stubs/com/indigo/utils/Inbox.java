// Stand-in for the platform's inbox: tickets received but not yet taken up by the user.
package com.indigo.utils;

import com.indigo.base.Ticket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {
    private static final Inbox INSTANCE = new Inbox();
    private final List<Ticket> tickets = new CopyOnWriteArrayList<Ticket>();

    public static Inbox getInstance() { return INSTANCE; }

    public void addTicket(Ticket ticket) { tickets.add(ticket); }

    public int getNumberOfTickets() { return tickets.size(); }
}
