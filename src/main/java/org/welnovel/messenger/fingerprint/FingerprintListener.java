package org.welnovel.messenger.fingerprint;

import java.security.Signature;

/** Told how a fingerprint payment prompt ended. */
public interface FingerprintListener {

    /** The sensor gave up (FingerprintManager's error code, e.g. lockout). */
    void onError(int errorCode);

    /** The fingerprint matched: the signature it unlocked signs the payment. */
    void onSuccess(Signature signature);

    void onCancel();

    /** The user asked to pay another way. */
    void onChangePayType();
}
