/*
 * Draws a 4dp-radius dot whose alpha swings between 55 and 255 while running. progress sweeps
 * between 0 and 1 in about 400ms each way. draw advances it and invalidates only while running, so
 * the loop continues frame to frame, and stopAnimation freezes the dot at its current alpha.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

public class PulsingDotDrawable extends BaseAnimatedDrawable {
    private boolean highlighted = false;
    private long lastFrameTime = 0;
    private boolean running = false;
    private float progress;
    private int direction = 1;

    private void advance() {
        long now = System.currentTimeMillis();
        final long dt = now - lastFrameTime;
        lastFrameTime = now;
        // Each step is capped at 50ms, so a stall moves progress by at most 0.125.
        float delta = dt > 50 ? 50 : dt;

        progress += direction * delta / 400.0f;
        // At each end the direction flips and progress is clamped: 0.95 + 50/400 = 1.075 becomes
        // 1.0 with direction -1.
        if (direction > 0 && progress >= 1.0f) {
            direction = -1;
            progress = 1.0f;
        } else if (direction < 0 && progress <= 0.0f) {
            direction = 1;
            progress = 0.0f;
        }
        invalidateSelf();
    }

    @Override
    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    @Override
    public void startAnimation() {
        // Resetting the clock keeps time spent stopped from counting as the first step.
        lastFrameTime = System.currentTimeMillis();
        running = true;
        invalidateSelf();
    }

    @Override
    public void stopAnimation() {
        running = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // This changes the shared Theme.dotPaint. Progress 0 gives alpha 55 and progress 1 gives
        // 255.
        Theme.dotPaint.setAlpha((int)(progress * 200) + 55);
        // Highlighting raises the dot's center by 1dp.
        canvas.drawCircle(AndroidUtilities.dp(6), AndroidUtilities.dp(highlighted ? 8 : 9), AndroidUtilities.dp(4), Theme.dotPaint);
        if (running) {
            advance();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(12);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(10);
    }
}
