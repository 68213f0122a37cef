/*
 * Draws two drawables, a background and a check mark, on top of each other, centred on the same
 * bounds. In full-size mode each is stretched to the bounds; otherwise each keeps its intrinsic
 * size around the centre.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The verified badge: its background shape with the check mark over it, centred on each other.
 * At full size both fill the bounds; otherwise each keeps its own size.
 */
public class VerifiedDrawable extends Drawable {

    private final Drawable background;
    private final Drawable check;
    /**
     * Chooses between stretching both layers to the bounds and drawing them at their intrinsic
     * sizes.
     */
    private boolean fullSize;

    public VerifiedDrawable(Drawable background, Drawable check) {
        this.background = background;
        this.check = check;
    }

    public void setFullSize(boolean value) {
        fullSize = value;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        drawCentred(canvas, background, bounds);
        drawCentred(canvas, check, bounds);
    }

    /**
     * A null layer is skipped.
     */
    private void drawCentred(Canvas canvas, Drawable drawable, Rect bounds) {
        if (drawable == null) {
            return;
        }
        if (fullSize) {
            drawable.setBounds(bounds);
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Right and bottom are left + w and top + h, so odd sizes keep their exact size. For a
            // centre of 20 and w = 15 the layer runs from 13 to 28.
            drawable.setBounds(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() - w / 2 + w, bounds.centerY() - h / 2 + h);
        }
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size comes from the background, or from the check mark when there is no
        // background.
        return background != null ? background.getIntrinsicWidth() : check.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : check.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        check.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the check mark is filtered; the background keeps its own colours.
        check.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the layers may have transparent areas.
        return PixelFormat.TRANSLUCENT;
    }
}
