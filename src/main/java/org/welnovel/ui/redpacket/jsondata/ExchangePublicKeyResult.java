package org.welnovel.ui.redpacket.jsondata;

/**
 * The other side of the red-packet key exchange: its EC public key (compressed point, hex) and
 * the exchange's id, which the payment names with the password encrypted under the shared secret.
 */
public class ExchangePublicKeyResult {

    private String publicKey;
    private int pubKeyId;

    /** An empty result (no key) for empty or malformed JSON. */
    public static ExchangePublicKeyResult parse(String json) {
        ExchangePublicKeyResult result = RedPacketGson.fromJson(json, ExchangePublicKeyResult.class);
        return result != null ? result : new ExchangePublicKeyResult();
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getPubKeyId() {
        return pubKeyId;
    }
}
