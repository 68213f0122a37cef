package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;

/**
 * A red packet in a coin, to send: greeting, peer (a user when chatType is 1, else a group), the
 * amount as typed, share count, type (1 single, 2 normal, 3 lucky, 4 exclusive), coin, sender
 * name, theme, the exclusive receiver, and, once paid, the session, pay type, encrypted pay
 * password, the pay way's token and nonce, a fingerprint signature and the order.
 */
public class RedPacketData implements Serializable {

    private String password;
    private String about;
    private int peerId;
    private int chatType;
    private String amount;
    private int count;
    private int type;
    private String coinType;
    private String name;
    private String themeId;
    private int memberId;
    private String sessionId;
    private String payType;
    private long nonce;
    private String token;
    private String signature;
    private String orderId;

    public RedPacketData(String password, String about, int peerId, int chatType, String amount, int count, int type,
                         String coinType, String name, String themeId, int memberId) {
        this.password = password;
        this.about = about;
        this.peerId = peerId;
        this.chatType = chatType;
        this.amount = amount;
        this.count = count;
        this.type = type;
        this.coinType = coinType;
        this.name = name;
        this.themeId = themeId;
        this.memberId = memberId;
    }

    public int getPeerId() {
        return peerId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoinType() {
        return coinType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** What a fingerprint payment signs: the session, pay type, token and nonce with the packet's coin and amount. */
    public String getSignContent() {
        return sessionId + "&" + payType + "&" + token + "&" + nonce + "&" + coinType + "&" + amount;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}
