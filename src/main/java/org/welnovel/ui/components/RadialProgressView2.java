package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * An endless spinning arc, drawn in the centre of the view. Style 1 is the small one of an action
 * bar item (colour key contextProgressOuter2); any other style is the large one of a page.
 */
public class RadialProgressView2 extends View {

    private static final long ROTATION_TIME = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int size;
    private float angle;
    private long lastUpdateTime;

    public RadialProgressView2(Context context, int style) {
        super(context);
        size = AndroidUtilities.dp(style == 1 ? 18 : 40);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtilities.dp(style == 1 ? 2 : 3));
        paint.setColor(Theme.getColor(style == 1 ? "contextProgressOuter2" : "progressCircle"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        if (lastUpdateTime != 0) {
            angle = (angle + 360f * (now - lastUpdateTime) / ROTATION_TIME) % 360f;
        }
        lastUpdateTime = now;
        float left = (getMeasuredWidth() - size) / 2f;
        float top = (getMeasuredHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
