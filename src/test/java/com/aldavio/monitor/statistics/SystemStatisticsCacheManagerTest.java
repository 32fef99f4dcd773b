/*
 * Puts one figure in the statistics cache and shows that changing a bean taken from it leaves the
 * cached value at 3. It then feeds updates to a server-side store and shows that they merge per
 * user, that an empty update adds no user, and that clearing and removing empty both sides.
 */
package com.aldavio.monitor.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.dataSource.ServerSystemStatisticsDataSource;
import java.util.Collections;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SystemStatisticsCacheManagerTest {

    @Test
    void theCacheHandsOutCopiesAndTheStoreMergesThemPerUser() {
        SystemStatisticsCacheManager cache = SystemStatisticsCacheManager.getInstance();
        cache.addStatsToCache(Collections.singletonMap("BasketCount", new StatisticsDataBean("BasketCount", 3)));
        Map<String, StatisticsDataBean> sample = cache.getSystemStatistics();
        // The mutation must not reach the cache, which is what the next assertion checks.
        sample.get("BasketCount").setCurrentSnapshot(99);
        assertEquals(3, cache.getSystemStatisticDataBean("BasketCount").getCurrentSnapshot());

        ServerSystemStatisticsDataSource store = new ServerSystemStatisticsDataSource();
        // The mutated sample, now 99, is stored for u1. The next update for u1 adds IOICount next
        // to it instead of replacing the map.
        store.update("u1", sample);
        store.update("u1", Collections.singletonMap("IOICount", new StatisticsDataBean("IOICount", 2)));
        // An empty update leaves u2 out of the connected users, as the set holding only u1 shows.
        store.update("u2", Collections.<String, StatisticsDataBean>emptyMap());
        assertEquals(99, store.getStatisticsData("u1").get("BasketCount").getCurrentSnapshot());
        assertEquals(2, store.getStatisticsData("u1").get("IOICount").getCurrentSnapshot());
        assertEquals(Collections.singleton("u1"), store.getAllConnectedUsers());

        cache.clearSystemStatistics();
        assertEquals(0, cache.getSystemStatistics().size());
        store.removeUserStatistics("u1");
        // Removing a user makes its data null rather than an empty map.
        assertNull(store.getStatisticsData("u1"));
    }
}
