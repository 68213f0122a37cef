/*
 * Draws a fixed-size badge whose content can be swapped with a 200 ms cross-fade. set() keeps the
 * old drawable as previous and stamps the change time. draw() turns that time into a fade fraction
 * and keeps asking for redraws until the fade ends, then drops the old drawable. attach() and
 * detach() decide whether those requests also reach the host view.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/** Drawables that change their content with a cross-fade. */
public class AnimatedDrawables {

    /**
     * A square badge of a fixed size beside a name (verified mark, status): set() swaps its
     * content, fading the old one out and the new one in, and redraws the view it is attached to.
     */
    public static class BadgeDrawable extends Drawable {
        /**
         * Length of the cross-fade. 100 ms after a change, the old content draws at alpha 127 and
         * the new one at 127.
         */
        private static final long FADE_MS = 200;

        private final View view;
        private final int size;
        private Drawable current;
        private Drawable previous;
        private long changeTime;
        private boolean attached;
        private Integer color;

        public BadgeDrawable(View view, float size) {
            this.view = view;
            this.size = (int) size;
        }

        public void attach() {
            attached = true;
        }

        public void detach() {
            attached = false;
        }

        public void set(Drawable drawable, boolean animated) {
            if (drawable == current) {
                return;
            }
            // Without animation no old content is kept, so draw() shows the new one at full alpha
            // at once.
            previous = animated ? current : null;
            current = drawable;
            changeTime = SystemClock.elapsedRealtime();
            // Only the incoming content is tinted here; the outgoing one keeps whatever filter it
            // already had.
            applyColor(current);
            invalidate();
        }

        /** Tints the content; null keeps its own colours. */
        public void setColor(Integer color) {
            this.color = color;
            applyColor(current);
        }

        private void applyColor(Drawable drawable) {
            if (drawable != null) {
                // SRC_IN paints every non-transparent pixel in the tint colour; null removes the
                // filter.
                drawable.setColorFilter(color == null ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }

        private void invalidate() {
            invalidateSelf();
            // A detached badge no longer tells its host view to redraw.
            if (attached && view != null) {
                view.invalidate();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            float t = Math.min(1f, (SystemClock.elapsedRealtime() - changeTime) / (float) FADE_MS);
            if (previous != null && t < 1f) {
                previous.setBounds(getBounds());
                previous.setAlpha((int) (255 * (1f - t)));
                previous.draw(canvas);
            }
            if (current != null) {
                current.setBounds(getBounds());
                current.setAlpha(previous != null ? (int) (255 * t) : 255);
                current.draw(canvas);
            }
            if (previous != null) {
                if (t < 1f) {
                    // Keeps requesting frames until the fade ends; the first frame at or after 200
                    // ms clears previous, which ends the requests.
                    invalidate();
                } else {
                    previous = null;
                }
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        /**
         * Outside alpha and filters are ignored: the fade sets each content's alpha itself, and
         * setColor does the tinting.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
