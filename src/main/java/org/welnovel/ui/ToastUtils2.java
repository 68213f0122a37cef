package org.welnovel.ui;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.welnovel.messenger.LocaleController;

public final class ToastUtils2 {

    public static void showToast(String tipString, int resId, FragmentActivity context, int toastDuration) {
        Toast.makeText(context, LocaleController.getString(tipString, resId), toastDuration).show();
    }
}
