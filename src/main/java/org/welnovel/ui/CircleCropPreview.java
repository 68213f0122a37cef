package org.welnovel.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A round preview over a screen: its content shows through a circle (CircleMaskLayout paints
 * over everything outside it with maskPaint) placed in overlayView.
 */
class CircleCropPreview {

    final Path circlePath = new Path();
    final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final FrameLayout overlayView;
    final CircleMaskLayout circleView;

    CircleCropPreview(Context context, int backgroundColor) {
        maskPaint.setColor(backgroundColor);
        overlayView = new FrameLayout(context);
        circleView = new CircleMaskLayout(this, context);
        circleView.setWillNotDraw(false);
        overlayView.addView(circleView);
    }

    /** The view shown inside the circle. */
    void setContent(View content) {
        circleView.removeAllViews();
        circleView.addView(content);
    }
}
