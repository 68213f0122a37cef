package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;

/** The JSON bodies of the red packet requests and of the answers that configure sending. */
public class RedPacketJsonData {

    /**
     * The red packet a chat message carries (sender, greeting, how it is shown) and the answer to
     * sending one (result code, pay-password failures and lock time, currencies on a refresh).
     */
    public static class RedPacketInfo implements Serializable {

        private int code;
        private int status;
        private int fromUserId;
        private String content;
        private String blessingKey;
        private int showType;
        private int failedAttempts;
        private int lockTime;
        private ArrayList<RedPacketMessageJson.CurrencyInfo> currencies;
        private long rpmId;

        public static RedPacketInfo parseRpmData(String json) {
            return RedPacketGson.fromJson(json, RedPacketInfo.class);
        }

        public int getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public int getFromUserId() {
            return fromUserId;
        }

        public String getContent() {
            return content;
        }

        public String getBlessingKey() {
            return blessingKey;
        }

        public int getShowType() {
            return showType;
        }

        public int getFailedAttempts() {
            return failedAttempts;
        }

        public int getLockTime() {
            return lockTime;
        }

        public ArrayList<RedPacketMessageJson.CurrencyInfo> getCurrencies() {
            return currencies;
        }

        /** The packet a chat message carries, as its check and open requests name it. */
        public long getRpmId() {
            return rpmId;
        }
    }

    /**
     * What the user may send: the coins and balances, the limits (single share, total, a packet,
     * a day, the count), whether a pay password and an e-mail are set, and the token a send
     * carries.
     */
    public static class RedPacketItem implements Serializable {

        private int code;
        private int totalCount;
        private ArrayList<RedPacketMessageJson.CurrencyInfo> currencies;
        private ArrayList<RedPacketMessageJson.CoinInfo> coinList;
        private ArrayList<RedPacketMessageJson.SymbolItem> symbols;
        private String token;
        private String maxSingle;
        private String maxTotal;
        private String maxAmount;
        private String dayLimit;
        private String maxCount;
        private boolean hasPassword;
        private boolean hasEmail;

        public static RedPacketItem fromJson(String json) {
            return RedPacketGson.fromJson(json, RedPacketItem.class);
        }

        public int getCode() {
            return code;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public ArrayList<RedPacketMessageJson.CurrencyInfo> getCurrencies() {
            return currencies;
        }

        public ArrayList<RedPacketMessageJson.CoinInfo> getCoinList() {
            return coinList;
        }

        public ArrayList<RedPacketMessageJson.SymbolItem> getSymbols() {
            return symbols;
        }

        public String getToken() {
            return token;
        }

        public String getMaxSingle() {
            return maxSingle;
        }

        public String getMaxTotal() {
            return maxTotal;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public String getDayLimit() {
            return dayLimit;
        }

        public String getMaxCount() {
            return maxCount;
        }

        public boolean hasPassword() {
            return hasPassword;
        }

        public boolean hasEmail() {
            return hasEmail;
        }
    }

    /**
     * A red packet to send: greeting, peer (a user when chatType is 1), amount in hundredths,
     * share count, type, coin, sender name, exclusive member, theme, and, once paid, the
     * encrypted pay password, the token, the key id and the time.
     */
    public static class RedPacketSendData implements Serializable {

        private String password;
        private String about;
        private int peerId;
        private int chatType;
        private long amount;
        private int count;
        private int type;
        private String coin;
        private String name;
        private int memberId;
        private String themeId;
        private String token;
        private int pubKeyId;
        private long timestamp;

        public RedPacketSendData(String password, String about, int peerId, int chatType, long amount, int count, int type,
                                 String coin, String name, int memberId, String themeId) {
            this.password = password;
            this.about = about;
            this.peerId = peerId;
            this.chatType = chatType;
            this.amount = amount;
            this.count = count;
            this.type = type;
            this.coin = coin;
            this.name = name;
            this.memberId = memberId;
            this.themeId = themeId;
        }

        public int getPeerId() {
            return peerId;
        }

        public int getChatType() {
            return chatType;
        }

        public long getAmount() {
            return amount;
        }

        public String getCoin() {
            return coin;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPubKeyId(int pubKeyId) {
            this.pubKeyId = pubKeyId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }

    /** Opens (takes a share of) a red packet. */
    public static class RedPacketSendRequest {

        private long rpmId;
        private String userName;

        public void setRpmId(long rpmId) {
            this.rpmId = rpmId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }

    /** Asks for the detail of a red packet. */
    public static class RedPacketQueryRequest {

        private long rpmId;

        public RedPacketQueryRequest(long rpmId) {
            this.rpmId = rpmId;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }

    /** Asks for the detail of a red packet of the history. */
    public static class DetailRequest {

        private long packetId;

        public void setPacketId(long packetId) {
            this.packetId = packetId;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }

    /** Asks what the user may send (RedPacketItem). */
    public static class RedPacketUserRequest {

        private int userId;

        public RedPacketUserRequest(int userId) {
            this.userId = userId;
        }

        public String serialize() {
            return RedPacketGson.toJson(this);
        }
    }
}
