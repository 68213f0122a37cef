/*
 * All timing is derived from timestamps. The first draw stamps startTime, and each draw computes
 * the pulse colour and the fade from elapsed time, invalidating itself while either is running.
 * disappear stamps disappearStart once; isDisappeared and timeToDisappear read the same stamp, so
 * owners can tell when to drop the drawable. reset and resetDisappear clear the stamps for reuse.
 * Explicit colours take precedence over theme keys, which are resolved on every draw through the
 * resources provider.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.core.graphics.ColorUtils;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A placeholder that pulses between two colours over a path (a link's outline) or over its rounded
 * bounds, and can fade out. Colours are given directly (color1, color2) or as theme keys.
 */
public class SelectionDrawable extends Drawable {

    private static final long PULSE_MS = 1000;
    private static final long DISAPPEAR_MS = 320;

    public Integer color1, color2;
    public String colorKey1, colorKey2;
    public Theme.ThemeResourcesProvider resourcesProvider;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Path path;
    private boolean useGradient;
    private float radius;
    private int alpha = 255;
    /**
     * -1 means "not started". Both stamps are elapsedRealtime milliseconds.
     */
    private long startTime = -1;
    private long disappearStart = -1;

    public SelectionDrawable() {
        this(null);
    }

    public SelectionDrawable(Theme.ThemeResourcesProvider resourcesProvider) {
        this.resourcesProvider = resourcesProvider;
    }

    public void setColors(int color1, int color2) {
        this.color1 = color1;
        this.color2 = color2;
    }

    /** The corner radius in dp. */
    public void setRadius(int dp) {
        setCornerRadiusDp(dp);
    }

    public void setCornerRadiusDp(float dp) {
        radius = AndroidUtilities.dp(dp);
        // The corner effect rounds the corners when a path is filled; the rounded rect uses the
        // radius directly.
        paint.setPathEffect(radius > 0 ? new CornerPathEffect(radius) : null);
    }

    /** Fills this outline instead of the bounds. */
    public void usePath(Path path) {
        this.path = path;
    }

    /** Pulses between the two colours (otherwise shows the first). */
    public void setUseGradient(boolean value) {
        useGradient = value;
    }

    /** Takes the bounds of the outline in use. */
    public void updateBounds() {
        if (path != null) {
            path.computeBounds(rect, false);
            // The float bounds are cast to int, so fractional edges are truncated toward zero.
            setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

    public void disappear() {
        // A repeated call keeps the first stamp, so the fade is not restarted.
        if (disappearStart < 0) {
            disappearStart = SystemClock.elapsedRealtime();
            invalidateSelf();
        }
    }

    public boolean isDisappearing() {
        return disappearStart >= 0;
    }

    public boolean isDisappeared() {
        return disappearStart >= 0 && SystemClock.elapsedRealtime() - disappearStart >= DISAPPEAR_MS;
    }

    /** Milliseconds until the fade-out ends (0 when not fading or done). */
    public long timeToDisappear() {
        return disappearStart < 0 ? 0 : Math.max(0, DISAPPEAR_MS - (SystemClock.elapsedRealtime() - disappearStart));
    }

    public void reset() {
        startTime = -1;
    }

    public void resetDisappear() {
        disappearStart = -1;
    }

    private int colorOf(Integer color, String key, int fallback) {
        if (color != null) {
            return color;
        }
        return key != null ? Theme.getColor(key, resourcesProvider) : fallback;
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        if (startTime < 0) {
            startTime = now;
        }
        // With nothing set, the first colour falls back to a fixed constant and the second falls
        // back to the first, so the pulse shows no visible change.
        int first = colorOf(color1, colorKey1, 0x20000000);
        int second = colorOf(color2, colorKey2, first);
        int color = first;
        if (useGradient) {
            // t runs from 0 to 2 every two seconds, and folding values above 1 back down gives a
            // triangle wave from the first colour to the second and back. For example, at 1500 ms
            // t is 1.5, which gives a blend weight of 0.5.
            float t = ((now - startTime) % (2 * PULSE_MS)) / (float) PULSE_MS;
            color = ColorUtils.blendARGB(first, second, t > 1 ? 2 - t : t);
        }
        float fade = disappearStart < 0 ? 1f : 1f - Math.min(1f, (now - disappearStart) / (float) DISAPPEAR_MS);
        paint.setColor(color);
        // The final alpha multiplies the colour's own alpha by setAlpha's fraction and by the
        // fade. For example, a colour alpha of 128 with setAlpha(255) at half fade gives 64.
        paint.setAlpha((int) (android.graphics.Color.alpha(color) * (alpha / 255f) * fade));
        if (path != null) {
            canvas.drawPath(path, paint);
        } else {
            rect.set(getBounds());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // Redraws continue while pulsing or while the fade is still above 0. After the fade ends,
        // a non-pulsing drawable stops requesting frames.
        if (useGradient || disappearStart >= 0 && fade > 0) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
