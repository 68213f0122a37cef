/*
 * Draws a rounded badge whose size comes from its own state, not from the parent. Each setter
 * stores a count, label, size or dot mode and calls updateView, which asks for both a new measure
 * and a redraw. onMeasure and onDraw share isEmpty and getText, so what is measured matches what
 * is drawn. The colour setters only redraw, because the size does not change.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * An unread badge: a red pill with the count (99+ above 99) or a label, or a plain dot. The size
 * is the text size for a count and the diameter for a dot; nothing shows for a count of 0.
 */
public class DotCounterView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private String label;
    private boolean dotOnly;
    /**
     * In pixels: the text size for a count or label, and the diameter of the dot.
     */
    private int size = AndroidUtilities.dp(12);

    public DotCounterView(Context context) {
        this(context, null);
    }

    public DotCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Theme.getColor("key_red_notice_color"));
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(size);
    }

    public void setCount(int value) {
        count = value;
        updateView();
    }

    public void setLabel(String value) {
        label = value;
        updateView();
    }

    public void setSize(int value) {
        size = value;
        textPaint.setTextSize(value);
        updateView();
    }

    public void setNumberColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void showDotOnly() {
        dotOnly = true;
        updateView();
    }

    /** Hides the dot (and any count or label). */
    public void hideDot() {
        dotOnly = false;
        count = 0;
        label = null;
        updateView();
    }

    private String getText() {
        if (label != null) {
            return label;
        }
        // A label wins over the count. A count of 150 shows "99+"; a count of 7 shows "7".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    private boolean isEmpty() {
        // A count of 0 or below, with no label (or an empty one) and dot mode off, measures to 0×0
        // and draws nothing.
        return !dotOnly && count <= 0 && (label == null || label.isEmpty());
    }

    public void updateView() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isEmpty()) {
            setMeasuredDimension(0, 0);
        } else if (dotOnly) {
            setMeasuredDimension(size, size);
        } else {
            int height = size + AndroidUtilities.dp(6);
            // With size 12dp the pill is 18dp tall and at least 18dp wide, so "7" draws as a
            // circle. Longer text is widened by 10dp beyond its own width.
            int width = Math.max(height, (int) Math.ceil(textPaint.measureText(getText())) + AndroidUtilities.dp(10));
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            return;
        }
        // A radius of half the height rounds both ends; for the square dot this gives a circle.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, backgroundPaint);
        if (!dotOnly) {
            String text = getText();
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so this places the text's vertical middle on the view's middle.
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, baseline, textPaint);
        }
    }
}
