package org.welnovel.ui.Stories;

/** Small easing helpers of the animated drawables. */
public final class EasingUtils {

    private EasingUtils() {
    }

    /**
     * Falls linearly from peak to 0 as value goes from start to start + length (e.g. the fading
     * half of a ripple: value 0.75, start 0.5, length 0.5, peak 1 gives 0.5).
     */
    public static float interpolate(float value, float start, float length, float peak) {
        float t = Math.max(0f, Math.min(1f, (value - start) / length));
        return peak * (1f - t);
    }
}
