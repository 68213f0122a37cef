/*
 * Draws a circular progress ring: a full white circle as the track, then an arc in the accent
 * colour that starts at the top and sweeps clockwise in proportion to progress. onMeasure fits a
 * square arc box centred in the view and inset by half the stroke, and setProgress turns progress
 * into degrees and asks for a redraw.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

public class CircleProgressView extends View {
	private int strokeWidth = AndroidUtilities.dp(1.5f);
	private float progress;
	private int color = 0xFF007EE5;
	private final Paint paint = new Paint();
	private RectF arcBounds;
	private float sweepAngle;

	public CircleProgressView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
	}

	public void setBorderWidth(int borderWidth) {
		strokeWidth = borderWidth;
		paint.setStrokeWidth(strokeWidth);
	}

	public void setProgress(float value) {
		progress = value;
		// Progress is a fraction of a full turn with no clamping: 0.25 gives 90 degrees and 1
		// gives 360.
		sweepAngle = 360f * progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(0xFFFFFFFF);
		// onDraw depends on arcBounds, which exists only after onMeasure has run.
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		paint.setColor(color);
		// Android measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
		canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Subtracting the stroke keeps the whole stroke inside the view: a 100x60 view with a 3px
		// stroke gives a radius of (60 - 3) / 2 = 28.5.
		float rad = (Math.min(getMeasuredWidth(), getMeasuredHeight()) - strokeWidth) / 2f;
		arcBounds = new RectF(getMeasuredWidth() / 2f - rad, getMeasuredHeight() / 2f - rad, getMeasuredWidth() / 2f + rad, getMeasuredHeight() / 2f + rad);
	}
}
