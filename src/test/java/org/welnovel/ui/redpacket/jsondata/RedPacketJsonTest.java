/*
 * Plain JUnit checks of the red packet JSON classes, run with no Android runtime. They cover
 * parsing snake-case server replies into getters, returning null for cut-off or null input,
 * writing requests with snake-case keys in a fixed order, and merging a fresh currency entry with
 * a cached one. Each test builds its input inline and checks the result of a single parse,
 * serialize or fill call.
 */
package org.welnovel.ui.redpacket.jsondata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RedPacketJsonTest {

    @Test
    public void detailReadsTheServersSnakeCaseKeys() {
        // Nested arrays are parsed too: currency_rates and receivers become lists of objects read
        // through their own getters.
        RedPacketDetail detail = RedPacketDetail.parseDetail("{\"status\":2,\"symbol\":\"BTC\",\"sender_user_id\":7,"
                + "\"total_amount\":\"0.5\",\"total_count\":3,\"best_luck_user_id\":9,\"finished\":true,"
                + "\"currency_rates\":[{\"legal_money\":\"USD\",\"rate\":\"6543.21\"}],"
                + "\"receivers\":[{\"user_id\":9,\"amount\":\"0.3\",\"time\":\"1700000000\"}]}");
        assertEquals(2, detail.getStatus());
        assertEquals(7, detail.getSenderUserId());
        assertEquals(3, detail.getTotalCount());
        assertTrue(detail.isFinished());
        assertEquals("6543.21", detail.getCurrencyRates().get(0).getRate());
        assertEquals(9, detail.getReceivers().get(0).getUserId());
        assertEquals("0.3", detail.getReceivers().get(0).getAmount());
    }

    @Test
    public void malformedOrMissingJsonGivesNull() {
        // A truncated object and a null string both give null instead of throwing.
        assertNull(RedPacketResult.fromJson("{\"code\":"));
        assertNull(RedPacketMessageJson.RedPacketMessage.parseMessage(null));
    }

    @Test
    public void requestsAreWrittenWithSnakeCaseKeys() {
        RedPacketMessageJson.HistoryRequest request = new RedPacketMessageJson.HistoryRequest();
        request.setIncludeAll(true);
        request.setYear(2020);
        // Fields that were not set are still written as 0. Keys come out in exactly this order, so
        // the expected string fails if the order or a default changes.
        assertEquals("{\"limit\":0,\"offset\":0,\"include_all\":true,\"year\":2020,\"type\":0}", request.serialize());
    }

    @Test
    public void currencyKeepsWhatTheCachedEntryKnew() {
        RedPacketMessageJson.CurrencyInfo cached = RedPacketJsonData.RedPacketItem.fromJson(
                "{\"currencies\":[{\"symbol\":\"ETH\",\"balance\":\"2\",\"limit\":\"0.0001\"}]}").getCurrencies().get(0);
        RedPacketMessageJson.CurrencyInfo fresh = RedPacketJsonData.RedPacketItem.fromJson(
                "{\"currencies\":[{\"symbol\":\"ETH\",\"balance\":\"3\"}]}").getCurrencies().get(0);
        // fillData takes from the cached entry what the fresh one lacks: the fresh balance 3
        // stays, and the limit 0.0001 comes from the cache.
        fresh.fillData(cached);
        assertEquals("3", fresh.getBalance());
        assertEquals("0.0001", fresh.getLimit());
    }
}
