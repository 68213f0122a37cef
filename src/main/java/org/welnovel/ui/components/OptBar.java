/*
 * Keeps a list of option labels and the index of the chosen one; xOf turns an index into an x
 * position, which onDraw uses to place the line, dots and labels and onTouchEvent uses to find the
 * option nearest a touch. The listener hears a choice when a touch lifts or setSelection gets a
 * valid position, not while the finger moves and not from setItems.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A bar of evenly spaced options (e.g. the slow-mode intervals): a line with a dot per option, the
 * part up to the chosen one drawn in the cover colour, each option's text under its dot. Tapping
 * or dragging picks the nearest option and tells the listener.
 */
public class OptBar extends View {

    public interface OptBarListener {
        void onSelected(String progressStr, int position);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private OptBarListener listener;
    private int selection;

    public OptBar(Context context) {
        this(context, null);
    }

    public OptBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(AndroidUtilities.dp(2));
        linePaint.setColor(0xffdddddd);
        coverPaint.setStrokeWidth(AndroidUtilities.dp(2));
        coverPaint.setColor(0xff3c8cf0);
        textPaint.setTextSize(AndroidUtilities.dp(11));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff333333);
    }

    public void setLineCoverColor(int color) {
        coverPaint.setColor(color);
        invalidate();
    }

    public void setLineBackgroundColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setItems(List<String> values) {
        items.clear();
        items.addAll(values);
        // Clamps the old selection into the new list: selection 4 with 3 new items becomes 2, and
        // an empty list gives 0.
        selection = Math.max(0, Math.min(selection, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setListener(OptBarListener listener) {
        this.listener = listener;
    }

    /** Shows the option at position as chosen and tells the listener. */
    public void setSelection(int position) {
        // An out-of-range position is ignored: the selection stays and the listener is not called.
        if (position >= 0 && position < items.size()) {
            selection = position;
            invalidate();
            if (listener != null) {
                listener.onSelected(items.get(selection), selection);
            }
        }
    }

    public int getSelection() {
        return selection;
    }

    private float sidePadding() {
        return AndroidUtilities.dp(28);
    }

    /**
     * Options are spread evenly between the side paddings: with width 400 px, padding 56 px and 5
     * options, option 2 sits at 56 + 288 * 2 / 4 = 200. A list of one or none has no span, so its
     * dot is centred.
     */
    private float xOf(int index) {
        if (items.size() < 2) {
            return getWidth() / 2f;
        }
        float width = getWidth() - 2 * sidePadding();
        return sidePadding() + width * index / (items.size() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 64dp; the width is the spec's size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(64));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float lineY = AndroidUtilities.dp(22);
        canvas.drawLine(xOf(0), lineY, xOf(items.size() - 1), lineY, linePaint);
        // The cover segment is drawn over the full line from the first dot to the chosen one; the
        // chosen dot gets a 7dp radius against 4dp for the others.
        canvas.drawLine(xOf(0), lineY, xOf(selection), lineY, coverPaint);
        for (int i = 0; i < items.size(); i++) {
            float x = xOf(i);
            canvas.drawCircle(x, lineY, AndroidUtilities.dp(i == selection ? 7 : 4), i <= selection ? coverPaint : linePaint);
            canvas.drawText(items.get(i), x, lineY + AndroidUtilities.dp(26), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no options the touch is refused, so it reaches the views behind.
        if (items.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int nearest = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < items.size(); i++) {
                float d = Math.abs(event.getX() - xOf(i));
                // Strict less-than keeps the lower index when a touch lies exactly between two
                // dots.
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
            if (nearest != selection) {
                selection = nearest;
                invalidate();
            }
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onSelected(items.get(selection), selection);
            }
            // Returning true for the down event is what makes the view receive the moves and the
            // up that follow.
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }
}
