// Stand-in for the platform's quote feed: the last price of each quoted symbol.
package com.indigo.sahara.quotefeed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuoteManager {
    private static final QuoteManager INSTANCE = new QuoteManager();
    private final Map<String, Double> lastPrices = new ConcurrentHashMap<String, Double>();

    public static QuoteManager getInstance() { return INSTANCE; }

    public void setQuote(String symbol, double price) { lastPrices.put(symbol, price); }

    public int getSymbolCount() { return lastPrices.size(); }
}
