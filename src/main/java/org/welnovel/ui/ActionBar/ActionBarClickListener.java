package org.welnovel.ui.ActionBar;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A click listener for an action bar that tells a single tap from a double tap: a second click
 * within the double-tap timeout is a double tap; otherwise the single tap is reported once that
 * timeout has passed.
 */
public abstract class ActionBarClickListener implements View.OnClickListener {

    private long lastClickTime;
    private Runnable pendingSingleTap;

    public abstract void onDoubleTap();

    public abstract void onSingleTap();

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        int timeout = ViewConfiguration.getDoubleTapTimeout();
        if (pendingSingleTap != null && now - lastClickTime <= timeout) {
            v.removeCallbacks(pendingSingleTap);
            pendingSingleTap = null;
            lastClickTime = 0;
            onDoubleTap();
            return;
        }
        lastClickTime = now;
        pendingSingleTap = () -> {
            pendingSingleTap = null;
            onSingleTap();
        };
        v.postDelayed(pendingSingleTap, timeout);
    }
}
