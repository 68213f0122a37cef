/*
 * Hands a touch to the platform link movement only when it lands on a clickable span. Any other
 * touch returns false, so it passes on to the parent views.
 */
package org.welnovel.ui.moment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text whose links (clickable spans) take taps; a touch off the links is left to the views
 * around it.
 */
public class LinkTextView extends AppCompatTextView {

    public LinkTextView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        // Without spannable text, or before a layout exists, there is no character to test, so the
        // touch is declined.
        if (!(text instanceof Spannable) || getLayout() == null) {
            return false;
        }
        Spannable buffer = (Spannable) text;
        // Moves the touch into layout coordinates by taking off the padding and adding the scroll,
        // so a scrolled text still maps to the right character.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = getLayout().getLineForVertical(y);
        int offset = getLayout().getOffsetForHorizontal(line, x);
        // An empty range at the offset returns the spans that cover that character.
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        return LinkMovementMethod.getInstance().onTouchEvent(this, buffer, event);
    }
}
