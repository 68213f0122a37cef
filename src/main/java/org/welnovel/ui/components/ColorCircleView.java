/*
 * Paints a filled, anti-aliased circle in one color, centered in the view and sized to its shorter
 * side, underneath whatever child views the frame holds.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class ColorCircleView extends FrameLayout {
    /**
     * Circle color as an ARGB int. The constructors that take no color leave it at 0, which draws
     * fully transparent.
     */
    int color = 0;

    public ColorCircleView(@NonNull Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // The radius is half of the smaller side, so the circle always fits: a 100 by 60 view
        // gives a radius of 30.
        int radius = measuredHeight / 2 > measuredWidth / 2 ? measuredWidth / 2 : measuredHeight / 2;
        Paint mStraightPaint = new Paint();
        mStraightPaint.setAntiAlias(true);
        mStraightPaint.setColor(color);
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, mStraightPaint);
        // Called after the circle so that children are drawn on top of it.
        super.dispatchDraw(canvas);
    }

    public ColorCircleView(@NonNull Context context) {
        super(context);
    }

    public ColorCircleView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircleView(@NonNull Context context, AttributeSet attrs, @androidx.annotation.AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
