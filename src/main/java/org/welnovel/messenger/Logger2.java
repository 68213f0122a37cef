package org.welnovel.messenger;

import android.content.Context;
import android.widget.Toast;

/** Shows a string resource as a toast for the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
public class Logger2 {

    public static void showToast(String key, int res, Context context, int duration) {
        Toast.makeText(context, LocaleController.getString(key, res), duration).show();
    }

    public static void toast(String key, int res, Context context, int duration) {
        showToast(key, res, context, duration);
    }
}
