package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON of a red packet message in a chat (who sent it to whom, the greeting, its state and
 * key) and of the answer to sending one (result code, wrong password tries, lock time).
 */
public class RedPacketMessageJson implements Serializable {

    private int code;
    private int fromId;
    private int receiverId;
    private String about;
    private int status;
    private String rpmKey;
    private String rpmId;
    private int retryCount;
    private int lockTime;
    private ArrayList<CurrencyInfo> currencies;
    private List<CurrencyRate> currencyRates;

    public static RedPacketMessageJson parseMessageJson(String json) {
        return RedPacketGson.fromJson(json, RedPacketMessageJson.class);
    }

    public int getCode() {
        return code;
    }

    public int getFromId() {
        return fromId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getAbout() {
        return about;
    }

    public int getStatus() {
        return status;
    }

    public String getRpmKey() {
        return rpmKey;
    }

    /** The packet a chat message carries, as its detail and grab requests name it. */
    public String getRpmId() {
        return rpmId;
    }

    /** How many wrong pay passwords were typed in a row (the fifth locks the pay). */
    public int getRetryCount() {
        return retryCount;
    }

    /** How long, in minutes, the pay password stays locked. */
    public int getLockTime() {
        return lockTime;
    }

    /** The currencies with the user's balances, sent back when the balance was too low (code -1). */
    public ArrayList<CurrencyInfo> getCurrencies() {
        return currencies;
    }

    /** The rates of the packet's coin, sent back with a packet sent (code 0). */
    public List<CurrencyRate> getCurrencyRates() {
        return currencyRates;
    }

    /**
     * A red packet as the receive, query and check answers describe it, with the viewer's own
     * share (amount) and the shares taken so far (receivers).
     */
    public static class RedPacketMessage implements Serializable {

        private long id;
        private int code;
        private int packetType;
        private int state;
        private int senderId;
        private String message;
        private String symbol;
        private List<CurrencyRate> rates;
        private long amount;
        private String totalAmount;
        private int totalCount;
        private int bestLuckId;
        private boolean expired;
        private boolean received;
        private boolean allReceived;
        private boolean refunded;
        private ArrayList<ReceivedItem> receivers;

        public static RedPacketMessage parseMessage(String json) {
            return RedPacketGson.fromJson(json, RedPacketMessage.class);
        }

        public long getId() {
            return id;
        }

        public int getCode() {
            return code;
        }

        public int getPacketType() {
            return packetType;
        }

        public int getState() {
            return state;
        }

        public int getSenderId() {
            return senderId;
        }

        public String getMessage() {
            return message;
        }

        public String getSymbol() {
            return symbol;
        }

        public List<CurrencyRate> getRates() {
            return rates;
        }

        public long getAmount() {
            return amount;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getBestLuckId() {
            return bestLuckId;
        }

        public boolean isExpired() {
            return expired;
        }

        public boolean isReceived() {
            return received;
        }

        public boolean isAllReceived() {
            return allReceived;
        }

        public boolean isRefunded() {
            return refunded;
        }

        public ArrayList<ReceivedItem> getReceivers() {
            return receivers;
        }
    }

    /** One share taken from a red packet: by whom, how much and when (seconds). */
    public static class ReceivedItem implements Serializable {

        private int userId;
        private String amount;
        private String time;

        public int getUserId() {
            return userId;
        }

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }
    }

    /** A page of the red packet history of one year: totals, totals per type and the records. */
    public static class Statistics implements Serializable {

        private Summary summary;
        private ArrayList<TypeItem> typeItems;
        private ArrayList<RecordItem> records;

        public static Statistics parse(String json) {
            return RedPacketGson.fromJson(json, Statistics.class);
        }

        public Summary getSummary() {
            return summary;
        }

        public ArrayList<TypeItem> getTypeItems() {
            return typeItems;
        }

        public ArrayList<RecordItem> getRecords() {
            return records;
        }

        public static class Summary implements Serializable {

            private long amount;
            private int receivedCount;
            private int bestCount;

            public long getAmount() {
                return amount;
            }

            public int getReceivedCount() {
                return receivedCount;
            }

            public int getBestCount() {
                return bestCount;
            }
        }

        public static class TypeItem implements Serializable {

            private String name;
            private int count;
            private long amount;

            public String getName() {
                return name;
            }

            public int getCount() {
                return count;
            }

            public long getAmount() {
                return amount;
            }
        }

        public static class RecordItem implements Serializable {

            private long id;
            private int userId;
            private int status;
            private boolean expired;
            private int receivedCount;
            private int totalCount;
            private long time;
            private String unit;
            private long receivedTime;
            private long createdTime;
            private int bestLuck;

            public long getId() {
                return id;
            }

            public int getUserId() {
                return userId;
            }

            public int getStatus() {
                return status;
            }

            public boolean isExpired() {
                return expired;
            }

            public int getReceivedCount() {
                return receivedCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public long getTime() {
                return time;
            }

            public String getUnit() {
                return unit;
            }

            public long getReceivedTime() {
                return receivedTime;
            }

            public long getCreatedTime() {
                return createdTime;
            }

            public int getBestLuck() {
                return bestLuck;
            }
        }
    }

    /** Asks for one page of the history: type 1 received, 2 sent. */
    public static class HistoryRequest {

        private int limit;
        private int offset;
        private boolean includeAll;
        private int year;
        private int type;

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setIncludeAll(boolean includeAll) {
            this.includeAll = includeAll;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }

    /** A coin the user holds and can send a red packet in. */
    public static class CoinInfo implements Serializable {

        private String symbol;
        private String balance;
        private String iconurl;

        public String getSymbol() {
            return symbol;
        }

        public String getBalance() {
            return balance;
        }

        public String getIconurl() {
            return iconurl;
        }
    }

    /** A coin symbol red packets may be sent in. */
    public static class SymbolItem implements Serializable {

        private String symbol;

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * A currency of the wallet: its name and icon, the user's balance, the smallest amount
     * (whose decimals are the decimals shown) and its rates in legal currencies.
     */
    public static class CurrencyInfo implements Serializable {

        private String symbol;
        private String name;
        private String iconurl;
        private String balance;
        private String limit;
        private List<CurrencyRate> currencyRates;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public String getIconurl() {
            return iconurl;
        }

        public String getBalance() {
            return balance;
        }

        public String getLimit() {
            return limit;
        }

        public List<CurrencyRate> getCurrencyRates() {
            return currencyRates;
        }

        /** Keeps what the cached entry of the same currency knew and this answer left out. */
        public void fillData(CurrencyInfo cached) {
            if (cached == null) {
                return;
            }
            if (name == null) {
                name = cached.name;
            }
            if (iconurl == null) {
                iconurl = cached.iconurl;
            }
            if (balance == null) {
                balance = cached.balance;
            }
            if (limit == null) {
                limit = cached.limit;
            }
            if (currencyRates == null) {
                currencyRates = cached.currencyRates;
            }
        }
    }
}
