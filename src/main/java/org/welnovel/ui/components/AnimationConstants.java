package org.welnovel.ui.components;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Interpolators the animations share.
 */
public final class AnimationConstants {

    /** The standard ease curve: slow start, quick middle, slow end. */
    /** Duration of a programmatic list scroll (smoothScrollBy), in ms. */
    public static final int SCROLL_DURATION = 250;

    public static final Interpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    public static final Interpolator EASE_OUT = new PathInterpolator(0f, 0f, 0.58f, 1f);
    public static final Interpolator EASE_OUT_QUINT = new PathInterpolator(0.23f, 1f, 0.32f, 1f);
    public static final Interpolator EASE_OUT_BACK = new PathInterpolator(0.34f, 1.56f, 0.64f, 1f);

    private AnimationConstants() {
    }
}
