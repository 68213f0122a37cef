/*
 * Shows a section title on the grey section background, at least 32dp high. setText changes the
 * title only. setTitleAndValue adds, on its first call, a second text view at the trailing end and
 * reuses it afterwards. getTextView exposes the title view so that callers can restyle it.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The title of a section of a list (a letter of the contacts, "Global search"...), on the gray
 * section background.
 */
public class HeaderCell extends FrameLayout {

    private final TextView textView;
    /**
     * Null until setTitleAndValue first runs. setText neither creates nor clears it, so a value
     * set earlier stays when the cell is later reused with setText.
     */
    private TextView valueView;

    public HeaderCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("graySection"));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("groupcreate_sectionText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The child fills the row; its horizontal alignment comes from the setGravity above, which
        // follows isRTL.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 16, 0, 16, 0));
        // A minimum rather than a fixed height, so an empty header still takes 32dp.
        setMinimumHeight(AndroidUtilities.dp(32));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** A section title with its count (e.g. a day and how many photos it has) at the row's end. */
    public void setTitleAndValue(String title, String value) {
        // Created once, on first use.
        if (valueView == null) {
            valueView = new TextView(getContext());
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Theme.getColor("groupcreate_sectionText"));
            valueView.setSingleLine(true);
            valueView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
            // Pinned to the trailing edge with 16dp margins, matching the title's inset.
            addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 16, 0, 16, 0));
        }
        textView.setText(title);
        // The title is replaced as well, so this call alone sets the whole row.
        valueView.setText(value);
    }

    public TextView getTextView() {
        return textView;
    }
}
