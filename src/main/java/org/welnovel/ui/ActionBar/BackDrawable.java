/*
 * Draws a 24dp back-arrow icon whose lines rotate toward a turned form, a cross when isArrow is
 * false, as a progress value goes from 0 to 1. A second animation driven by setState shifts the
 * shaft end and the upper arrow-head line while the icon moves between defaultState and another
 * state. setRotation and setState only set targets and timestamps; draw advances both animations
 * from elapsed time on each frame and calls invalidateSelf until they finish. Colors left at 0
 * fall back to theme colors at draw time.
 */
package org.welnovel.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import org.welnovel.messenger.AndroidUtilities;

public class BackDrawable extends Drawable {

	/**
	 * Strokes every visible line; draw sets its color and then re-applies alpha on each frame.
	 */
	private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Shown progress, 0 for the arrow and 1 for the fully turned form; parentRotation is the value
	 * it animates toward.
	 */
	private float rotation;
	private float parentRotation;
	/**
	 * Set when a rotation starts from exactly 1, so the turn back runs the opposite way around.
	 */
	private boolean reverseAngle;
	// elapsed time of the rotation animation in ms
	private int arrowRotation;
	private boolean isArrow = true;
	private long lastFrameTime;
	/**
	 * A value of 0 means unset, and draw then reads the theme color instead, so a fully
	 * transparent black cannot be chosen here.
	 */
	private int backColor;
	private int iconColor;
	private boolean roundCap;
	private boolean miniIcon;

	private DecelerateInterpolator interpolator = new DecelerateInterpolator();
	private int alpha = 255;
    /**
     * Shared by all instances and read in the constructor and in draw to tell the default state
     * from any other.
     */
    public static int defaultState = 0;
    private int previousState;
    private int currentState;
    /**
     * Goes from 0 to 1 over 200ms after setState(state, true); 1 means the state change is fully
     * shown.
     */
    private float stateProgress;

    public BackDrawable() {
        this(defaultState);
    }

    /** close: the icon starts turned into the close cross (rotation 1). */
    public BackDrawable(boolean close) {
        // Passing true starts the icon fully turned, with no animation, because rotation and its
        // target are both 1.
        this(BackDrawable.defaultState);
        rotation = parentRotation = close ? 1 : 0;
    }

    public BackDrawable(int defaultState) {
		super();
		arrowPaint.setStrokeWidth(AndroidUtilities.dp(2));
		outlinePaint.setStrokeWidth(AndroidUtilities.density * 1.66f);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setStyle(Paint.Style.STROKE);
        // Sets previousState to default and stateProgress to 1, so a new drawable shows its
        // initial state with no transition running.
        previousState = BackDrawable.defaultState;
        currentState = defaultState;
        stateProgress = 1.0f;
	}

    public float getProgress() {
        return rotation;
    }

    public void setBackColor(int color) {
        backColor = color;
    }

    public void setIconColor(int color) {
        iconColor = color;
    }

    public void setMiniIcon(boolean value) {
        miniIcon = value;
    }

    @Override
	public void draw(Canvas canvas) {
		long newTime = SystemClock.elapsedRealtime();
		long dt = (newTime - lastFrameTime);
		if (rotation != parentRotation) {
			// A lastFrameTime of 0 means no start time is known yet, so this frame only records
			// the time without advancing the rotation.
			if (lastFrameTime != 0) {
				arrowRotation += dt;
				// Each rotation animation lasts 200ms; once elapsed time reaches it, the target
				// value is used exactly to avoid stopping at an interpolated value.
				if (arrowRotation >= 200) {
					rotation = parentRotation;
				} else {
					// For example, going from 0 to a target of 1 with 100ms elapsed gives the
					// decelerate curve at 0.5, which is 0.75. Going back down uses 1 minus the
					// curve, so the value falls from 1.
					if (rotation < parentRotation)
						rotation = interpolator.getInterpolation(arrowRotation / 200.0f) * parentRotation;
					else
						rotation = 1.0f - interpolator.getInterpolation(arrowRotation / 200.0f);
				}
			}
			// Asks for another frame for as long as the rotation has not reached its target.
			invalidateSelf();
		}
        if (stateProgress < 1.0f) {
            // Advances by elapsed time over 200ms, so a 16ms frame adds 0.08, and the value is
            // clamped at 1.
            stateProgress += dt / 200.0f;
            if (stateProgress > 1.0f) {
                stateProgress = 1.0f;
            }
            invalidateSelf();
        }
		// Must be stored after both animations have used dt, so the next frame measures only the
		// time since this one.
		lastFrameTime = newTime;

		canvas.save();
        // Moves the origin to 12dp minus 9dp, which is 3dp. The 18dp lines then span 3dp to 21dp,
        // and the rotation pivot at 9dp lands on the icon center at 12dp.
        canvas.translate(getIntrinsicWidth() / 2 - AndroidUtilities.dp(9), getIntrinsicHeight() / 2);
		float dx;
		float dy;
        int iconColor = this.iconColor;
        if (iconColor == 0) {
            iconColor = Theme.getColor("actionBarDefaultIcon");
        }
        int backColor = this.backColor;
        if (backColor == 0) {
            backColor = Theme.getColor("actionBarDefault");
        }

		float arrowMove = 0.0f;
		float plusMove = 0.0f;
		float gap = 0.0f;
        // Entering the default state, the offsets shrink from 9dp and 7dp to 0 as stateProgress
        // rises. Leaving it, they grow, and are scaled by 1 minus rotation, so a fully turned icon
        // has no offset.
        if (currentState == BackDrawable.defaultState) {
            if (previousState == BackDrawable.defaultState) {
                arrowMove = 0;
                plusMove = 0;
            } else {
                arrowMove = AndroidUtilities.dp(9) * (1.0f - stateProgress);
                plusMove = AndroidUtilities.dp(7) * (1.0f - stateProgress);
            }
        } else {
            if (previousState == BackDrawable.defaultState) {
                arrowMove = AndroidUtilities.dp(9) * stateProgress * (1.0f - rotation);
                plusMove = AndroidUtilities.dp(7) * stateProgress * (1.0f - rotation);
            } else {
                arrowMove = AndroidUtilities.dp(9) * (1.0f - rotation);
                plusMove = AndroidUtilities.dp(7) * (1.0f - rotation);
            }
        }

		// after each branch: plusMove/gap hold the start point of the arrow head lines, dx/dy their end point
		if (isArrow) {
			// At rotation 1, 180 and -180 degrees give the same picture, so reverseAngle only
			// changes the direction of the turn.
			canvas.rotate((reverseAngle ? -180 : 180) * rotation, AndroidUtilities.dp(9), 0);
            arrowPaint.setColor(iconColor);
			// setColor also replaces the paint's alpha with the color's alpha, so the drawable
			// alpha must be applied again after it.
			arrowPaint.setAlpha(alpha);
			if (roundCap) {
				// Round caps stick out by half the stroke width, so the shaft start is pulled in
				// by that amount. The shift blends toward 0.5dp as rotation reaches 1.
				gap = arrowPaint.getStrokeWidth() / 2f * (1f - rotation) + AndroidUtilities.dp(0.5f) * rotation;
			}
			canvas.drawLine(gap, 0, AndroidUtilities.dp(18) - AndroidUtilities.dp(3) * rotation - plusMove - (roundCap
                    ? arrowPaint.getStrokeWidth() / 2f * (1f - rotation) : 0), 0, arrowPaint);
			dy = AndroidUtilities.dp(5) * (1.0f - Math.abs(rotation)) - Math.abs(rotation) * AndroidUtilities
					.dp(0.5f);
			dx = AndroidUtilities.dp(18) - AndroidUtilities.dp(2.5f) * Math.abs(rotation);

			gap = AndroidUtilities.dp(5) + AndroidUtilities.dp(2) * Math.abs(rotation);
			plusMove = AndroidUtilities.dp(7.5f) * Math.abs(rotation);
			if (roundCap) {
				plusMove += arrowPaint.getStrokeWidth() / 2f * (1f - rotation);
				dy += AndroidUtilities.dp(0.5f) * rotation;
				dx -= arrowPaint.getStrokeWidth() / 2f * (1f - rotation) + AndroidUtilities.dp(0.5f) * rotation;
				gap -= AndroidUtilities.dp(0.25f) * rotation;
				dy += AndroidUtilities.dp(0.25f) * rotation;
			}
		} else {
			// The angles 135 and -225 degrees end at the same place, so, as with the arrow,
			// reverseAngle only changes the turning direction.
			canvas.rotate((reverseAngle ? -225 : 135) * rotation, AndroidUtilities.dp(9), 0);
            if (miniIcon) {
                arrowPaint.setColor(iconColor);
                arrowPaint.setAlpha(alpha);
                // The mini icon uses a 16dp shaft at rest, which grows to 17dp when fully turned;
                // its head lines ignore arrowMove.
                gap = AndroidUtilities.dpf2(2) * (1.0f - Math.abs(rotation)) + AndroidUtilities.dp(1) * rotation;
                canvas.drawLine(gap, 0, AndroidUtilities.dpf2(16) * (1f - rotation) + rotation * AndroidUtilities.dp(17) - plusMove, 0, arrowPaint);
                dy = AndroidUtilities.dpf2(5) * (1f - Math.abs(rotation)) - Math.abs(rotation) * AndroidUtilities.dpf2(0.5f);
                dx = AndroidUtilities.dpf2(16) * (1f - Math.abs(rotation)) + Math.abs(rotation) * AndroidUtilities.dpf2(9);

                gap = AndroidUtilities.dpf2(5) + AndroidUtilities.dpf2(3) * Math.abs(rotation);
                plusMove = AndroidUtilities.dpf2(2) + AndroidUtilities.dpf2(7) * Math.abs(rotation);
            } else {
                int colorBack = Theme.getColor("actionBarActionModeDefault");
                int color = Theme.getColor("actionBarActionModeDefaultIcon");
                AndroidUtilities.blendColors(backColor, colorBack, rotation, 1.0f);
                color = AndroidUtilities.blendColors(iconColor, color, rotation, 1.0f);
                arrowPaint.setColor(color);
                arrowPaint.setAlpha(alpha);
                canvas.drawLine(AndroidUtilities.dp(1) * rotation, 0, AndroidUtilities.dp(18) - AndroidUtilities.dp(1) * rotation - plusMove, 0, arrowPaint);
                dy = AndroidUtilities.dp(5) * (1f - Math.abs(rotation)) - Math.abs(rotation) * AndroidUtilities.dp(0.5f);
                dx = AndroidUtilities.dp(18) - Math.abs(rotation) * AndroidUtilities.dp(9);

                gap = AndroidUtilities.dp(5) + AndroidUtilities.dp(3) * Math.abs(rotation);
                plusMove = AndroidUtilities.dp(9) * Math.abs(rotation);
            }
		}

        // Draws the two head lines mirrored across the shaft. Outside mini mode only the upper one
        // is shortened by arrowMove during a state change.
        if (miniIcon){
            canvas.drawLine(plusMove, -gap, dx, -dy, arrowPaint);
            canvas.drawLine(plusMove, gap, dx, dy, arrowPaint);
        } else {
            canvas.drawLine(plusMove, -gap, dx - arrowMove, -dy, arrowPaint);
            canvas.drawLine(plusMove, gap, dx, dy, arrowPaint);
        }
		canvas.restore();
	}

	public void setArrow(boolean value) {
		isArrow = value;
	}

	public void setRotation(float value, boolean animated) {
		// Clears the frame time so that a non-animated call never leaves a stale timestamp for
		// draw.
		lastFrameTime = 0;

		if (rotation == 1) {
			reverseAngle = true;
		} else if (rotation == 0) {
			reverseAngle = false;
		}
		lastFrameTime = 0;
		if (animated) {
			// Seeds the elapsed time so an animation that is already partway continues from its
			// current point. For example, rotation 0.5 heading up gives 100ms, leaving 100ms of
			// the 200ms.
			if (rotation < value) {
				arrowRotation = (int) (rotation * 200);
			} else {
				arrowRotation = (int) ((1.0f - rotation) * 200);
			}
			lastFrameTime = SystemClock.elapsedRealtime();
			parentRotation = value;
		} else {
			// Without animation, the value and its target match, so draw has nothing to advance.
			rotation = value;
			parentRotation = value;
		}
		invalidateSelf();
	}

	public void setRoundCap() {
		arrowPaint.setStrokeCap(Paint.Cap.ROUND);
		roundCap = true;
	}

	@Override
	public int getIntrinsicHeight() {
		return AndroidUtilities.dp(24);
	}

	@Override
	public int getIntrinsicWidth() {
		return AndroidUtilities.dp(24);
	}

	@Override
	public int getOpacity() {
		// -2 is PixelFormat.TRANSPARENT.
		return -2;
	}

    /**
     * Setting the same state again returns at once. With replace, the change animates from 0
     * starting now; without it, the change shows immediately.
     */
    public void setState(int state, boolean replace) {
        if (currentState == state) {
            return;
        }
        previousState = currentState;
        currentState = state;
        if (replace) {
            stateProgress = 0;
            lastFrameTime = SystemClock.elapsedRealtime();
        } else {
            stateProgress = 1.0f;
        }
        invalidateSelf();
    }

	@Override
	public void setAlpha(int alpha) {
		// Updates both paints and redraws only when the value actually changes.
		if (this.alpha != alpha) {
			this.alpha = alpha;
			arrowPaint.setAlpha(alpha);
			outlinePaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
