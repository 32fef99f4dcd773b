/*
 * Logs inbound then outbound ticket-store order and message counts, followed by the inbox order
 * count. Each store's values are copied under that store's lock and counted through
 * GenericLoggerUtils outside the lock. The result is empty when shouldLogData fails.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.base.Ticket;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Inbox;
import com.indigo.utils.TicketCollection;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.util.Collection;
import java.util.Vector;

/**
 * Logs the number of messages in the outbound and inbound ticket stores.
 * And the inbox
 */
public class TicketInfoLoggingTask extends AbstractLoggerTask {
	
	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getLogData()
	 */
	public String getLogData() {
		StringBuffer sb = new StringBuffer();
		if (!shouldLogData()) {
			return sb.toString();
		}
		TicketCollection inTicketCollection = ZConnection.getInboundTicketStore();
		TicketCollection outTicketCollection = ZConnection.getTicketStore();
		// The inbox count is read before either store is copied, so the three figures are not
		// taken at one instant.
		int inboxTicketCount = Inbox.getInstance().getNumberOfTickets();
		Collection<Ticket> collection = null;

		// Each store is copied under its own lock, so the copy cannot change while logMessages
		// walks it.
		synchronized (inTicketCollection) {
			collection = new Vector<>(inTicketCollection.values());
		}
		
		sb.append(GenericLoggerUtils.generateTicketOutput(GenericLoggerUtils.logMessages(collection), false)); 
		synchronized (outTicketCollection) {
			// The variable is reused for the outbound copy once the inbound counts have been
			// appended.
			collection = new Vector<>(outTicketCollection.values());
		}

		sb.append(GenericLoggerUtils.generateTicketOutput(GenericLoggerUtils.logMessages(collection), true));
		sb.append(" Inbox Orders: "); 
		sb.append(inboxTicketCount);
						
		return sb.toString();
	}	

	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getName()
	 */
	public String getName() {
		return GeneralizedLoggerConfigDescriptor.LoggerTaskNames.Ticket_Info.toString();
	}

}
