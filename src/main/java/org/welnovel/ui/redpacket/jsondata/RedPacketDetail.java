/*
 * Holds a red packet's state, read from snake-case JSON by RedPacketGson (totalAmount comes from
 * "total_amount"), and builds the check request that asks for it. parseDetail returns null for
 * malformed JSON, so callers must test the result before calling any getter.
 */
package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A red packet as the check, info and received answers describe it: who sent it, its coin and
 * rates, its amounts and counts, its state and who has taken a share.
 */
public class RedPacketDetail implements Serializable {

    /**
     * A key absent from the JSON leaves its field at 0, false or null, so counts and flags read as
     * zero or false when the server omits them.
     */
    private long id;
    private int status;
    private int detailStatus;
    private int type;
    private String symbol;
    /**
     * Null when the answer has no "currency_rates", so getCurrencyRates() can return null.
     */
    private List<CurrencyRate> currencyRates;
    private int senderUserId;
    private String aboutMessage;
    private String totalAmount;
    private String totalAmountDesc;
    private int totalCount;
    private boolean expired;
    private boolean finished;
    private boolean received;
    /**
     * Read from "best_luck_user_id"; 0 when absent.
     */
    private int bestLuckUserId;
    /**
     * Null when "receivers" is absent; each entry keeps its amount and time as strings.
     */
    private ArrayList<RedPacketMessageJson.ReceivedItem> receivers;

    public static RedPacketDetail parseDetail(String json) {
        return RedPacketGson.fromJson(json, RedPacketDetail.class);
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getDetailStatus() {
        return detailStatus;
    }

    public int getType() {
        return type;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<CurrencyRate> getCurrencyRates() {
        return currencyRates;
    }

    public int getSenderUserId() {
        return senderUserId;
    }

    public String getAboutMessage() {
        return aboutMessage;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalAmountDesc() {
        return totalAmountDesc;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isReceived() {
        return received;
    }

    public int getBestLuckUserId() {
        return bestLuckUserId;
    }

    public ArrayList<RedPacketMessageJson.ReceivedItem> getReceivers() {
        return receivers;
    }

    /** Asks for the state of one red packet. */
    public static class CheckRequest {

        private long redPacketId;

        /**
         * For id 42, serialize() writes {"red_packet_id":42}, because the shared Gson renames
         * fields to snake case.
         */
        public CheckRequest(long redPacketId) {
            this.redPacketId = redPacketId;
        }

        public long getRedPacketId() {
            return redPacketId;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }
}
