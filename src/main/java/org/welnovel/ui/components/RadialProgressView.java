/*
 * The drawn value is recomputed on every frame from three things: the target progress, the value
 * shown when the last change began, and that change's start time. onDraw keeps invalidating until
 * the linear 300 ms sweep reaches the target. It then clears the start time, so later frames read
 * the target directly.
 */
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
 * A ring showing how far a load or a playback went, 0 to 1, drawn in the middle of the view. An
 * animated change sweeps from the shown value to the new one.
 */
public class RadialProgressView extends View {

    private static final long SWEEP_TIME = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private float animateFrom;
    private long animateStart;

    public RadialProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setColor(Theme.getColor("progressCircle"));
    }

    public void setProgress(float value, boolean animated) {
        value = Math.max(0f, Math.min(1f, value));
        // Starting from the value currently shown, not the old target, lets a change that arrives
        // mid-sweep continue from where the ring is. For example, going from 0.2 to 0.6, the ring
        // shows 0.4 after 150 ms; a new call with 1 then sweeps from 0.4 to 1.
        animateFrom = animated ? shownProgress() : value;
        // A start time of 0 marks "no sweep running", and shownProgress then returns the target.
        animateStart = animated ? SystemClock.elapsedRealtime() : 0;
        progress = value;
        invalidate();
    }

    private float shownProgress() {
        if (animateStart == 0) {
            return progress;
        }
        float t = Math.min(1f, (SystemClock.elapsedRealtime() - animateStart) / (float) SWEEP_TIME);
        return animateFrom + (progress - animateFrom) * t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float shown = shownProgress();
        // 4dp is taken off the smaller side so the 2dp stroke, which is centred on the oval, stays
        // inside the view.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight()) - AndroidUtilities.dp(4);
        float left = (getMeasuredWidth() - size) / 2f;
        float top = (getMeasuredHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // The arc starts at -90 degrees, the top, and grows clockwise; a progress of 0.25 gives 90
        // degrees.
        canvas.drawArc(oval, -90, 360 * shown, false, paint);
        if (shown != progress) {
            invalidate();
        } else {
            animateStart = 0;
        }
    }
}
