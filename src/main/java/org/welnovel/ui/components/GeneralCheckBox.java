/*
 * Draws a 22dp check mark: a ring that is always there, with a fill and tick over it whose opacity
 * follows progress from 0 to 1. setChecked changes the state and tells the listener. It then moves
 * progress to the target either at once or by a 150ms animation. onDraw reads only progress,
 * roundStyle and drawBackground, so the picture can lag behind checked while it animates.
 */
package org.welnovel.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The round selection mark of list rows: an empty ring, or a filled circle with a tick when
 * checked (a rounded square instead of a circle in round style off).
 */
public class GeneralCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private boolean checked;
    private boolean roundStyle = true;
    private boolean drawBackground;
    /**
     * The fill and tick opacity, from 0 (unchecked) to 1 (checked); it trails checked during an
     * animation.
     */
    private float progress;
    private ValueAnimator animator;

    public GeneralCheckBox(Context context) {
        super(context);
        // Round caps and joins soften the ends and the bend of the tick stroke.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Hears each change of the checked state. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animated) {
        // Setting the same state again does nothing, so the listener hears only real changes.
        if (value == checked) {
            return;
        }
        checked = value;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(value);
        }
        // A running animation is cancelled so the new one starts from the current progress; for
        // example, turning back at 0.4 animates from 0.4 to 0.
        if (animator != null) {
            animator.cancel();
        }
        // A view that is not attached skips the animation and jumps straight to 0 or 1.
        if (animated && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = value ? 1f : 0f;
            invalidate();
        }
    }

    /** Whether the check is still animating to its new state. */
    public boolean isChanging() {
        // animator is kept after it finishes or is cancelled, so its running state, not a null
        // check, tells whether the box is changing.
        return animator != null && animator.isRunning();
    }

    /** Fills the box white under its ring, so it stays readable over an avatar. */
    public void setDrawBackground(boolean value) {
        drawBackground = value;
        invalidate();
    }

    public void setRoundStyle(boolean value) {
        roundStyle = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 22dp each way; resolveSize lets exact or smaller limits from the parent win.
        setMeasuredDimension(resolveSize(AndroidUtilities.dp(22), widthMeasureSpec), resolveSize(AndroidUtilities.dp(22), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 1dp inset keeps the stroke from being clipped at the edge; a 22dp view gives r =
        // 10dp. With roundStyle the corner equals r, which turns the rounded square into a circle.
        float r = size / 2f - AndroidUtilities.dp(1);
        float corner = roundStyle ? r : AndroidUtilities.dp(4);
        if (drawBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Theme.getColor("checkboxBackground"));
            canvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, corner, corner, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(1.5f));
        paint.setColor(Theme.getColor("checkboxSquareUnchecked"));
        canvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, corner, corner, paint);
        if (progress <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.getColor("checkbox"));
        // Alpha is set after setColor because setColor replaces the alpha too; progress 0.5 gives
        // 127.
        paint.setAlpha((int) (255 * progress));
        canvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, corner, corner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setColor(Theme.getColor("checkboxCheck"));
        paint.setAlpha((int) (255 * progress));
        checkPath.reset();
        // The tick's three points are fractions of r, so the tick scales with the box.
        checkPath.moveTo(cx - r * 0.45f, cy);
        checkPath.lineTo(cx - r * 0.1f, cy + r * 0.35f);
        checkPath.lineTo(cx + r * 0.5f, cy - r * 0.3f);
        canvas.drawPath(checkPath, paint);
    }
}
