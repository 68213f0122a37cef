package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the red packets of a year, taken or sent: the totals (in the coin and in USD, the
 * count and the best-luck count), the totals per coin and the packets, newest first.
 */
public class HistoryData implements Serializable {

    private SummaryItem summary;
    private ArrayList<TypeItem> types;
    private ArrayList<RecordItem> records;

    public static HistoryData fromJson(String json) {
        return RedPacketGson.fromJson(json, HistoryData.class);
    }

    public SummaryItem getSummary() {
        return summary;
    }

    public ArrayList<TypeItem> getTypes() {
        return types;
    }

    public ArrayList<RecordItem> getRecords() {
        return records;
    }

    public static class SummaryItem implements Serializable {

        private String btc;
        private String usd;
        private int count;
        private int bestluck;

        public String getBtc() {
            return btc;
        }

        public String getUsd() {
            return usd;
        }

        public int getCount() {
            return count;
        }

        public int getBestluck() {
            return bestluck;
        }
    }

    /** The packets of one coin: how many and how much. */
    public static class TypeItem implements Serializable {

        private String coin;
        private int count;
        private String amount;
        private String usd;

        public String getCoin() {
            return coin;
        }

        public int getCount() {
            return count;
        }

        public String getAmount() {
            return amount;
        }

        public String getUsd() {
            return usd;
        }
    }

    /**
     * One packet: its id, kind (1 single, 2 normal, 3 lucky, 4 exclusive), the other user (the
     * sender of one taken, the receiver of one sent to a user), the amount (taken or sent), the
     * shares opened of all, and the times (seconds).
     */
    public static class RecordItem implements Serializable {

        private String rpmid;
        private int rpm_type;
        private int uid;
        private String amount;
        private String coin_type;
        private String usd;
        private int opened;
        private int count;
        private boolean expired;
        private long time;
        private long send_time;
        private int isbestluck;

        public String getRpmid() {
            return rpmid;
        }

        public int getRpm_type() {
            return rpm_type;
        }

        public int getUid() {
            return uid;
        }

        public String getAmount() {
            return amount;
        }

        public String getCoin_type() {
            return coin_type;
        }

        public String getUsd() {
            return usd;
        }

        public int getOpened() {
            return opened;
        }

        public int getCount() {
            return count;
        }

        public boolean expired() {
            return expired;
        }

        public long getTime() {
            return time;
        }

        public long getSend_time() {
            return send_time;
        }

        public int getIsbestluck() {
            return isbestluck;
        }
    }
}
