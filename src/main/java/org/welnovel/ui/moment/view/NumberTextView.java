/*
 * Draws one string and, on an animated change, rolls from the old value to the new one over 180 ms
 * as progress runs from 0 to 1. setNumber stores both texts and the direction. onMeasure sizes the
 * view to the wider of the two, and onDraw shifts each text by a share of the view height set by
 * progress.
 */
package org.welnovel.ui.moment.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A count that rolls when it changes: the old text moves out and the new one in, upwards when the
 * count grows and downwards when it falls.
 */
public class NumberTextView extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String oldText;
    private boolean down;
    /**
     * 1 means no roll is running; onDraw then draws only the current text.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public NumberTextView(Context context) {
        super(context);
        paint.setTextSize(AndroidUtilities.dp(12));
    }

    public void setNumberTextSize(int sizeDp) {
        paint.setTextSize(AndroidUtilities.dp(sizeDp));
        requestLayout();
    }

    public void setNumberTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public String getText() {
        return text;
    }

    /** Shows the number, rolling from the one shown when animated (down: the count fell). */
    public void setNumber(String number, boolean animated, boolean down) {
        // For the same string nothing happens, and a roll already running carries on.
        if (number.equals(text)) {
            return;
        }
        // A roll still running is cancelled; the new roll starts from the text now current, not
        // from the one it was leaving.
        if (animator != null) {
            animator.cancel();
        }
        oldText = animated ? text : null;
        text = number;
        this.down = down;
        // The width can change, since measuring uses both texts while oldText is set.
        requestLayout();
        if (oldText == null) {
            progress = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(180);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width covers both old and new text so neither is clipped during the roll.
        int width = (int) Math.ceil(Math.max(paint.measureText(text), oldText != null ? paint.measureText(oldText) : 0));
        int height = (int) Math.ceil(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ascent is negative, so (height - descent - ascent) / 2 puts the middle of the glyph box
        // on the middle of the view.
        float baseline = (getHeight() - paint.descent() - paint.ascent()) / 2;
        // Example: with height 40 and down false the shift is -40. At progress 0.5 the old text
        // sits 20 above the baseline, moving up, and the new text sits 20 below it, rising into
        // place; at progress 1 the new text rests on the baseline.
        float shift = getHeight() * (down ? 1 : -1);
        if (oldText != null && progress < 1f) {
            canvas.drawText(oldText, 0, baseline + shift * progress, paint);
            canvas.drawText(text, 0, baseline - shift * (1 - progress), paint);
        } else {
            canvas.drawText(text, 0, baseline, paint);
        }
    }
}
