package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer that configures sending a red packet: the result code, the currencies and rates,
 * the coins and balances, the types allowed, the limits, whether a pay password and an e-mail are
 * set, and the session and order the send belongs to.
 */
public class RedPacketResult implements Serializable {

    private int code;
    private String sessionId;
    private String orderId;
    private ArrayList<RedPacketMessageJson.CurrencyInfo> currencies;
    private List<CurrencyRate> currencyRates;
    private ArrayList<RedPacketMessageJson.CoinInfo> coinList;
    private ArrayList<RedPacketTypeConfig> typeOptions;
    private String maxSingle;
    private String maxTotal;
    private String maxAmount;
    private String dayLimit;
    private String maxCount;
    private boolean hasPassword;
    private boolean hasEmail;

    public static RedPacketResult fromJson(String json) {
        return RedPacketGson.fromJson(json, RedPacketResult.class);
    }

    public int getCode() {
        return code;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<RedPacketMessageJson.CurrencyInfo> getCurrencies() {
        return currencies;
    }

    public List<CurrencyRate> getCurrencyRates() {
        return currencyRates;
    }

    public ArrayList<RedPacketMessageJson.CoinInfo> getCoinList() {
        return coinList;
    }

    public ArrayList<RedPacketTypeConfig> getTypeOptions() {
        return typeOptions;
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
