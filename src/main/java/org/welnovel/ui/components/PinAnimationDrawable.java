/*
 * Draws a pin icon flanked by left and right marks that grow and drift outward in a repeating
 * loop. Each draw places the center pin, paints both phases' mark pairs, then advances the phases
 * by elapsed time and invalidates itself, so the loop continues for as long as it is drawn. The
 * small flag selects the drawable set and every size.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.Stories.EasingUtils;

public class PinAnimationDrawable extends Drawable {

    private boolean small;

    private long lastFrameTime = 0;

    private Drawable centerPin;
    private Drawable leftPin;
    private Drawable rightPin;

    /**
     * The second phase starts half a cycle behind and is skipped in draw until it climbs from -0.5
     * to 0, which takes at least 650ms of counted frame time.
     */
    private float phases[] = {0, -0.5f};

    private void advancePhases() {
        final long now = System.currentTimeMillis();
        final long dt = now - lastFrameTime;
        lastFrameTime = now;
        // Each step is capped at 16ms, so a long pause (including the first frame, when
        // lastFrameTime is 0) advances a phase by only 16/1300, about 0.012.
        float delta = dt > 16 ? 16 : dt;
        for (int i = 0; i < 2; i++) {
            // A phase resets only on the frame after it reaches 1, so one frame is drawn at
            // exactly 1.
            if (phases[i] >= 1.0f) {
                phases[i] = 0.0f;
            }
            // One full cycle takes 1300ms of counted time, about 81 capped frames.
            phases[i] += delta / 1300.0f;
            if (phases[i] > 1.0f) {
                phases[i] = 1.0f;
            }
        }

        invalidateSelf();
    }

    public PinAnimationDrawable(Context context, boolean smallPin) {
        this.small = smallPin;
        if (small) {
            centerPin = context.getResources().getDrawable(R.drawable.smallanimationpin);
            leftPin =context.getResources().getDrawable(R.drawable.smallanimationpinleft);
            rightPin = context.getResources().getDrawable(R.drawable.smallanimationpinright);
        } else {
            centerPin =context.getResources().getDrawable(R.drawable.animationpin);
            leftPin =context.getResources().getDrawable(R.drawable.animationpinleft);
            rightPin = context.getResources().getDrawable(R.drawable.animationpinright);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int finalX = AndroidUtilities.dp(small ? 30 : 120);
        // The pin is centered using finalX rather than its own size. Large: top = 30dp below
        // bounds.top, since (180-120)/2 = 30, and left = bounds.left. Small: both offsets are
        // (40-30)/2 = 5dp.
        int top = getBounds().top + (getIntrinsicHeight() - finalX) / 2;
        int percentLeft = getBounds().left + (getIntrinsicWidth() - finalX) / 2;

        int right = percentLeft + centerPin.getIntrinsicWidth();

        centerPin.setBounds(percentLeft, top, right, top + centerPin.getIntrinsicHeight());
        centerPin.draw(canvas);

        for (int i = 0; i < 2; i++) {
            if (phases[i] < 0) {
                continue;
            }

            // Marks scale from half size at phase 0 to full size at phase 1. At phase 0.5 the
            // large mark has percent 0.75, a half-width of 3.75dp, a half-height of 13.5dp and a
            // drift of 7.5dp.
            float percent = 0.5f + phases[i] * 0.5f;
            float phaseW = AndroidUtilities.dp(small ? 2.5f * percent : 5 * percent);
            float phaseH = AndroidUtilities.dp(small ? 6.5f * percent : 18 * percent);
            float dx = AndroidUtilities.dp(small ? 6 * phases[i] : 15 * phases[i]);

            // Alpha rises linearly over the first half of a phase. The second half is shaped by
            // EasingUtils.interpolate.
            float alpha = phases[i] < 0.5f ? phases[i] / 0.5f : EasingUtils.interpolate(phases[i], 0.5f, 0.5f, 1.0f);

            // Large marks are raised 7dp above the pin's vertical center.
            int centerY = top + centerPin.getIntrinsicHeight()/2 - (small ? 0 : AndroidUtilities.dp(7));

            // The left mark starts 42dp (7dp when small) inside the pin's left edge and moves left
            // by dx. The right mark mirrors it from the right edge.
            int L = percentLeft + AndroidUtilities.dp(small ? 7 : 42) - (int) dx;
            leftPin.setAlpha((int) (alpha * 255));
            leftPin.setBounds((int) (L - phaseW), (int) (centerY - phaseH), (int) (L + phaseW), (int) (centerY + phaseH));
            leftPin.draw(canvas);

            int R = percentLeft + centerPin.getIntrinsicWidth() - AndroidUtilities.dp(small ? 7 : 42) + (int) dx;
            rightPin.setAlpha((int) (alpha * 255));
            rightPin.setBounds((int) (R - phaseW), (int) (centerY - phaseH), (int) (R + phaseW), (int) (centerY + phaseH));
            rightPin.draw(canvas);
        }

        advancePhases();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        centerPin.setColorFilter(colorFilter);
        leftPin.setColorFilter(colorFilter);
        rightPin.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(small ? 40 : 120);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(small ? 40 : 180);
    }
}
