/*
 * Draws a two-state toggle whose look follows a progress value between 0 and 1. setChecked changes
 * the state, moves progress either at once or by a 200 ms animation, and tells the listener.
 * onDraw blends the track colour and places the thumb from that progress, with an optional icon on
 * the thumb that is replaced by a lock icon while disabled.
 */
package org.welnovel.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * An on/off toggle: a rounded track with a round thumb that slides to the right when on. It changes
 * only through setChecked: a tap goes to its row (or to a click listener set on it), which sets
 * it; every change of the value is reported to the listener.
 */
public class Switch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /**
     * Thumb position and colour blend, 0 for off and 1 for on; it lags behind checked while an
     * animation runs.
     */
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;
    private Drawable iconDrawable;
    private Drawable lockDrawable;

    public Switch(Context context) {
        super(context);
    }

    /** As placed in a layout (item_discovery). */
    public Switch(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        setChecked(value, false);
    }

    /**
     * A call with the current value returns at once, so the listener hears only real changes.
     */
    public void setChecked(boolean value, boolean animated) {
        if (value == checked) {
            return;
        }
        checked = value;
        if (animator != null) {
            // Cancelled so an earlier animation cannot keep writing progress after the new target
            // is set.
            animator.cancel();
        }
        // Animates only when attached; starting from the current progress lets a reversal midway
        // continue smoothly instead of jumping.
        if (animated && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = value ? 1f : 0f;
            invalidate();
        }
        // The listener is called at once, before any animation has finished.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, value);
        }
    }

    /** Sets the value and draws the icon on the thumb (0: none). */
    public void setIconChecked(boolean value, int iconRes, boolean animated) {
        // mutate() so the colour filter set in onDraw does not tint other users of the same
        // drawable resource.
        iconDrawable = iconRes != 0 ? ContextCompat.getDrawable(getContext(), iconRes).mutate() : null;
        setChecked(value, animated);
        invalidate();
    }

    /** The icon drawn on the thumb while the switch is disabled. */
    public void setLockDrawable(int iconRes) {
        lockDrawable = ContextCompat.getDrawable(getContext(), iconRes);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 46x28 dp unless the parent's measure spec says otherwise.
        setMeasuredDimension(resolveSize(AndroidUtilities.dp(46), widthMeasureSpec), resolveSize(AndroidUtilities.dp(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb centre runs from thumbRadius to width - thumbRadius, and the track reaches
        // trackHeight/2 past each end. At the default 46 dp width the centre moves from 10 dp to
        // 36 dp.
        float trackHeight = AndroidUtilities.dp(16);
        float thumbRadius = AndroidUtilities.dp(10);
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float cy = getHeight() / 2f;
        int offColor = Theme.getColor("switchTrack");
        int onColor = Theme.getColor("switchTrackChecked");
        // Track colour is taken between the two theme colours at the current progress.
        paint.setColor(AndroidUtilities.blendColors(offColor, onColor, progress, 1f));
        rect.set(left - trackHeight / 2, cy - trackHeight / 2, right + trackHeight / 2, cy + trackHeight / 2);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        float cx = left + (right - left) * progress;
        paint.setColor(isEnabled() ? 0xffffffff : 0xfff0f0f0);
        // The shadow is applied only around the thumb and cleared afterwards, because the same
        // paint draws the track on the next frame.
        paint.setShadowLayer(AndroidUtilities.dp(1), 0, AndroidUtilities.dp(0.5f), 0x33000000);
        canvas.drawCircle(cx, cy, thumbRadius, paint);
        paint.clearShadowLayer();
        // When disabled, the lock icon replaces the thumb icon if one was set.
        Drawable icon = !isEnabled() && lockDrawable != null ? lockDrawable : iconDrawable;
        if (icon != null) {
            int size = AndroidUtilities.dp(12);
            // The icon takes the track colour of the final state, not the blended colour shown
            // during animation.
            icon.setColorFilter(new PorterDuffColorFilter(checked ? onColor : offColor, PorterDuff.Mode.SRC_IN));
            icon.setBounds((int) cx - size / 2, (int) cy - size / 2, (int) cx + size / 2, (int) cy + size / 2);
            icon.draw(canvas);
        }
    }
}
