/*
 * Masks its children to a circle using the activity's shared aspectPath and aspectPaint:
 * onSizeChanged rebuilds the path from the new size, and dispatchDraw paints it over the children
 * after they are drawn. Vertical moves also redraw the activity's contentView, and showing the
 * layout moves it onto a hardware layer.
 */
package org.welnovel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

class CircleClipLayout extends FrameLayout {

    CircleClipLayout(final ChatActivity chatActivity, Context context) {
        super(context);
        this.chatActivity = chatActivity;
    }

    final ChatActivity chatActivity;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the inverse-filled path covers them outside the circle with
        // the aspectPaint.
        canvas.drawPath(this.chatActivity.aspectPath, this.chatActivity.aspectPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.chatActivity.aspectPath.reset();
        // The center is (w/2, h/2) and the radius is w/2, with integer division, so only the width
        // sets the size: w = 201, h = 300 gives center (100, 150) and radius 100.
        this.chatActivity.aspectPath.addCircle(w / 2, h / 2, w / 2, Path.Direction.CW);
        this.chatActivity.aspectPath.toggleInverseFillType();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        this.chatActivity.contentView.invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
