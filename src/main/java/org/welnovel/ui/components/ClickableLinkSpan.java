package org.welnovel.ui.components;

import android.text.TextPaint;
import android.text.style.URLSpan;

import org.welnovel.ui.ActionBar.Theme;

/** A link in a text (its target is the given text, e.g. "@stickers"), drawn in the link colour without an underline; the user of it says what a tap does. */
public class ClickableLinkSpan extends URLSpan {

    public ClickableLinkSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Theme.getColor("windowBackgroundWhiteLinkText"));
        ds.setUnderlineText(false);
    }
}
