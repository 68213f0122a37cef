package org.welnovel.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The hint of an input field that rises above it: at progress 0 it rests in the field at full
 * size, at 1 it sits small above it. Raised colours it as the active field, an error colours it
 * red; in phone mode it rests past the country code. With animation on, a new progress is reached
 * gradually.
 */
public class FloatingHintView extends View {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String hint = "";
    private float progress;
    private boolean raised;
    private boolean error;
    private boolean animated;
    private boolean phoneMode;
    private ValueAnimator animator;

    public FloatingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        invalidate();
    }

    public void setAnimatedHint(boolean animated) {
        this.animated = animated;
    }

    public void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
        invalidate();
    }

    public void setHintRaised(boolean raised) {
        this.raised = raised;
        invalidate();
    }

    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    public void setHintProgress(float value) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated || !isAttachedToWindow()) {
            progress = value;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, value);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(24));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(AndroidUtilities.dp(16 - 4 * progress));
        if (error) {
            paint.setColor(0xffff3e3e);
        } else {
            paint.setColor(Theme.getColor(raised ? Theme.key_accent : Theme.key_textHint));
        }
        float restX = phoneMode ? AndroidUtilities.dp(80) : 0;
        float x = restX * (1 - progress);
        float y = getMeasuredHeight() - AndroidUtilities.dp(4) - (getMeasuredHeight() - AndroidUtilities.dp(16)) * progress;
        canvas.drawText(hint, x, y, paint);
    }
}
