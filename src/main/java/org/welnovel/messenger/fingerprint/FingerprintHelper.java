package org.welnovel.messenger.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * What the device offers for fingerprint payment: a sensor, and fingerprints enrolled on it.
 * Also keeps the fingerprint dialog that is showing, so that a pay view can close it.
 */
public class FingerprintHelper {

    public enum FingerprintState {
        /** A sensor with enrolled fingerprints. */
        SUPPORT,
        /** A sensor, but no fingerprint enrolled. */
        SUPPORT_WITHOUT_DATA,
        /** No sensor. */
        DEVICE_UNSUPPORTED
    }

    private static volatile FingerprintHelper instance;
    static Dialog dialog;

    private final FingerprintManager manager;

    private FingerprintHelper(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static FingerprintHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FingerprintHelper.class) {
                if (instance == null) {
                    instance = new FingerprintHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public boolean isHardwareDetected() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Whether fingerprints can pay here: a sensor with enrolled fingerprints. */
    public boolean isFingerprintEnabled() {
        return hasEnrolledFingerprints();
    }

    public static FingerprintState getFingerprintState(Context context) {
        FingerprintHelper helper = getInstance(context);
        if (!helper.isHardwareDetected()) {
            return FingerprintState.DEVICE_UNSUPPORTED;
        }
        return helper.hasEnrolledFingerprints() ? FingerprintState.SUPPORT : FingerprintState.SUPPORT_WITHOUT_DATA;
    }

    public static boolean isFingerprintAvailable(Context context) {
        return getFingerprintState(context) == FingerprintState.SUPPORT;
    }

    /** The fingerprint dialog showing now, or null. */
    public static Dialog getDialog() {
        return dialog;
    }

    FingerprintManager getManager() {
        return manager;
    }
}
