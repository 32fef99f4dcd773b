// Stand-in for the platform's ticket store: tickets by id (callers lock the store while they copy it).
package com.indigo.utils;

import com.indigo.base.Ticket;
import java.util.Hashtable;

public class TicketCollection extends Hashtable<String, Ticket> {
    private static final long serialVersionUID = 1L;
}
