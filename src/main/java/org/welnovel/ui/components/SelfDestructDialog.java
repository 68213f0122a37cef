package org.welnovel.ui.components;

import android.content.Context;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;

/**
 * Picks an auto-delete (self-destruct) time for messages: off, a day, a week or a month, in
 * minutes. The current one is marked; the listener hears the pick or the dialog closing unpicked.
 */
public class SelfDestructDialog {

    public interface SelfDestructDialogListener {
        /** timer in minutes; 0 is off. */
        void onTimerSelected(int timer);

        void onClose();
    }

    public static final int[] TIMERS = {0, 24 * 60, 7 * 24 * 60, 30 * 24 * 60};

    private SelfDestructDialog() {
    }

    public static AlertDialog2.AlertDialogBuilder createDialog(Context context, int currentMinutes, SelfDestructDialogListener listener) {
        CharSequence[] items = new CharSequence[TIMERS.length];
        for (int i = 0; i < TIMERS.length; i++) {
            String text = TIMERS[i] == 0 ? LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
                    : LocaleController.formatSelfDestructTime(TIMERS[i] * 60);
            items[i] = TIMERS[i] == currentMinutes ? "\u2713 " + text : text;
        }
        boolean[] picked = new boolean[1];
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages));
        builder.setItems(items, (dialog, which) -> {
            picked[0] = true;
            listener.onTimerSelected(TIMERS[which]);
        });
        builder.setOnDismissListener(dialog -> {
            if (!picked[0]) {
                listener.onClose();
            }
        });
        return builder;
    }
}
