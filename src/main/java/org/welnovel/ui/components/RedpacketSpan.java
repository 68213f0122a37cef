package org.welnovel.ui.components;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * The "red packet" word of a service message (ChatActionCell): a link ("redpacket:" and the
 * packet's id) without an underline; its colour comes from the span laid over it, and the cell
 * says what a tap does.
 */
public class RedpacketSpan extends URLSpan {

    public RedpacketSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
