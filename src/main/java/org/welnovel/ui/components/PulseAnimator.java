package org.welnovel.ui.components;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.view.View;

/**
 * A value that eases from where it is to 0 or 1 each time its target changes; read it every frame
 * with set(target), which keeps the view redrawing until it arrives.
 */
public class PulseAnimator {

    private final View view;
    private final long duration;
    private final TimeInterpolator interpolator;
    private float value;
    private float from;
    private boolean target;
    private long startTime;

    public PulseAnimator(View view, float initialValue, long duration, TimeInterpolator interpolator) {
        this.view = view;
        this.value = this.from = initialValue;
        this.target = initialValue >= 1f;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float set(boolean newTarget) {
        long now = SystemClock.elapsedRealtime();
        if (newTarget != target) {
            target = newTarget;
            from = value;
            startTime = now;
        }
        float to = target ? 1f : 0f;
        if (value != to) {
            float t = Math.min(1f, (now - startTime) / (float) duration);
            value = from + (to - from) * interpolator.getInterpolation(t);
            if (t >= 1f) {
                value = to;
            } else {
                view.invalidate();
            }
        }
        return value;
    }
}
