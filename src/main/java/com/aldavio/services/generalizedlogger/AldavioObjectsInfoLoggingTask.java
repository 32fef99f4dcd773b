/*
 * Builds one log line of system-wide counts: baskets, IOIs, positions, quote symbols, and the
 * symbols summed over all baskets. When the per-basket flag is on, it adds inbound and outbound
 * ticket and message counts for each basket. getLogData returns an empty string when the inherited
 * shouldLogData check fails. updatePreferences sets the flag that getLogData reads. Both basket
 * walks copy the basket store's values while holding its lock, then iterate the copy without it.
 */
package com.aldavio.services.generalizedlogger;

import com.indigo.base.Basket;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.QuoteManager;
import com.indigo.utils.BasketCollection;
import com.aldavio.configuration.Config;

import configdescriptor.GeneralizedLoggerConfigDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Logs the number of the various objects on the system. See the getLogData
 * method for what objects get logged.
 * Logs the number of baskets, IOIs, positions, quotes and symbols in the system.
 * Optionally logs the order and message information broken down for each basket.
 */
public class AldavioObjectsInfoLoggingTask extends AbstractLoggerTask {

	/**
	 * Only updatePreferences sets this, and it is forced to false whenever shouldLogData is false
	 * after a preferences update.
	 */
	private boolean logInfoPerBasket;
	
	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getLogData()
	 */
	public String getLogData() {
		StringBuffer sb = new StringBuffer();
		if (!shouldLogData()) {
			return sb.toString();
		}
		int numberOfBaskets =ZConnection.getBasketStore().size();
		int numberOfIOIs = ZConnection.getIndicationStore().size();
		int numberOfPostions = ZConnection.getPositionCollection().size();
		int numberOfQuotes = QuoteManager.getInstance().getSymbolCount();
		// symbols in Baskets
		int numberOfSymbols = getSymbolCount();

		sb.append(" Baskets: ").append(numberOfBaskets); 
		sb.append(" IOIs: ").append(numberOfIOIs);
		sb.append(" Positions: ").append(numberOfPostions);
		sb.append(" Quotes: ").append(numberOfQuotes);
		sb.append(" Symbols in all baskets: ").append(numberOfSymbols);
		if (logInfoPerBasket) {
			logMessagesPerBasket(sb);
		}
		return sb.toString();
	}	

	/**
	 * Updates the preferences, including whether to log the information per basket.
	 */
	public void updatePreferences(Config config) {
		super.updatePreferences(config);
		// The check runs after the superclass update, so it sees the state that update leaves. A
		// missing LogInfoPerBasket child keeps the previous flag value.
		if (shouldLogData()) {
			Config logPerBasketConfig = config.getChild("LogInfoPerBasket");
			if (logPerBasketConfig != null) {
				logInfoPerBasket = logPerBasketConfig.getBooleanValue();
			}
		} else {
			logInfoPerBasket = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.aldavio.services.generalizedlogger.ILoggerTask#getName()
	 */
	public String getName() {
		return GeneralizedLoggerConfigDescriptor.LoggerTaskNames.AldavioObjects_Info.toString();
	}
	
	private void logMessagesPerBasket(StringBuffer output) {
		BasketCollection bc = ZConnection.getBasketStore();

		Collection collection = null;
		// The values are copied under the collection's lock so the loop below walks the copy, not
		// the live store.
		synchronized (bc) {
			collection = new Vector(bc.values());			
		}
		Iterator basketIter = collection.iterator();
		// Line breaks go only before the first basket and between baskets. With two baskets the
		// output is a break, basket one's inbound then outbound counts, a break, then basket two's
		// counts.
		if (!collection.isEmpty()) {
			output.append("\r\n");
		}
		while (basketIter.hasNext()) {
			Basket basket = (Basket)basketIter.next();
			Vector outTickets = basket.getTickets();
			// The inbound tickets are wrapped in a list because logMessages counts over a
			// Collection.
			List inTickets = new LinkedList(Arrays.asList(basket.getInboundTickets()));
			
			output.append(" For basket ").append(basket.getID()).append(",");
			output.append(GenericLoggerUtils.generateTicketOutput(GenericLoggerUtils.logMessages(inTickets), false));
			
			output.append(" For basket ").append(basket.getID()).append(",");
			output.append(GenericLoggerUtils.generateTicketOutput(GenericLoggerUtils.logMessages(outTickets), true));
			
			if (basketIter.hasNext()) {
				output.append("\r\n");
			}
		}
	}
	
	private int getSymbolCount() {
		BasketCollection bc = ZConnection.getBasketStore();

		Collection<Basket> collection = null;
		int symbolCount = 0;
		// This uses the same copy-then-iterate pattern as logMessagesPerBasket, and an empty store
		// gives 0.
		synchronized (bc) {
			collection = new Vector<>(bc.values());			
		}
		Iterator<Basket> basketIter = collection.iterator();
		while (basketIter.hasNext()) {
			symbolCount += basketIter.next().getTotalSymbols();
		}
		return symbolCount;
	}
}
