/*
 * Shows a toast whose text is looked up through LocaleController by key and resource id, for the
 * given duration.
 */
package org.welnovel.ui;

import android.content.Context;
import android.widget.Toast;

import org.welnovel.messenger.LocaleController;

public final class ToastUtils2 {

    public static void showToast(String tipString, int resId, Context context, int toastDuration) {
        Toast.makeText(context, LocaleController.getString(tipString, resId), toastDuration).show();
    }
}
