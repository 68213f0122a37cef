package org.welnovel.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.web.R;

public class RecordWaveView extends View {
	private int centerX;
	private int centerY;
	private int width;
	private int xScale, scale;

	private double phase = 0;

	private int baseY;

	private float maxAmplitude;
	private float amplitude;
	private float speed;

	private int frequency;

	private boolean drawing = false;
	ValueAnimator animator = null;

	public RecordWaveView(Context context) {
		super(context);
		resetPhase();
	}

	public RecordWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetPhase();
	}

	// Reset to the start
	private void resetWave() {
		resetPhase();
	}

	/**
	 * A negative widthScale flips the wave vertically, and a larger magnitude makes it flatter.
	 */
	public void drawWave(Canvas canvas, int widthScale, int color) {
		Path path = new Path();

		// We draw the wave line by line
		// Start on the center line
		path.moveTo(0, baseY);

		Paint paint = new Paint();
		paint.reset();

		// We iterate across the width of the canvas, calculating the y for our wave
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		if (widthScale == 1) {
			paint.setStrokeWidth(2);
		}

		paint.setColor(getResources().getColor(color));

		// x runs over −1.99..2 in 0.01 steps, which is about 400 segments.
		for (float x = (float) (-2 + 0.01); x <= 2; x += 0.01) {
			// Scale the sine to our envelope (make it fit in our arc area)
			float y = waveY(x, widthScale);

			// envelope(±1.9) is still about 0.003 of the peak, so snapping here makes both ends
			// meet the baseline.
			if (Math.abs(x) >= 1.9f) {
				// We are near the edge, force y to baseline
				y = baseY;
			}

			// Finally, we map x and y from baseline scale (-2 to 2) to pixels
			// and add them as a line segment to our wave path
			path.lineTo(mapX(x), y);
		}

		// Our wave is ready, draw it on our canvas
		canvas.drawPath(path, paint);
	}

	// Envelope that tapers the wave toward both edges
	public double envelope(float x) {
		// The value is 1 at x=0, about 0.41 at x=±1 (0.8^4) and 0.0016 at x=±2.
		return Math.pow(4 / (Math.pow(x, 4) + 4), 4);
	}

	// Function to convert from our baseline x scale (-2 to 2)
	// to actual screen pixels
	public float mapX(float x) {
		// A width of 400 gives xScale 100 and centerX 200, so x=−2 maps to 0 and x=1 maps to 300.
		return centerX + xScale * x;
	}

	// Function to return the screen y-coordinate for a baseline x-coordinate
	public float waveY(float x, int widthScale) {
		float a = maxAmplitude * amplitude / widthScale;
		return (float) (baseY + envelope(x) * a * Math.sin(frequency * x - phase));
	}

	public void eraseBackground(Canvas canvas) {
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(backgroundPaint);
	}

	public void animateAmplitude(float to) {
		// Zero is raised to 0.1 so the waves never flatten into a straight line.
		if (to == 0) {
			to = 0.1f;
		}
		if (null != animator && animator.isRunning()) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(amplitude, to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// No invalidate is needed here because onDraw already schedules a redraw every 20
				// ms.
				amplitude = (float) animation.getAnimatedValue();
			}
		});
		animator.start();
	}

	public void resetPhase() {
		phase = 0.0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawing = true;
		// Advances 0.2π per frame, so a full cycle takes 10 frames.
		phase = (phase + speed * Math.PI) % (2 * Math.PI);
		// Draw each of our waves
		drawWave(canvas, -2, R.color.wave_color_5);
		drawWave(canvas, -6, R.color.wave_color_4);
		drawWave(canvas, 4, R.color.wave_color_3);
		drawWave(canvas, 2, R.color.wave_color_2);
		drawWave(canvas, 1, R.color.wave_color_1);

		// Self-sustaining redraw loop that runs about every 20 ms.
		postInvalidateDelayed(20);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		scale = 1;

		// Adjust our width based on the measured width and the scale
		width = getMeasuredWidth() * scale;
		// A height of 100 gives centerY 50 and maxAmplitude 46, which leaves a 4px margin.
		centerY = getMeasuredHeight() / 2;
		// Setup some initial values for our different variables
		// Our centerX is half the width
		centerX = width / 2;

		// xScale affects how much our sine oscillates across the screen
		xScale = width / 4;

		// The baseline for our wave is the centerline
		baseY = centerY;

		// Amplitude of our wave
		maxAmplitude = centerY - 4;
		// Every measure pass resets amplitude to its minimum.
		amplitude = 0.1f;
		// Increment to change wave phase each redraw
		speed = (float) 0.2;

		frequency = 6;
	}
}
