package org.welnovel.ui.components;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Interpolators the animations share.
 */
public final class AnimationConstants {

    /** The standard ease curve: slow start, quick middle, slow end. */
    public static final Interpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    private AnimationConstants() {
    }
}
