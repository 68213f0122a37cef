/*
 * Draws a small three-bar equalizer icon whose bar heights move while it is started. Each draw
 * paints three rectangles from the three progress values and then, if started, advances those
 * values by the elapsed time and invalidates the host view. Drawing and updating therefore drive
 * each other frame by frame until stop() clears the flag. start() seeds the clock and asks for the
 * first frame.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

public class EqualizerDrawable extends Drawable {

	private long lastUpdateTime = 0;
	private boolean started = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The starting phases differ so the three bars do not move in step.
	 */
	private float progress1 = 0.47f;
	private float progress2 = 0;
	private float progress3 = 0.32f;
	private View parentView;

	private int direction1 = 1;
	private int direction2 = 1;
	private int direction3 = 1;

	public EqualizerDrawable(View parent) {
		parentView = parent;
	}

	private void updateAnimation() {
		long newTime = System.currentTimeMillis();
		long dt = newTime - lastUpdateTime;
		lastUpdateTime = newTime;
		// Caps a step at 50 ms, so a long gap between frames moves a bar by at most 50/300 ≈ 0.17
		// instead of jumping.
		if (dt > 50) {
			dt = 50;
		}

		// Bar 1 crosses 0..1 in 300 ms and bounces at each end. With progress 0.98 and dt 50 it
		// would reach about 1.15, so it is clamped to 1 and turns down.
		progress1 += (dt / 300.0f) * direction1;
		if (progress1 > 1) {
			direction1 = -1;
			progress1 = 1;
		} else if (progress1 < 0) {
			direction1 = 1;
			progress1 = 0;
		}

		progress2 += (dt / 310.0f) * direction2;
		if (progress2 > 1) {
			direction2 = -1;
			progress2 = 1;
		} else if (progress2 < 0) {
			direction2 = 1;
			progress2 = 0;
		}

		progress3 += (dt / 320.0f) * direction3;
		if (progress3 > 1) {
			direction3 = -1;
			progress3 = 1;
		} else if (progress3 < 0) {
			direction3 = 1;
			progress3 = 0;
		}

		// Asks for the next frame. That draw calls back here, which keeps the animation going.
		parentView.invalidate();
	}

	public void start() {
		if (started) {
			return;
		}
		// Resetting the clock keeps the first dt from spanning the time spent stopped.
		lastUpdateTime = System.currentTimeMillis();
		started = true;
		parentView.invalidate();
	}

	public void stop() {
		if (!started) {
			return;
		}
		// Only clears the flag. The next draw paints once more and asks for no further frame.
		started = false;
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(Theme.getColor("chat_mediaTimeText"));
		int x = getBounds().left;
		int y = getBounds().top;
		for (int a = 0; a < 3; a++) {
			// A bar's bottom is fixed at 10 dp and its top moves from 2 dp to 9 dp, so it is 8 dp
			// tall at progress 0 and 1 dp tall at progress 1. Bars are 2 dp wide at x offsets 2, 5
			// and 8 dp.
			canvas.drawRect(AndroidUtilities.dp(2) + x, AndroidUtilities.dp(2 + progress1 * 7.0f) + y, AndroidUtilities.dp(4) + x, AndroidUtilities.dp(10) + y, paint);
			canvas.drawRect(AndroidUtilities.dp(5) + x, AndroidUtilities.dp(2 + progress2 * 7.0f) + y, AndroidUtilities.dp(7) + x, AndroidUtilities.dp(10) + y, paint);
			canvas.drawRect(AndroidUtilities.dp(8) + x, AndroidUtilities.dp(2 + progress3 * 7.0f) + y, AndroidUtilities.dp(10) + x, AndroidUtilities.dp(10) + y, paint);
		}

		if (started) {
			updateAnimation();
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public int getIntrinsicHeight() {
		// The 12 dp square leaves a margin around the 2–10 dp drawing area.
		return AndroidUtilities.dp(12);
	}

	@Override
	public int getIntrinsicWidth() {
		return AndroidUtilities.dp(12);
	}
}
