/*
 * Checks that one sample of the objects-info data point counts the trading objects a CSV file
 * loads into the shared connection stores. The test writes seven records to a temporary file,
 * loads them through the data feed, and reads each count from the data point's statistics map. The
 * after-each hook empties the basket, indication and position stores so later tests start from
 * nothing. Quotes are not cleared, so the quote count is checked against the count taken before
 * loading.
 */
package com.aldavio.monitor.statistics.dataPoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.indigo.base.TradingDataFeed;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.QuoteManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AldavioObjectsInfoDataPointTest {

    @AfterEach
    void emptyStores() {
        ZConnection.getBasketStore().clear();
        ZConnection.getIndicationStore().clear();
        ZConnection.getPositionCollection().clear();
    }

    @Test
    void aSampleCountsTheTradingObjectsLoadedFromTheDataFile(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("trading.csv");
        // Two baskets, one indication, two positions and two quotes; the baskets hold IBM, MSFT
        // and AAPL plus VOD, so 3 + 1 = 4 basket symbols.
        Files.write(data, Arrays.asList("0,basket,B1,IBM;MSFT;AAPL", "0,basket,B2,VOD", "0,indication,I1,IBM",
                "0,position,IBM,500", "0,position,VOD,-20", "0,quote,TEST.Q1,1.5", "0,quote,TEST.Q2,2.5"));
        // The quote manager is a singleton that may already hold symbols from other tests, so only
        // a growth of two is asserted.
        int quotesBefore = QuoteManager.getInstance().getSymbolCount();
        TradingDataFeed.load(data.toString());

        AldavioObjectsInfoDataPoint dataPoint = new AldavioObjectsInfoDataPoint();
        dataPoint.init();
        Map<String, StatisticsDataBean> sample = dataPoint.getStatistics();
        assertEquals(2, sample.get("BasketCount").getCurrentSnapshot());
        assertEquals(1, sample.get("IOICount").getCurrentSnapshot());
        assertEquals(2, sample.get("PositionCount").getCurrentSnapshot());
        assertEquals(quotesBefore + 2, sample.get("QuoteCount").getCurrentSnapshot());
        assertEquals(4, sample.get("SymbolCount").getCurrentSnapshot());
    }
}
