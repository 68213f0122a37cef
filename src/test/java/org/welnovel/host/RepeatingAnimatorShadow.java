package org.welnovel.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's endlessly repeating animators turn a few times: Robolectric plays one through a single
 * repeat only (its frames advance the clock by themselves, so an endless one would never let the
 * looper go idle), and a screen that waits for the second turn of a spinning view (the red
 * packet's open button) would wait for ever. Three turns, as a device shows while an answer comes.
 */
@Implements(ValueAnimator.class)
public class RepeatingAnimatorShadow extends ShadowValueAnimator {

    private static final int TURNS = 3;

    @RealObject
    private ValueAnimator realObject;

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        reflector(Real.class, realObject).setRepeatCount(count == ValueAnimator.INFINITE ? TURNS : count);
    }

    @ForType(ValueAnimator.class)
    interface Real {
        @Direct
        void setRepeatCount(int count);
    }
}
