package org.welnovel.ui.components;

import android.animation.TimeInterpolator;
import android.os.SystemClock;

/**
 * A float that moves to each new target over a duration (after a delay), read frame by frame:
 * set() gives the value at this moment and asks for the next frame while it moves.
 */
public class AnimatedFloat {

    private final Runnable invalidate;
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;
    private float value;
    private float from;
    private float target;
    private long startTime;

    public AnimatedFloat(float initialValue, Runnable invalidate, long delay, long duration, TimeInterpolator interpolator) {
        this.value = this.from = this.target = initialValue;
        this.invalidate = invalidate;
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float get() {
        return value;
    }

    public float set(float newTarget) {
        return set(newTarget, false);
    }

    /** Moves towards the target (at once when immediate) and gives the value now. */
    public float set(float newTarget, boolean immediate) {
        long now = SystemClock.elapsedRealtime();
        if (immediate) {
            value = from = target = newTarget;
            return value;
        }
        if (newTarget != target) {
            target = newTarget;
            from = value;
            startTime = now;
        }
        if (value != target) {
            float t = Math.max(0f, Math.min(1f, (now - startTime - delay) / (float) Math.max(1, duration)));
            value = from + (target - from) * interpolator.getInterpolation(t);
            if (t >= 1f) {
                value = target;
            } else if (invalidate != null) {
                invalidate.run();
            }
        }
        return value;
    }
}
