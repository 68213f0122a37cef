package org.welnovel.ui.moment.componets.spannable;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text (user names, links) take taps, the pressed span shown on the
 * link colour; a press elsewhere in the text shows the text colour over the whole text when one
 * is given. After a tap, shouldPassClick tells the view's own click listener whether the tap was
 * its own (not on a span).
 */
public class LinkMovementHandler extends LinkMovementMethod {

    private final int linkPressedColor;
    private final int textPressedColor;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan pressedBackground;
    private boolean passClick = true;

    public LinkMovementHandler(int linkPressedColor) {
        this(linkPressedColor, 0);
    }

    public LinkMovementHandler(int linkPressedColor, int textPressedColor) {
        this.linkPressedColor = linkPressedColor;
        this.textPressedColor = textPressedColor;
    }

    /** Whether the last tap was on the text itself, not on one of its spans. */
    public boolean shouldPassClick() {
        return passClick;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(widget, buffer, event);
            passClick = pressedSpan == null;
            if (pressedSpan != null) {
                highlight(buffer, linkPressedColor, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                return true;
            }
            if (textPressedColor != 0) {
                highlight(buffer, textPressedColor, 0, buffer.length());
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (pressedSpan != null && spanAt(widget, buffer, event) != pressedSpan) {
                clear(buffer);
                pressedSpan = null;
            }
            return pressedSpan != null;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clear(buffer);
            ClickableSpan span = pressedSpan;
            pressedSpan = null;
            if (span != null) {
                if (action == MotionEvent.ACTION_UP) {
                    span.onClick(widget);
                }
                return true;
            }
        }
        return false;
    }

    private static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private void highlight(Spannable buffer, int color, int start, int end) {
        clear(buffer);
        pressedBackground = new BackgroundColorSpan(color);
        buffer.setSpan(pressedBackground, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void clear(Spannable buffer) {
        if (pressedBackground != null) {
            buffer.removeSpan(pressedBackground);
            pressedBackground = null;
        }
    }
}
