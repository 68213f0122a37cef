package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;

public class SpannableTextView extends TextView {
    private SpannableStringBuilder content;

    public SpannableTextView(Context context) {
        super(context);
    }

    public void setContent(SpannableStringBuilder content) {
        this.content = content;
    }

    public void applyTextStyle() {
        if (content != null && content.length() > 0) {
            // When styleWholeText is false only the first two characters are styled (the one
            // character of a one-character content). EXCLUSIVE_INCLUSIVE extends the style to text
            // typed at the span's end.
            content.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(Theme
                    .getColor("moment_blackTextColor")), null), 0,
                    LocaleController.styleWholeText ? content.length() : Math.min(2, content.length()),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(content);
        setTextColor(Theme.getColor("moment_blackTextColor"));
    }
}
