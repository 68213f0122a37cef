/*
 * Builds and runs the fingerprint payment prompt: the builder collects a listener and a
 * data-changed callback, and build hands them to a Prompt. Prompt.show first opens the account's
 * key from AndroidKeyStore for SHA256withRSA signing. If there is no sensor manager or no key, it
 * reports at once and shows nothing. Otherwise it shows a dialog, registers it in
 * FingerprintHelper.dialog and starts sensor authentication, with one CancellationSignal linking
 * the buttons, the dismissal and the sensor.
 */
package org.welnovel.messenger.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.FingerprintKeyManager;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The fingerprint payment prompt: the account's payment key (FingerprintKeyManager, which needs the
 * user's fingerprint) is opened for signing through the sensor; a match hands the signature over.
 * The prompt can be cancelled or left for another pay type. A key the enrolled fingerprints no
 * longer open tells the data-changed callback instead.
 */
public class FingerprintDialogBuilder {

    private Context context;
    private FingerprintListener listener;
    private FingerprintCallbackAdapter dataChangedCallback;

    public FingerprintDialogBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public FingerprintDialogBuilder setListener(FingerprintListener listener) {
        this.listener = listener;
        return this;
    }

    public FingerprintDialogBuilder setDataChangedCallback(FingerprintCallbackAdapter callback) {
        this.dataChangedCallback = callback;
        return this;
    }

    /**
     * Each build returns a new Prompt with the listener and callback as they are now; later setter
     * calls do not change a Prompt already built.
     */
    public Prompt build() {
        return new Prompt(listener, dataChangedCallback);
    }

    public static class Prompt {

        private final FingerprintListener listener;
        private final FingerprintCallbackAdapter dataChangedCallback;
        /**
         * One signal per Prompt: once cancelled it stays cancelled, so a second show of the same
         * Prompt would hand authenticate an already cancelled signal; build a new Prompt for each
         * show.
         */
        private final CancellationSignal cancellation = new CancellationSignal();

        Prompt(FingerprintListener listener, FingerprintCallbackAdapter dataChangedCallback) {
            this.listener = listener;
            this.dataChangedCallback = dataChangedCallback;
        }

        /** The payment key ready to sign; null when it cannot be opened (dataChanged tells why). */
        private Signature openSignature(boolean[] dataChanged) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // The alias comes from the selected account's client user id, so when no key
                // exists under that alias getKey returns null and so does this method.
                PrivateKey key = (PrivateKey) keyStore.getKey(FingerprintKeyManager.getKeyAlias(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()), null);
                if (key == null) {
                    return null;
                }
                Signature signature = Signature.getInstance("SHA256withRSA");
                // initSign is where a permanently invalidated key throws
                // KeyPermanentlyInvalidatedException; it is caught before the general Exception
                // handler because it is a subclass of it.
                signature.initSign(key);
                return signature;
            } catch (KeyPermanentlyInvalidatedException e) {
                // Only this case sets the flag; any other failure is logged, and show then reports
                // a hardware error.
                dataChanged[0] = true;
            } catch (Exception e) {
                FileLog.e(e);
            }
            return null;
        }

        public void show(Context context) {
            FingerprintManager manager = FingerprintHelper.getInstance(context).getManager();
            boolean[] dataChanged = new boolean[1];
            Signature signature = openSignature(dataChanged);
            // Both checks come after openSignature, so even without a manager a changed key still
            // reaches the callback when the flag is set.
            if (manager == null || signature == null) {
                // The data-changed callback takes priority; if the flag is set but no callback was
                // given, the listener gets FINGERPRINT_ERROR_HW_UNAVAILABLE instead.
                if (dataChanged[0] && dataChangedCallback != null) {
                    dataChangedCallback.onFingerprintDataChanged();
                } else if (listener != null) {
                    listener.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
                }
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
            builder.setMessage(LocaleController.getString("fingerprintPay", R.string.fingerprintPay));
            // Cancelling stops the sensor; its error then arrives as FINGERPRINT_ERROR_CANCELED
            // and is dropped below, so the listener hears only onCancel.
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (d, w) -> {
                cancellation.cancel();
                if (listener != null) {
                    listener.onCancel();
                }
            });
            // The positive button leaves fingerprint payment for another pay type, stopping the
            // sensor in the same way.
            builder.setPositiveButton(LocaleController.getString("ChangePayType", R.string.ChangePayType), (d, w) -> {
                cancellation.cancel();
                if (listener != null) {
                    listener.onChangePayType();
                }
            });
            Dialog dialog = builder.create();
            // Any dismissal cancels the sensor; the static is cleared only if it still holds this
            // dialog, so a newer prompt registered since then is not lost.
            dialog.setOnDismissListener(d -> {
                cancellation.cancel();
                if (FingerprintHelper.dialog == d) {
                    FingerprintHelper.dialog = null;
                }
            });
            // Registered before show so that FingerprintHelper.getDialog can reach this dialog
            // while it is up.
            FingerprintHelper.dialog = dialog;
            dialog.show();
            // The signature is wrapped as the crypto object, so a match returns it in the result,
            // unlocked by the fingerprint.
            manager.authenticate(new FingerprintManager.CryptoObject(signature), cancellation, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancels come from this prompt's own signal and are not passed on as errors.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    // Other errors, such as lockout, close the dialog before the listener is told
                    // the code.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSuccess(result.getCryptoObject().getSignature());
                    }
                }
            }, null);
        }
    }
}
