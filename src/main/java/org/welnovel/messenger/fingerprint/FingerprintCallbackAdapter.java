package org.welnovel.messenger.fingerprint;

/** Told when the payment key no longer opens because the enrolled fingerprints have changed. */
public abstract class FingerprintCallbackAdapter {

    public void onFingerprintDataChanged() {
    }
}
