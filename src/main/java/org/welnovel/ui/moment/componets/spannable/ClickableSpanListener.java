package org.welnovel.ui.moment.componets.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable part of a text, drawn in its own colour without an underline; what a click does is
 * the subclass's onClick.
 */
public abstract class ClickableSpanListener extends ClickableSpan {

    private final int color;

    public ClickableSpanListener(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
