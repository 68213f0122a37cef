package org.welnovel.ui.redpacket.jsondata;

/** The red-packet payment's key exchange: this side's EC public key (compressed point, hex). */
public class ExchangePublicKeyRequest {

    private String publicKey;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}
