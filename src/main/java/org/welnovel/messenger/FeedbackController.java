package org.welnovel.messenger;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** The short haptic tick that marks a change of selection (e.g. a letter of the contact index). */
public class FeedbackController {

    public static final FeedbackController instance = new FeedbackController();

    public void onSelectionChanged() {
        Context context = AppContextHolder.getContext();
        Vibrator vibrator = context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }
}
