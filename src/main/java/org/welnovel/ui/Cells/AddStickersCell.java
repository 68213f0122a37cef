/*
 * A fixed-height FrameLayout holding a centered 48dp text row with a 1dp theme divider pinned to
 * its bottom. The host attaches its click listener to the text view only, and can hide the
 * divider, for example on the last row.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/** The "add stickers" row at the end of the emoji panel's sticker lists, with a divider under it. */
public class AddStickersCell extends FrameLayout {

    /**
     * Clicks go to this text view rather than the whole cell, which is why setAddClickListener
     * targets it.
     */
    private final TextView addView;
    private final View divider;

    public AddStickersCell(Context context) {
        super(context);
        addView = new TextView(context);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
        addView.setGravity(Gravity.CENTER);
        addView.setText(LocaleController.getString("AddStickers", R.string.AddStickers));
        addView(addView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48));
        divider = new View(context);
        divider.setBackgroundColor(Theme.getColor(Theme.key_divider));
        // The text fills the top 48dp, so the bottom-pinned 1dp divider sits just below it and
        // does not cover it.
        addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
        // 48dp of text plus the 1dp divider gives 49dp.
        setMinimumHeight(AndroidUtilities.dp(49));
    }

    public void setAddClickListener(OnClickListener listener) {
        addView.setOnClickListener(listener);
    }

    public void setDividerVisible(boolean visible) {
        // With the divider GONE, the minimum height still keeps the cell at 49dp, leaving a 1dp
        // blank strip.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}
