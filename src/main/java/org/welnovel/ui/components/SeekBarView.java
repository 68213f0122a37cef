/*
 * Draws a horizontal seek bar: a 2 dp track with a round thumb placed by a progress value in 0..1.
 * A drag starts only when the touch lands on or near the thumb. Moves then reposition the thumb,
 * and lifting the finger reports the final fraction to the delegate. setReportChanges adds a
 * report on every move as well. The thumb travels over the width minus the thumb width, so
 * progress 0 and 1 put it flush with either edge.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

public class SeekBarView extends View {

	private SeekBarDelegate delegate;
	private Paint backPaint = new Paint();
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int thumbWidth = AndroidUtilities.dp(12);
	private int thumbHeight = AndroidUtilities.dp(12);
	/**
	 * The distance from the thumb's left edge to the finger at drag start. Keeping it stops the
	 * thumb from jumping under the finger.
	 */
	private int touchOffset = 0;
	private float progress = 0;
	private boolean dragging = false;

	public SeekBarView(Context context) {
		super(context);
		backPaint.setColor(0xff5c5c5c);
		progressPaint.setColor(0xffffffff);
	}

	private boolean reportChanges;

	/** The track and thumb colours. */
	public void setColors(int backColor, int progressColor) {
		backPaint.setColor(backColor);
		progressPaint.setColor(progressColor);
		invalidate();
	}

	/** The thumb's width and height in dp. */
	public void setSizes(int width, int height) {
		thumbWidth = AndroidUtilities.dp(width);
		thumbHeight = AndroidUtilities.dp(height);
		invalidate();
	}

	/** Whether the delegate also hears every move while dragging, not only the final position. */
	public void setReportChanges(boolean reportChanges) {
		this.reportChanges = reportChanges;
	}

	public float getProgress() {
		return progress;
	}

	public void setDelegate(SeekBarDelegate seekBarDelegate) {
		delegate = seekBarDelegate;
	}

	public void setProgress(float value) {
		progress = value;
		// Clamps the value, so 1.3 becomes 1. The delegate is not notified.
		if (progress < 0) {
			progress = 0;
		} else if (progress > 1) {
			progress = 1;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = (getMeasuredHeight() - thumbHeight) / 2;
		// At a width of 200 px, a thumb of 12 px and progress 0.5, the thumb's left edge sits at
		// 94 px.
		int thumbX = (int) ((getMeasuredWidth() - thumbWidth) * progress);
		// The track is inset by half a thumb at each end, so its ends lie under the thumb's centre
		// at progress 0 and 1.
		canvas.drawRect(thumbWidth / 2, getMeasuredHeight() / 2 - AndroidUtilities.dp(1), getMeasuredWidth() - thumbWidth / 2, getMeasuredHeight() / 2 + AndroidUtilities.dp(1),
				backPaint);
		// The circle's diameter is thumbWidth. thumbHeight only sets the vertical centre.
		canvas.drawCircle(thumbX + thumbWidth / 2, top + thumbHeight / 2, thumbWidth / 2, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev == null) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		float thumbX = (int) ((getMeasuredWidth() - thumbWidth) * progress);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Widens the hit area on each side by half of (height − thumbWidth). A 40 px tall view
			// with a 12 px thumb adds 14 px per side.
			int additionWidth = (getMeasuredHeight() - thumbWidth) / 2;
			if (thumbX - additionWidth <= x && x <= thumbX + thumbWidth + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
				dragging = true;
				touchOffset = (int) (x - thumbX);
				// Stops the parent from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragging) {
				// Follows the finger minus the grab offset and is clamped to 0..width −
				// thumbWidth.
				thumbX = (int) (x - touchOffset);
				if (thumbX < 0) {
					thumbX = 0;
				} else if (thumbX > getMeasuredWidth() - thumbWidth) {
					thumbX = getMeasuredWidth() - thumbWidth;
				}
				progress = thumbX / (float) (getMeasuredWidth() - thumbWidth);
				if (reportChanges && delegate != null) {
					delegate.onSeekChanged(progress);
				}
				invalidate();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			if (dragging) {
				// Cancel ends the drag without a report. Up reports thumbX, which is recomputed
				// from the progress the last move stored.
				if (ev.getAction() == MotionEvent.ACTION_UP && delegate != null) {
					delegate.onSeekChanged(thumbX / (float) (getMeasuredWidth() - thumbWidth));
				}
				dragging = false;
				invalidate();
				return true;
			}
		}
		return false;
	}

	public interface SeekBarDelegate {
		void onSeekChanged(float progress);
	}
}
