// Stand-in for the platform's order and market-data feeds: replays a trading data file into the trading stores.
// Each line is "<seconds after start>,<kind>,<fields...>"; '#' starts a comment. Kinds:
//   basket,<id>,<symbol;symbol...>            indication,<id>,<symbol>          position,<symbol>,<quantity>
//   quote,<symbol>,<price>                    inbox,<ticket id>
//   ticket,<in|out>,<id>,<basket id|->,<FIX status>,<child messages>,<fill qty;fill qty...>,<cancel|replace|both|->
package com.indigo.base;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.QuoteManager;
import com.indigo.utils.Inbox;
import com.indigo.utils.Log;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TradingDataFeed {
    private static final String CLASS_NAME = "TradingDataFeed";

    public static void load(String file) throws IOException {
        ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "TradingDataFeed");
            thread.setDaemon(true);
            return thread;
        });
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s*,\\s*", -1);
            if (f.length < 2) {
                continue;
            }
            long at = Long.parseLong(f[0]);
            if (at <= 0) {
                apply(f);
            } else {
                later.schedule(() -> apply(f), at, TimeUnit.SECONDS);
            }
        }
        later.shutdown();
        Log.notice(CLASS_NAME, "load", "Trading data " + file + ": " + ZConnection.getBasketStore().size() + " baskets, "
                + ZConnection.getTicketStore().size() + " outbound and " + ZConnection.getInboundTicketStore().size() + " inbound tickets");
    }

    static void apply(String[] f) {
        try {
            switch (f[1]) {
                case "basket": ZConnection.getBasketStore().put(f[2], new Basket(f[2], Arrays.asList(f[3].split(";")))); break;
                case "indication": ZConnection.getIndicationStore().put(f[2], f[3]); break;
                case "position": ZConnection.getPositionCollection().put(f[2], Long.valueOf(f[3])); break;
                case "quote": QuoteManager.getInstance().setQuote(f[2], Double.parseDouble(f[3])); break;
                case "inbox": Inbox.getInstance().addTicket(new Ticket(f[2], "0", new Vector<Object>(), null, null, new Object[0])); break;
                case "ticket": addTicket(f); break;
                default: Log.warning(CLASS_NAME, "apply", "Unknown trading data kind " + f[1]);
            }
        } catch (RuntimeException e) {
            Log.error(CLASS_NAME, "apply", "Bad trading data line " + String.join(",", f), e);
        }
    }

    private static void addTicket(String[] f) {
        String id = f[3];
        Vector<Object> children = new Vector<Object>();
        for (int i = 1; i <= Integer.parseInt(f[6]); i++) {
            children.add(id + "-" + i);
        }
        Object[] fills = f[7].isEmpty() ? new Object[0] : Arrays.stream(f[7].split(";")).map(Long::valueOf).toArray();
        boolean cancel = f[8].equals("cancel") || f[8].equals("both");
        boolean replace = f[8].equals("replace") || f[8].equals("both");
        Ticket ticket = new Ticket(id, f[5], children, cancel ? id + "-cancel" : null, replace ? id + "-replace" : null, fills);
        boolean inbound = f[2].equals("in");
        (inbound ? ZConnection.getInboundTicketStore() : ZConnection.getTicketStore()).put(id, ticket);
        Basket basket = ZConnection.getBasketStore().get(f[4]);
        if (basket != null) {
            basket.addTicket(ticket, inbound);
        }
    }
}
