// Stand-in for the platform's basket: a named list of symbols with its outbound and inbound tickets.
package com.indigo.base;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Basket implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final List<String> symbols;
    private final Vector<Ticket> tickets = new Vector<Ticket>();
    private final Vector<Ticket> inboundTickets = new Vector<Ticket>();

    public Basket(String id, List<String> symbols) {
        this.id = id;
        this.symbols = symbols;
    }

    public String getID() { return id; }
    public int getTotalSymbols() { return symbols.size(); }
    public Vector<Ticket> getTickets() { return tickets; }
    public Ticket[] getInboundTickets() { return inboundTickets.toArray(new Ticket[0]); }

    public void addTicket(Ticket ticket, boolean inbound) { (inbound ? inboundTickets : tickets).add(ticket); }
}
