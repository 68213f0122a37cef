/*
 * Draws an icon, 24dp by intrinsic size, that morphs among an X, a check mark and a spinning arc
 * for STATE_ARROW, all stroked with one shared paint inside a square the size of the bounds'
 * shorter side. setStateInternal records the previous and current state and restarts a shared
 * progress value. draw splits that value into one weight per state and blends the dot, bar,
 * chevron and arc geometry by those weights, invalidating itself while anything is moving.
 * Entering STATE_ARROW is delayed by 65 ms, and leaving it waits until the spinning arc reaches a
 * set angle.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.common.detector.MathUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.welnovel.messenger.AndroidUtilities;

public class MorphingCheckDrawable extends Drawable {
    /**
     * Side of the square drawing area, recomputed from the bounds at each draw. Every geometric
     * fraction and the 7.5% minimum stroke length scale with it.
     */
    private float size;
    private int alpha = 255;
    private Path path = new Path();

    private float centerX;
    private float centerY;
    private RectF arcBounds = new RectF();
    private boolean startInArc;
    private boolean wasAnimating;
    private Runnable pendingRunnable;

    private final float strokeFraction = 0.25F;

    /**
     * Wall-clock start of the arc spinner. It stays -1 until the arc is more than 80% shown after
     * entering STATE_ARROW.
     */
    private long animStartTime = -1;
    private float rotation = 0F;
    /**
     * Angle the arc must reach before an exit from STATE_ARROW proceeds: -45 when heading to
     * STATE_X, 0 otherwise.
     */
    private float sweepOffset = 0F;

    private AnimatedFloat progressAnimator = new AnimatedFloat(1f, this::invalidateSelf, 0, 350, AnimationConstants.easeInterpolator);

    private Paint arcPaint;

    private float[] angles = new float[2];

    private int currentState = 0;
    private int previousState;

    /**
     * True while leaving STATE_ARROW and waiting for the arc. draw keeps the progress target at 0
     * until this clears.
     */
    private boolean animating = false;

    public MorphingCheckDrawable() {
        super();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(AndroidUtilities.dp(1.333F));
    }

    /**
     * Normalizes all three angles into 0 to 360. When from is larger, the range wraps past zero,
     * so 350 to 10 contains 5 but not 180.
     */
    private boolean isAngleInRange(float angle, float angleFrom, float angleTo) {
        angle = angle % 360F;
        if (angle < 0F) {
            angle += 360F;
        }
        angleFrom = angleFrom % 360F;
        if (angleFrom < 0F) {
            angleFrom += 360F;
        }
        angleTo = angleTo % 360F;
        if (angleTo < 0F) {
            angleTo += 360F;
        }
        return angleFrom > angleTo ?
                angle >= angleFrom || angle <= angleTo :
                angle >= angleFrom && angle <= angleTo;
    }

    private float scaleToSize(float fraction) {
        return fraction * size;
    }

    private float scaledX(float fraction) {
        // Maps a 0-to-1 fraction across the square centered on the bounds. With size 48 and
        // centerX 30, 0.25 maps to 18 and 0.75 maps to 42.
        return (fraction - 0.5F) * size + centerX;
    }

    private float scaledY(float fraction) {
        return (fraction - 0.5F) * size + centerY;
    }

    private void drawDot(Canvas canvas, float cx, float cy, float radius) {
        if (radius < size * 0.075F) {
            // radius is too small, ignore it.
            return;
        }
        canvas.drawCircle(cx, cy, radius, arcPaint);
    }

    private void drawSegment(Canvas canvas, float x1, float y1, float x2, float y2) {
        // Segments no longer than 7.5% of size are skipped, so a collapsed stroke does not show as
        // a round-capped dot.
        if (MathUtils.distance(x1, y1, x2, y2) <= size * 0.075F) {
            return;
        }
        canvas.drawLine(x1, y1, x2, y2, arcPaint);
    }

    private void drawChevron(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3) {
        if (Math.max(MathUtils.distance(x1, y1, x2, y2), MathUtils.distance(x3, y3, x2, y2)) <= size * 0.075F) {
            return;
        }
        path.rewind();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        canvas.drawPath(path, arcPaint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        size = Math.min(bounds.width(), bounds.height());
        centerX = bounds.centerX();
        centerY = bounds.centerY();
        if (alpha < 255) {
            // Alpha is applied to one offscreen layer for the whole icon, and that layer is
            // restored at the end of draw.
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }

        // Holding the target at 0 while animating keeps an exit from STATE_ARROW paused until the
        // arc reaches sweepOffset.
        float progressAnimatorV = progressAnimator.set(animating ? 0F : 1F);

        float progressX;
        float progressCheck;
        float progressArc;
        // Each state's weight is 1 if both states are that state, the progress if entering it, one
        // minus the progress if leaving it, and 0 otherwise. Going from X to CHECK at progress 0.4
        // gives X 0.6, check 0.4 and arc 0.
        if (currentState == DrawState.STATE_X) {
            progressX = previousState == DrawState.STATE_X ?
                    1F :
                    progressAnimatorV;
        } else {
            progressX = previousState == DrawState.STATE_X ?
                    (1F - progressAnimatorV) :
                    0F;
        }
        if (currentState == DrawState.STATE_CHECK) {
            progressCheck = previousState == DrawState.STATE_CHECK ?
                    1F :
                    progressAnimatorV;
        } else {
            progressCheck = previousState == DrawState.STATE_CHECK ?
                    1F - progressAnimatorV :
                    0F;
        }
        if (currentState == DrawState.STATE_ARROW) {
            progressArc = previousState == DrawState.STATE_ARROW ?
                    1F :
                    progressAnimatorV;
        } else {
            progressArc = previousState == DrawState.STATE_ARROW ?
                    (1F - progressAnimatorV) :
                    0F;
        }

        // Draw X
        if (progressX > 0F) {
            float dotX = AndroidUtilities.lerp(scaledX(0.25F), scaledX(0.444F), progressX);
            float middleY = scaledY(0.5F);
            float dotY = (scaledY(0.444F) - middleY) * progressX + middleY;
            drawDot(canvas, dotX, dotY, size * 0.208F * progressX);
        }

        // horizontal bar shared by the X, the check and the arc states
        if (progressX > 0F || progressCheck > 0F) {
            canvas.save();
            // The bar tilts by up to 45 degrees as the X weight grows.
            canvas.rotate(progressX * 45F, centerX, centerY);
            float arcEndX = previousState == DrawState.STATE_ARROW ? scaledX(0.75F) : scaledX(0.2409F);
            // Each end is a weighted sum of its per-state positions. In the pure CHECK state the
            // bar runs from 0.7638 to 0.2409 of the size, and the arc weight pulls both ends
            // toward arcEndX.
            float startX = interpolate3(scaledX(0.914F), scaledX(0.7638F), arcEndX, progressX, progressCheck, progressArc);
            float endX = interpolate3(scaledX(0.658F), scaledX(0.2409F), arcEndX, progressX, progressCheck, progressArc);
            drawSegment(canvas, startX, scaledY(0.5F), endX, scaledY(0.5F));
            canvas.restore();
        }

        if (progressCheck > 0F) {
            // Coming from STATE_ARROW, the chevron's point slides from 0.75 toward 0.2409 as the
            // check appears.
            float pivotX = previousState == DrawState.STATE_ARROW ? AndroidUtilities.lerp(scaledX(0.75F), scaledX(0.2409F), progressCheck) : scaledX(0.2409F);
            canvas.save();
            canvas.rotate(progressX * 45F, centerX, centerY);
            // The arms open from the pivot to 0.2452 of the size rightward and a quarter up and
            // down, each scaled by the check weight.
            float armX = scaleToSize(0.2452F) * progressCheck + pivotX;
            float topY = AndroidUtilities.lerp(scaledY(0.5F), scaledY(0.25F), progressCheck);
            float middleY = scaledY(0.5F);
            float bottomY = (scaledY(0.75F) - middleY) * progressCheck + middleY;
            drawChevron(canvas, armX, topY, pivotX, middleY, armX, bottomY);
            canvas.restore();
        }

        if (progressArc > 0F) {
            // The spinner clock starts once the arc is more than 80% shown, and it keeps running
            // until the next entry into STATE_ARROW resets it.
            if (animStartTime < 0 && progressArc > 0.8f) {
                animStartTime = System.currentTimeMillis();
                wasAnimating = animating;
            }
            if (animStartTime > 0) {
                // Elapsed time wraps every 5400 ms, and angles receives the arc's start and end
                // for that moment.
                CircularProgressDrawable.getSegments((System.currentTimeMillis() - animStartTime) % 5400f, angles);
                float chordFrom = angles[0];
                float chordTo = angles[1];
                boolean animatingToArrow = getDrawState() == DrawState.STATE_ARROW || animating;
                // While fading out, the arc is clipped to end at sweepOffset past the last
                // 180-plus-multiple-of-360 mark at or below its start, and its sweep shrinks as
                // the arc weight drops. A start of 600 gives a mark of 540 and a limit of 495 when
                // sweepOffset is -45.
                if (!animatingToArrow) {
                    float angleMin = 180F;
                    float from = Math.max(0f, angleMin + (float) Math.floor((chordFrom - angleMin) / 360F) * 360F);
                    chordTo = Math.min(chordTo, from + sweepOffset);
                    chordFrom = AndroidUtilities.lerp(chordTo, Math.min(chordFrom, from + sweepOffset), progressArc);
                }

                boolean inArc = isAngleInRange(sweepOffset, rotation + chordFrom, rotation + chordTo);
                // On the first frame of an exit, this records whether the arc already covers
                // sweepOffset. If it does, the arc must leave that angle first, so the exit waits
                // for the next arrival.
                if (animating && !wasAnimating) {
                    wasAnimating = animating;
                    startInArc = inArc;
                }
                if (startInArc && !inArc) {
                    startInArc = false;
                }
                // Clearing animating lets the shared progress run toward 1, which starts the morph
                // away from the arc.
                if (animating && inArc && !startInArc) {
                    animating = false;
                }

                arcBounds.set(scaledX(0.25F), scaledY(0.25F), scaledX(0.75F), scaledY(0.75F));
                canvas.drawArc(arcBounds, rotation + chordFrom, chordTo - chordFrom, false, arcPaint);

                // The spinner redraws every frame while the arc is visible.
                invalidateSelf();
            }
        }

        if (alpha < 255) {
            canvas.restore();
        }
        if (progressAnimatorV < 1f) {
            // schedule next frame
            invalidateSelf();
        }
    }

    public int getDrawState() {
        return currentState;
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
        return PixelFormat.TRANSPARENT;
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
    }

    public void moveToState(int destState) {
        setAnimatedState(destState, true);
    }

    public void setAnimatedState(int destState, boolean animated) {
        setStateInternal(destState, animated, false);
    }

    private void applyStateNow(int destState, boolean animated) {
        pendingRunnable = null;
        setStateInternal(destState, animated, true);
    }

    private void setStateInternal(int destState, boolean animated, boolean ignoreDelay) {
        // Asking for the current state again cancels a pending switch to STATE_ARROW, unless the
        // current state is STATE_ARROW itself.
        if (getDrawState() == destState) {
            if (destState != DrawState.STATE_ARROW) {
                AndroidUtilities.cancelRunOnUIThread(pendingRunnable);
                pendingRunnable = null;
            }
            return;
        }

        // A switch to STATE_ARROW runs 65 ms later through applyStateNow. Repeated requests while
        // it waits do not reschedule it, and any other request in between cancels it.
        if (!ignoreDelay && destState == DrawState.STATE_ARROW) {
            if (pendingRunnable == null) {
                pendingRunnable = () -> applyStateNow(destState, animated);
                AndroidUtilities.runOnUIThread(pendingRunnable, 65);
            }
            return;
        }
        if (pendingRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(pendingRunnable);
            pendingRunnable = null;
        }

        float animationProgress = progressAnimator.get();
        if (animationProgress < 1F && animated) {
            setAnimatedState(currentState, false);
        }

        // Entering the arc sets its rotation to 180 and resets the spinner clock. Leaving it picks
        // the angle the exit waits for.
        if (destState == DrawState.STATE_ARROW) {
            rotation = 180F;
            animStartTime = -1;
        } else if (currentState == DrawState.STATE_ARROW) {
            if (destState == DrawState.STATE_X) {
                sweepOffset = -45F;
            } else {
                sweepOffset = 0F;
            }
        }

        if (animated) {
            previousState = currentState;
            currentState = destState;
            // Only an animated exit from STATE_ARROW waits for the arc.
            animating = previousState == DrawState.STATE_ARROW && currentState != DrawState.STATE_ARROW;

            progressAnimator.set(0F, true);
        } else {
            // Without animation both states match, so every weight in draw is exactly 0 or 1.
            currentState = destState;
            previousState = destState;
            animating = false;
            progressAnimator.set(1F, true);
        }
        invalidateSelf();
    }

    private float interpolate3(float v1, float v2, float v3, float t1, float t2, float t3) {
        // This is a plain weighted sum. The three weights draw passes in add up to 1 in every
        // state combination.
        return t1 * v1 + t2 * v2 + t3 * v3;
    }

    public void setArcStrokeWidth(float width) {
        arcPaint.setStrokeWidth(width);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawState {
        int STATE_X = 0;
        int STATE_CHECK = 1;
        int STATE_ARROW = 2;
    }
}
