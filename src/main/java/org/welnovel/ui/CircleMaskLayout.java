/*
 * Draws its child views and then paints the mask paint of the owning CircleCropPreview over an
 * inverted circle path, so only the inscribed circle stays uncovered. The path is rebuilt on every
 * size change, and vertical moves redraw the owner's overlay view.
 */
package org.welnovel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

class CircleMaskLayout extends FrameLayout {
    final CircleCropPreview outer;

    CircleMaskLayout(final CircleCropPreview outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawPath(outer.circlePath, outer.maskPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outer.circlePath.reset();
        // The circle is centred with radius half the width, using integer division: w=301 gives
        // centre x 150 and radius 150.
        outer.circlePath.addCircle(w / 2, h / 2, w / 2, Path.Direction.CW);
        // Inverting the fill makes the path cover everything outside the circle.
        outer.circlePath.toggleInverseFillType();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        outer.overlayView.invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
