/*
 * Draws a media-style progress indicator inside a parent view: an icon that can cross-fade from a
 * previous one, plus either a rotating arc or a horizontal bar, and in masked modes a dimmed
 * rounded overlay with a growing circular hole. The caller sets the bound rectangles, drives state
 * through setDrawable, setProgress and showSpinner, and calls draw2 from the parent's drawing
 * pass. Animation is frame-driven. draw2 calls updateProgressAnimation, which measures the
 * milliseconds since lastTimestamp. It then advances the rotation, the eased progress, the icon
 * fade and the cutout, and asks the parent to redraw the affected areas. Once progress reaches 1
 * the previous icon fades out and is dropped.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.DrawableUtils;

public class RadialProgress {
	/**
	 * The icon shown now. previousDrawable is the one fading out after an animated setDrawable,
	 * and previousRound remembers whether an arc or bar was drawn with that old icon.
	 */
	private Drawable currentDrawable;
	private Drawable previousDrawable;
	private boolean previousRound;
	private boolean hideCurrent;
	private boolean roundEnabled;

	/**
	 * Time of the last animation step in milliseconds; setDrawable and copyStateFrom reset it so
	 * the next step does not count a long gap as elapsed time.
	 */
	private long lastTimestamp = 0;
	private float rotationAngle = 0;
	/**
	 * Vertical shift in pixels for the download arrow, cycling between minus and plus 12 dp while
	 * progress runs.
	 */
	private float startOffset = 0;
	/**
	 * Progress eases from startProgress to targetProgress over 300 ms; progressAnimTime counts the
	 * elapsed part and currentProgress holds the drawn value in 0..1.
	 */
	private float targetProgress = 0.0f;
	private float startProgress = 0.0f;
	private long progressAnimTime = 0;
	private float currentProgress = 0.0f;

	private Drawable downloadArrowDrawable;
	private Drawable downloadDashDrawable;

	private int size = AndroidUtilities.dp(25);

	private RectF progressBounds = new RectF();

	private RectF lineBounds = new RectF();
    private RectF iconBounds = new RectF();
    private RectF arrowBounds = new RectF();
	private RectF arcBounds = new RectF();

	/**
	 * 1 while a previous icon is fully shown, falling to 0 as it fades; the current icon is drawn
	 * with the complementary alpha.
	 */
	private float overlayAlpha = 1;

	private int tintColor = 0xffffffff;


	/**
	 * Modes chosen via setMode; inline and overlay shrink the icon and arc by per-mode offsets,
	 * and the two masked modes add the dimmed cutout overlay.
	 */
	public static int MODE_DEFAULT = 0;
	public static int MODE_INLINE = 1;
	public static int MODE_OVERLAY = 2;
	public static int MODE_MASKED = 3;
    public static int MODE_MASKED_ALT = 4;

	/**
	 * Animated icon used inside the spinner placeholder: two strokes grow from a shared corner as
	 * progress goes from 0 to 1.
	 */
	private class ArrowIconDrawable extends Drawable {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float progress;

		public ArrowIconDrawable() {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(AndroidUtilities.dp(1));
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(0xffffffff);
		}

		public void setAnimating(boolean value) {
			// Animated starts the strokes at zero length so advanceAnimation grows them; otherwise
			// they appear complete at once.
			progress = value ? 0 : 1;
		}

		public boolean advanceAnimation(long dt) {
			if (progress < 1) {
				// Reaches full length 700 ms after the start; returning true tells the caller to
				// request a redraw.
				progress += dt / 700.0f;
				if (progress > 1) {
					progress = 1;
				}
				return true;
			}
			return false;
		}

		@Override
		public void draw(Canvas canvas) {
			int offset = 0;
			if (mode == MODE_INLINE) {
				offset = inlineOffset;
			} else if (mode == MODE_OVERLAY) {
				offset = overlayOffset;
			}
			int cx = getBounds().centerX() - AndroidUtilities.dp(10);
			int cy = getBounds().centerY() - AndroidUtilities.dp(5);
			float progr = progress == 1 ? 1 : interpolator.getInterpolation(progress);
			// Both strokes start 7 dp right of and 13 dp below the shifted centre: this one runs
			// up and left by 6 dp times progress, the next up and right by 13 dp, forming a tick.
			canvas.drawLine(cx + AndroidUtilities.dp(7), cy + (int) AndroidUtilities.dpf(13), cx + (int) (AndroidUtilities.dp(7) - AndroidUtilities.dp(6) * (progr)), cy + (int) (AndroidUtilities.dpf(13) - AndroidUtilities.dp(6) * (progr)), paint);
			canvas.drawLine(cx + (int) AndroidUtilities.dpf(7), cy + (int) AndroidUtilities.dpf(13), cx + (int) (AndroidUtilities.dpf(7) + AndroidUtilities.dp(13) * (progr)), cy + (int) (AndroidUtilities.dpf(13) - AndroidUtilities.dp(13) * (progr)), paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSPARENT;
		}

		@Override
		public int getIntrinsicWidth() {
			return AndroidUtilities.dp(48);
		}

		@Override
		public int getIntrinsicHeight() {
			return AndroidUtilities.dp(48);
		}
	}

	/**
	 * Created lazily by showSpinner, together with placeholderDrawable, which Theme builds around
	 * it at a 48 dp size.
	 */
	private ArrowIconDrawable spinnerDrawable;
	private Drawable placeholderDrawable;

	private Paint linePaint = new Paint();

	private Paint fillPaint = new Paint();
	/**
	 * Extra shrink applied to each side of the arc rectangle, settable through setInset.
	 */
	private int inset = AndroidUtilities.dp(2);
	private boolean animateAlpha = true;
	/**
	 * 1 means icon plus circular arc; any other value means a horizontal line with a filled bar
	 * and progress icon.
	 */
	private int progressType = 1;
	private View parentView;
	private Rect invalidateRect;
	private int mode = MODE_DEFAULT;
	private float alphaScale = 1.0f;

	/**
	 * Shared by all instances and created by the first constructor call.
	 */
	private static DecelerateInterpolator interpolator;
	private Paint strokePaint;
	private Paint checkPaint;
	private Paint shadowPaint;

	/**
	 * While false, masked modes keep drawing the dimmed overlay even when no round state is
	 * active.
	 */
	private boolean downloaded = true;
	private RectF cutoutBounds = new RectF();
	private int inlineOffset = 0;
	private int overlayOffset = 0;
	/**
	 * Growth of the circular hole in masked modes, from 0 to 1; at 1 the radius equals the larger
	 * side of cutoutBounds.
	 */
	private float cutoutProgress = 0f;

	private boolean unusedFlag = false;
	private boolean unusedFlag2 = false;

	public RadialProgress(View parent) {
		if (interpolator == null) {
			interpolator = new DecelerateInterpolator();
		}
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(AndroidUtilities.dp(3));
		checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		checkPaint.setStyle(Paint.Style.STROKE);
		checkPaint.setStrokeCap(Paint.Cap.ROUND);
		checkPaint.setColor(0xffffffff);
		checkPaint.setStrokeWidth(AndroidUtilities.dp(1));

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.parseColor("#7D000000"));

		parentView = parent;
	}

	/**
	 * Advances each running animation by the milliseconds since the previous call. fromCurrentTime
	 * true is the path used while an arc or bar is shown, and it also spins the arc and eases
	 * progress; false only finishes the icon fade and cutout.
	 */
	private void updateProgressAnimation(boolean fromCurrentTime) {
		long newTime = System.currentTimeMillis();
		long dt = newTime - lastTimestamp;
		lastTimestamp = newTime;
		// The spinner tick advances only while its placeholder is on screen, either current or
		// fading out.
		if (placeholderDrawable != null && (currentDrawable == placeholderDrawable || previousDrawable == placeholderDrawable)) {
			if (spinnerDrawable.advanceAnimation(dt)) {
				invalidateBounds();
			}
		}
		if (fromCurrentTime) {
			if (currentProgress != 1) {
				// One full turn per 3000 ms, so a 16 ms frame adds 1.92 degrees.
				rotationAngle += 360.0f * dt / 3000;
				int duration = 10 * 50;
				// The arrow slides 12 dp per 500 ms and wraps back to minus 12 dp once it passes
				// plus 12 dp.
				float dt2 = AndroidUtilities.dp(12) * dt / (float) duration;
				if ((startOffset += dt2) > AndroidUtilities.dp(12)) {
					startOffset = -AndroidUtilities.dp(12);
				}

				float progressDiff = targetProgress - startProgress;
				// Only a rise is eased: setProgress sets startProgress to the drawn value, so a
				// zero difference means there is nothing to animate.
				if (progressDiff > 0) {
					progressAnimTime += dt;
					if (progressAnimTime >= 300) {
						currentProgress = targetProgress;
						startProgress = targetProgress;
						progressAnimTime = 0;
					} else {
						// Example: easing from 0.2 toward 0.6, 150 ms in, the decelerate curve 1 -
						// (1 - 0.5)^2 gives 0.75, so the drawn value is 0.2 + 0.4 * 0.75 = 0.5.
						currentProgress = startProgress + progressDiff * interpolator.getInterpolation(progressAnimTime / 300.0f);
					}
				}
				invalidateBounds();
			}
			// On completion the old icon fades over 200 ms while the cutout grows over 500 ms. The
			// old icon is dropped only when both have finished, so the cutout keeps growing after
			// the fade ends.
			if (currentProgress >= 1) {
				if (previousDrawable != null) {
					overlayAlpha -= dt / 200.0f;
					cutoutProgress += dt / 500.0f;
					if (overlayAlpha <= 0f)
						overlayAlpha = 0f;
					if (cutoutProgress >= 1f)
						cutoutProgress = 1f;
					if (overlayAlpha <= 0f && cutoutProgress >= 1f) {
						previousDrawable = null;
					}
					invalidateBounds();
				}
			}
		} else {
			// With no arc there is no arrow motion, so the slide resets and only the icon fade and
			// cutout continue.
			startOffset = 0;

			if (previousDrawable != null) {
				overlayAlpha -= dt / 200.0f;
				cutoutProgress += dt / 500.0f;
				if (overlayAlpha <= 0f)
					overlayAlpha = 0f;
				if (cutoutProgress >= 1f)
					cutoutProgress = 1f;
				if (overlayAlpha <= 0f && cutoutProgress >= 1f) {
					overlayAlpha = 0f;
					previousDrawable = null;
				}
				invalidateBounds();
			}
		}
	}

	/**
	 * Draws a full circle in the arc rectangle, shrunk by inset plus a per-mode offset, using a
	 * theme colour in overlay mode and white otherwise.
	 */
	private void drawCheckCircle(Canvas canvas) {
		int offset = 0;
		if (mode == MODE_INLINE) {
			offset = inlineOffset + AndroidUtilities.dp(5);
		} else if (mode == MODE_OVERLAY) {
			offset = overlayOffset + AndroidUtilities.dp(2);
		}
		if (mode == MODE_OVERLAY) {
            checkPaint.setColor(Theme.getColor("key_audioIconOut"));
		} else {
			checkPaint.setColor(0xffffffff);
		}
		arcBounds.set(progressBounds.left + inset + offset, progressBounds.top + inset + offset, progressBounds.right - inset - offset, progressBounds.bottom - inset - offset);
		canvas.drawArc(arcBounds, 0, 360, false, checkPaint);
	}

	/**
	 * Invalidates the progress, line and arrow rectangles, plus any rectangle from
	 * setInvalidateRect. Each is grown by a fixed 2 dp on the left and top and by 4 dp on the
	 * right and bottom; the inset field does not change this margin.
	 */
	private void invalidateBounds() {
		int inset = AndroidUtilities.dp(2);
		parentView.invalidate((int) progressBounds.left - inset, (int) progressBounds.top - inset, (int) progressBounds.right + inset * 2, (int) progressBounds.bottom + inset * 2);
		parentView.invalidate((int) lineBounds.left - inset, (int) lineBounds.top - inset, (int) lineBounds.right + inset * 2, (int) lineBounds.bottom + inset * 2);
		parentView.invalidate((int) arrowBounds.left - inset, (int) arrowBounds.top - inset, (int) arrowBounds.right + inset * 2, (int) arrowBounds.bottom + inset * 2);
		if (invalidateRect != null) {
			parentView.invalidate(invalidateRect);
		}
	}

	/**
	 * When set, the arc is stroked with this paint instead of strokePaint, and paintColor is not
	 * applied to it.
	 */
	private Paint overridePaint = null;

	public void setOverridePaint(Paint colorPaint) {
		this.overridePaint = colorPaint;
	}

	public void setProgress(float value, boolean animated) {
		// A value other than 1 that arrives while an old icon is still fading cuts the fade short
		// by dropping that icon at once.
		if (value != 1 && overlayAlpha != 0 && previousDrawable != null) {
			overlayAlpha = 0;
			previousDrawable = null;
		}
		if (!animated) {
			currentProgress = value;
			startProgress = value;
		} else {
			// Going backwards is never eased: the drawn value drops at once, and easing restarts
			// from there toward the new target.
			if (currentProgress > value) {
				currentProgress = value;
			}
			startProgress = currentProgress;
		}
		targetProgress = value;
		progressAnimTime = 0;
		// Resetting the cutout makes masked modes grow the hole again after this call.
		cutoutProgress = 0;

		invalidateBounds();
	}

	private int paintColor = 0xffffffff;

	public void setPaintColor(int value) {
		this.paintColor = value;
	}

	public void setProgressBounds(int x, int y, int x2, int y2) {
		progressBounds.set(x, y, x2, y2);
	}

	public void setProgressType(int type) {
		progressType = type;
	}

	public void setLineBounds(int x, int y, int x2, int y2) {
		lineBounds.set(x, y, x2, y2);
	}

	public void setFillColor(int value) {
		fillPaint.setColor(value);
	}

	public void setStrokeWidth(int width) {
		strokePaint.setStrokeWidth(width);
	}

	/**
	 * Swaps the icon with no cross-fade and no redraw request, returning whether it changed.
	 */
	public boolean updateDrawable(Drawable drawable) {
		if (currentDrawable != drawable) {
			currentDrawable = drawable;
			return true;
		}
		return false;
	}

	/**
	 * Copies progress, its animation state and rotation only. The drawables stay as they are.
	 */
	public void copyStateFrom(RadialProgress state) {
		targetProgress = state.targetProgress;
		currentProgress = state.currentProgress;
		startProgress = state.startProgress;
		progressAnimTime = state.progressAnimTime;
		rotationAngle = state.rotationAngle;
		// Restarting the clock keeps the first step after the copy from counting time that passed
		// before it.
		lastTimestamp = System.currentTimeMillis();

		invalidateBounds();
	}

	/**
	 * Main drawing pass, called on each frame of the parent. It draws the cutout overlay in masked
	 * modes, then the icons or the line background, then the arc or bar, and finally runs one
	 * animation step, which keeps requesting redraws while anything moves.
	 */
	public void draw2(Canvas canvas) {
		// Inline shrinks the icon by 22 dp per side and overlay by 10 dp. arrowOffset is what the
		// arc uses: 15 dp inline and 12 dp overlay.
		int offset = 0;
		if (mode == MODE_INLINE) {
			offset = inlineOffset + AndroidUtilities.dp(12);
		} else if (mode == MODE_OVERLAY) {
			offset = overlayOffset;
		}
        int arrowOffset = 0;
        if (mode == MODE_INLINE) {
            arrowOffset = inlineOffset + AndroidUtilities.dp(5);
        } else if (mode == MODE_OVERLAY) {
            arrowOffset = overlayOffset + AndroidUtilities.dp(2);
        }
		if (roundEnabled || previousRound || !downloaded) {

			if ((mode == MODE_MASKED || mode == MODE_MASKED_ALT)) {

				// An offscreen layer lets the DST_OUT circle erase part of the dimmed rectangle
				// without erasing what is already on the canvas beneath it.
				int layer = canvas.saveLayer(cutoutBounds.left, cutoutBounds.top, cutoutBounds.right, cutoutBounds.bottom, shadowPaint, Canvas.ALL_SAVE_FLAG);
				canvas.drawRoundRect(cutoutBounds, AndroidUtilities.dp(3), AndroidUtilities.dp(3), shadowPaint);

				// Cut a growing circular hole out of the dimmed overlay
				Paint cutOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				cutOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				float cX = progressBounds.left + (progressBounds.right - progressBounds.left) / 2f;
				float cY = progressBounds.top + (progressBounds.bottom - progressBounds.top) / 2f;
				// The hole is centred on progressBounds, and its radius is the larger side of
				// cutoutBounds times cutoutProgress; for a 200 by 100 area at 0.5 the radius is
				// 100.
				canvas.drawCircle(cX, cY, Math.max(cutoutBounds.bottom - cutoutBounds.top, cutoutBounds.right - cutoutBounds.left) * cutoutProgress, cutOutPaint);
				cutOutPaint.setXfermode(null);

				canvas.restoreToCount(layer);
				// The whole parent is redrawn on every frame while this overlay is shown, which
				// keeps the cutout animating.
				parentView.invalidate();
			}
		}
		if (progressType == 1) {
			if (previousDrawable != null) {
				if (animateAlpha) {
					previousDrawable.setAlpha((int) (overlayAlpha * 255 * alphaScale));
				} else {
					previousDrawable.setAlpha((int) (255 * alphaScale));
				}
				previousDrawable.setBounds((int) progressBounds.left + offset, (int) progressBounds.top + offset, (int) progressBounds.right - offset, (int) progressBounds.bottom - offset);
				previousDrawable.draw(canvas);
			}

			// During a cross-fade the two alphas add up to full: with overlayAlpha 0.25 and
			// alphaScale 1, the old icon gets 63 and the new one 191.
			if (!hideCurrent && currentDrawable != null) {
				if (previousDrawable != null) {
					currentDrawable.setAlpha((int) ((1f - overlayAlpha) * 255 * alphaScale));
				} else {
					currentDrawable.setAlpha((int) (255 * alphaScale));
				}
				currentDrawable.setBounds((int) progressBounds.left + offset, (int) progressBounds.top + offset, (int) progressBounds.right - offset, (int) progressBounds.bottom - offset);
				currentDrawable.draw(canvas);
			}
		} else {
			canvas.drawRect(lineBounds.left, lineBounds.top + AndroidUtilities.dp(0.5f), lineBounds.right, lineBounds.bottom - AndroidUtilities.dp(0.5f), linePaint);
		}

		if (roundEnabled || previousRound) {
			Paint color = overridePaint;
			if (color == null) {
				color = strokePaint;
				color.setColor(paintColor);
			}
			// A round state carried over from the previous icon fades out with it, and checkPaint
			// gets the opposite alpha so it appears as the rest fades.
			if (previousRound) {
				strokePaint.setAlpha((int) (overlayAlpha * 255f * alphaScale));
				fillPaint.setAlpha((int) (overlayAlpha * 255f * alphaScale));
				checkPaint.setAlpha(255 - (int) (overlayAlpha * 255f * alphaScale));
				if (downloadArrowDrawable != null) {
					downloadArrowDrawable.setAlpha((int) (overlayAlpha * 255f * alphaScale));
				}
				if (downloadDashDrawable != null) {
					downloadDashDrawable.setAlpha((int) (overlayAlpha * 255f * alphaScale));
				}
				// progressIconDrawable is a single static on Theme, so this alpha stays set on it
				// after the call.
				Theme.progressIconDrawable.setAlpha((int) (overlayAlpha * 255f * alphaScale));
			} else {
				strokePaint.setAlpha((int) (255f * alphaScale));
				fillPaint.setAlpha((int) (255f * alphaScale));
				checkPaint.setAlpha(255 - (int) (255f * alphaScale));
				if (downloadArrowDrawable != null) {
					downloadArrowDrawable.setAlpha((int) (255f * alphaScale));
				}
				if (downloadDashDrawable != null) {
					downloadDashDrawable.setAlpha((int) (255f * alphaScale));
				}
				Theme.progressIconDrawable.setAlpha((int) (255f * alphaScale));
			}
			if (progressType == 1) {
				arcBounds.set(progressBounds.left + inset + arrowOffset, progressBounds.top + inset + arrowOffset, progressBounds.right - inset - arrowOffset, progressBounds.bottom - inset - arrowOffset);
				// Stroke width is reset here on every draw, to 3 dp in the default mode and 1 dp
				// otherwise, so it replaces any value from setStrokeWidth.
				strokePaint.setStrokeWidth(AndroidUtilities.dp(mode == MODE_DEFAULT ? 3 : 1));
				// Starts at the top, turned by rotationAngle, and sweeps at least 4 degrees so
				// zero progress still shows a dot; 0.5 progress sweeps 180 degrees.
				canvas.drawArc(arcBounds, rotationAngle + -90, Math.max(4, 360 * currentProgress), false, color);
			} else {
				// The bar fills lineBounds from the left by currentProgress; a 120 px line at 0.25
				// fills 30 px.
				canvas.drawRect(lineBounds.left, lineBounds.top + 0.3f, lineBounds.left + (lineBounds.right - lineBounds.left) * currentProgress, lineBounds.bottom - 0.3f, fillPaint);
                Theme.progressIconDrawable.setBounds((int) iconBounds.left, (int) iconBounds.top, (int) iconBounds.right, (int) iconBounds.bottom);
                Theme.progressIconDrawable.draw(canvas);
            }

			updateProgressAnimation(true);
		} else {
			// In inline and overlay modes no animation step runs on this path; other modes still
			// advance the icon fade.
			if (mode == MODE_INLINE || mode == MODE_OVERLAY) {
				checkPaint.setAlpha(255);
			} else {
				updateProgressAnimation(false);
			}
		}
	}

	/**
	 * Reloads both drawables on each call and tints them by multiplying with tintColor. The dash
	 * stays fixed in arrowBounds while the arrow is shifted by startOffset. The arrow is clipped
	 * to arrowBounds so its slide stays inside, and that clip stays on the canvas after the method
	 * returns.
	 */
	public void drawDownloadIcon(Canvas canvas, Context mContext) {
		downloadArrowDrawable = DrawableUtils.getDrawable(mContext, org.welnovel.messenger.web.R.drawable.icon_chats_file_download_arrow);
		downloadDashDrawable =DrawableUtils.getDrawable(mContext, org.welnovel.messenger.web.R.drawable.icon_chats_file_download_dash);
		downloadDashDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		downloadArrowDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		downloadDashDrawable.setBounds((int)arrowBounds.left,(int)arrowBounds.top,(int)arrowBounds.right,(int)arrowBounds.bottom);
		downloadArrowDrawable.setBounds((int)arrowBounds.left,(int)arrowBounds.top+ (int)startOffset,(int)arrowBounds.right,(int)arrowBounds.bottom+ (int)startOffset);
		downloadDashDrawable.draw(canvas);
		canvas.clipRect(arrowBounds);
		downloadArrowDrawable.draw(canvas);
	}


	/**
	 * 0 when there is no icon at all, otherwise the fade level of the previous icon.
	 */
	public float getIconAlpha() {
		if (previousDrawable == null && currentDrawable == null) {
			return 0;
		} else {
			return overlayAlpha;
		}
	}

	public float getProgress() {
		return currentProgress;
	}

	public RectF getProgressBounds() {
		return progressBounds;
	}

	public void setInvalidateRect(Rect invalidateRect) {
		this.invalidateRect = invalidateRect;
	}

	public void setAnimateAlpha(boolean animateAlpha) {
		this.animateAlpha = animateAlpha;
	}

	/**
	 * An animated change to a different icon keeps the old one for the cross-fade and targets
	 * progress 1, and the fade starts once progress completes. A non-animated or same-icon call
	 * drops any fading icon.
	 */
	public void setDrawable(Drawable newDrawable, boolean round, boolean animated) {
		lastTimestamp = System.currentTimeMillis();
		if (animated && currentDrawable != newDrawable) {
			previousDrawable = currentDrawable;
			previousRound = roundEnabled;
			overlayAlpha = 1.0f;
			setProgress(1, animated);
		} else {
			previousDrawable = null;
			previousRound = false;
		}
		roundEnabled = round;
		currentDrawable = newDrawable;

		if (!animated) {
			// Without animation the whole parent is redrawn once; animated changes only invalidate
			// the tracked rectangles, since later frames follow.
			parentView.invalidate();
		} else {
			invalidateBounds();
		}
	}

	public void setIconBounds(int x, int y, int x2, int y2) {
		// Centres a size by size square, because the shift binds more loosely than the
		// subtraction; with size 25 px and x..x2 of 0..45, (45 - 25) >> 1 is 10, giving 10..35.
		int cX = x + (x2 - x - size >> 1);
		int cY = y + (y2 - y - size >> 1);
		iconBounds.set(cX, cY, cX + size, cY + size);
	}


	/**
	 * Shows the lazily built tick placeholder, recoloured from the theme on every call. It
	 * switches only when the placeholder is not already current, and animated also makes the tick
	 * draw itself in.
	 */
	public void showSpinner(boolean round, boolean animated) {
		if (spinnerDrawable == null) {
			spinnerDrawable = new ArrowIconDrawable();
			placeholderDrawable = Theme.createCircleDrawableWithIcon(AndroidUtilities.dp(48), spinnerDrawable, 0);
		}
		Theme.setCombinedDrawableColor(placeholderDrawable, Theme.getColor("chat_mediaLoaderPhoto"), false);
		Theme.setCombinedDrawableColor(placeholderDrawable, Theme.getColor("chat_mediaLoaderPhotoIcon"), true);
		if (currentDrawable != placeholderDrawable) {
			setDrawable(placeholderDrawable, round, animated);
			spinnerDrawable.setAnimating(animated);
		}
	}

	public void setLineColor(int color) {
		linePaint.setAntiAlias(true);
		linePaint.setColor(color);
	}

	public void setInset(int value) {
		inset = value;
	}

	public void setTintColor(int value) {
		tintColor = value;
	}

	public void setArrowBounds(int x, int y, int x2, int y2) {
		arrowBounds.set(x, y, x2, y2);
	}

	/**
	 * Marking the item not downloaded resets the hole so it grows again from zero.
	 */
	public void setDownloaded(boolean value) {
		if (value == false) {
			cutoutProgress = 0;
		}
		downloaded = value;
	}

	public void setHideCurrent(boolean value) {
		hideCurrent = value;
	}

	public void setCutoutBounds(float x, float y, float x2, float y2) {
		cutoutBounds.set(x, y, x2, y2);
	}

	/**
	 * Only overlay and inline set offsets; other modes leave them as they were, and the offsets
	 * are read only while the mode is inline or overlay.
	 */
	public void setMode(int value) {
		mode = value;
		if (mode == MODE_OVERLAY) {
			overlayOffset = AndroidUtilities.dp(10);
			inlineOffset = 0;
		} else if (mode == MODE_INLINE) {
			overlayOffset = 0;
			inlineOffset = AndroidUtilities.dp(10);
		}
	}

	public void setAlphaScale(float value) {
		alphaScale = value;
	}
}
