/*
 * Shows one line of set title, cut with an ellipsis when too long, in a row at least 32dp tall,
 * with an optional drawable after the text.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/** The title above a sticker pack in the emoji panel. */
public class StickerSetHeaderCell extends FrameLayout {

    private final TextView textView;

    public StickerSetHeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("chat_emojiPanelStickerSetName"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 0, 12, 0));
        // A minimum, not a fixed height: the row can grow with larger text.
        setMinimumHeight(AndroidUtilities.dp(32));
    }

    /** The title, with a drawable after it when resId is not 0. */
    public void setText(CharSequence text, int resId) {
        textView.setText(text);
        // Resource 0 means no drawable, so passing 0 also removes one set earlier. The drawable
        // keeps its own intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
}
