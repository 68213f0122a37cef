/*
 * Holds one grey 14dp text view with 21dp side margins. setText sets its vertical padding to 10dp
 * above and 17dp below for text, or 4dp each side for null, so a cell without text becomes a short
 * gap.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Grey explanatory text under a group of list rows; with no text it is a plain gap.
 */
public class TextInfoPrivacyCell extends FrameLayout {

    private final TextView textView;

    public TextInfoPrivacyCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        textView.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(17));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));
    }

    /**
     * Padding set through this view is overwritten by the next setText.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Only null gets the 4dp padding; an empty string keeps the 10dp and 17dp padding used for
        // text.
        textView.setPadding(0, AndroidUtilities.dp(text == null ? 4 : 10), 0, AndroidUtilities.dp(text == null ? 4 : 17));
    }
}
