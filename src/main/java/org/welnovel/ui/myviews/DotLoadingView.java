/*
 * Draws a row of dots and moves a highlight along it every 300 ms: one dot is fully opaque and the
 * rest are half transparent. The first onDraw starts a task that reschedules itself; each run
 * invalidates the view and advances the highlighted index. onDraw paints the row from that index,
 * and onMeasure sizes the view to fit the row plus padding.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

public class DotLoadingView extends View {
    private int dotColor = 0xFF888888;

    private int radius;
    private int spacing;
    private int count;
    /**
     * Index of the highlighted dot. It is -1 until the first draw and then cycles through
     * 0..count, where the value count highlights no dot.
     */
    private int index;

    private Paint paint;
    private Runnable advanceTask;

    public DotLoadingView(Context context) {
        super(context);
        radius = AndroidUtilities.dp(5);
        count = 3;
        spacing = radius;
        index = -1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dotColor);

        advanceTask = new Runnable() {
            @Override
            public void run() {
                invalidate();
                // Wraps modulo count + 1: with 3 dots the sequence is 1, 2, 3, 0, 1, so one tick
                // in four shows every dot dimmed.
                index = ++index % (count + 1);
                postDelayed(advanceTask, 300);
            }
        };
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        paint.setColor(dotColor);
    }

    /**
     * These setters only store values, and the change shows at the next measure and draw. A new
     * count takes effect on the next tick, when the index is next reduced modulo count + 1.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setSpacing(int margin) {
        this.spacing = margin;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw paints nothing and only starts the cycle, which has moved the index to 1
        // before the next frame.
        if (index == -1) {
            index = 0;
            advanceTask.run();
        } else {
            for (int i = 0; i < count; i++) {
                // Centers step by one diameter plus the spacing: with the default 5 dp radius and
                // spacing they sit at 5, 20 and 35 dp from the left padding.
                int x = radius + (i * radius * 2 + spacing * i) + getPaddingLeft();
                int y = radius + getPaddingTop();
                if (i == index)
                    paint.setAlpha(255);
                else
                    paint.setAlpha(125);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. With the defaults (radius 5 dp, spacing 5 dp, 3
        // dots) the width is 30 + 10 = 40 dp, plus padding.
        int needWidth = radius * count * 2 + spacing * (count - 1) + getPaddingLeft() + getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(needWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(radius * 2 + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

}
