/*
 * Checks the text each logger task builds from the shared connection stores, which are filled
 * before every test with two baskets, one indication, one position and five tickets. Each ticket
 * goes both into the outbound or inbound store and into its basket, so global and per-basket
 * counts come from the same objects. Applying a config through updatePreferences turns off the
 * tasks it does not name, and those tasks then produce empty text. The after-each hook clears all
 * five stores.
 */
package com.aldavio.services.generalizedlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configuration.Config;
import com.indigo.base.Basket;
import com.indigo.base.Ticket;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.QuoteManager;
import com.indigo.utils.Inbox;
import configdescriptor.GeneralizedLoggerConfigDescriptor;
import configdescriptor.GeneralizedLoggerConfigDescriptor.LoggerTaskNames;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoggerTasksTest {

    @BeforeEach
    void fillStores() {
        Basket b1 = new Basket("B1", Arrays.asList("IBM", "MSFT", "AAPL"));
        Basket b2 = new Basket("B2", Arrays.asList("GOOG", "ORCL"));
        ZConnection.getBasketStore().put("B1", b1);
        ZConnection.getBasketStore().put("B2", b2);
        ZConnection.getIndicationStore().put("I1", "IBM");
        ZConnection.getPositionCollection().put("IBM", 500L);
        // Ticket arguments are id, status, child count, cancel, replace and fill count. Outbound
        // T1 to T3 have 2 + 3 + 4 = 9 children and 0 + 2 + 1 = 3 fills; inbound T4 and T5 have 1 +
        // 2 = 3 children.
        add(b1, false, ticket("T1", "0", 2, null, null, 0));
        add(b1, false, ticket("T2", "1", 3, null, "replace", 2));
        add(b2, false, ticket("T3", "2", 4, null, "replace", 1));
        add(b1, true, ticket("T4", "0", 1, "cancel", null, 0));
        add(b1, true, ticket("T5", "4", 2, "cancel", null, 0));
    }

    @AfterEach
    void clearStores() {
        ZConnection.getBasketStore().clear();
        ZConnection.getIndicationStore().clear();
        ZConnection.getPositionCollection().clear();
        ZConnection.getTicketStore().clear();
        ZConnection.getInboundTicketStore().clear();
    }

    @Test
    void ticketAndObjectLinesCountTheStoresAndOnlySelectedTasksLog() {
        // FixMsgCache 1: a latest cancel/replace counts only while the status is neither filled (2) nor canceled (4).
        Config config = config(true, LoggerTaskNames.Ticket_Info, LoggerTaskNames.AldavioObjects_Info);
        TicketInfoLoggingTask tickets = new TicketInfoLoggingTask();
        tickets.updatePreferences(config);
        // Outbound messages are 9 children plus T2's replace (status 1) = 10; T3's replace is not
        // counted because T3 has status 2. Inbound messages are 3 children plus T4's cancel = 4;
        // T5 is status 4. Statuses 0 and 1 count as open, 2 and 4 as closed.
        assertEquals(" Inbound orders: 2 Inbound open orders: 1 Inbound closed orders: 1 Inbound messages in memory is: 4"
                + " Inbound messages in FillInfo is: 0 Outbound orders: 3 Outbound open orders: 2 Outbound closed orders: 1"
                + " Outbound messages in memory is: 10 Outbound messages in FillInfo is: 3 Inbox Orders: "
                + Inbox.getInstance().getNumberOfTickets(), tickets.getLogData());

        AldavioObjectsInfoLoggingTask objects = new AldavioObjectsInfoLoggingTask();
        objects.updatePreferences(config);
        String line = objects.getLogData();
        // Symbols in all baskets are 3 + 2 = 5, and the summary ends with \r\n before the
        // per-basket lines.
        assertTrue(line.startsWith(" Baskets: 2 IOIs: 1 Positions: 1 Quotes: " + QuoteManager.getInstance().getSymbolCount()
                + " Symbols in all baskets: 5\r\n"), line);
        assertTrue(line.contains(" For basket B1, Inbound orders: 2 Inbound open orders: 1"), line);
        // B2 holds only T3: one closed outbound order, 4 children with no counted replace, and 1
        // fill.
        assertTrue(line.contains(" For basket B2, Outbound orders: 1 Outbound open orders: 0 Outbound closed orders: 1"
                + " Outbound messages in memory is: 4 Outbound messages in FillInfo is: 1"), line);

        MemoryInfoLoggingTask memory = new MemoryInfoLoggingTask();
        // Before any preferences are applied, the memory task logs. Once the config without
        // Memory_Info is applied, shouldLogData is false and the text is empty.
        assertTrue(memory.getLogData().matches(" Total memory: [\\d,]+ Used memory: [\\d,]+ Free memory: [\\d,]+ Max memory: [\\d,]+"));
        memory.updatePreferences(config);
        assertFalse(memory.shouldLogData());
        assertEquals("", memory.getLogData());

        // These two tasks are built fresh, without preferences. Max Metaspace and System CPU% are
        // both allowed to be negative.
        assertTrue(new MetaspaceInfoLoggingTask().getLogData().matches(" Commited Metaspace: [\\d,]+ Used Metaspace: .* Max Metaspace: -?[\\d,]+"));
        assertTrue(new CPULoggingTask().getLogData().matches(" Number of CPUs: \\d+ CPU%: [\\d.,]+ % System CPU%: -?[\\d.,]+ %"));
    }

    static Config config(boolean perBasket, LoggerTaskNames... tasks) {
        // Builds a detached config by hand, with a tasks-list child and a per-basket flag child,
        // without going through the config manager.
        Config config = new Config(GeneralizedLoggerConfigDescriptor.CONFIG_DESC_KEY, GeneralizedLoggerConfigDescriptor.CONFIG_DESC_NAME);
        child(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_TASKS, new ArrayList<Object>(Arrays.asList(tasks)));
        child(config, GeneralizedLoggerConfigDescriptor.KEY_LOG_INFO_PER_BASKET, perBasket);
        return config;
    }

    static void child(Config config, String key, Object value) {
        Config child = new Config(null, key);
        child.setValue(value);
        config.addChild(child);
    }

    private static Ticket ticket(String id, String status, int children, Object cancel, Object replace, int fills) {
        // Only the sizes matter: the children become a Vector of that many nulls, and the fills
        // become an array of that many nulls.
        return new Ticket(id, status, new Vector<Object>(Arrays.asList(new Object[children])), cancel, replace, new Object[fills]);
    }

    private static void add(Basket basket, boolean inbound, Ticket ticket) {
        (inbound ? ZConnection.getInboundTicketStore() : ZConnection.getTicketStore()).put(ticket.getID(), ticket);
        basket.addTicket(ticket, inbound);
    }
}
