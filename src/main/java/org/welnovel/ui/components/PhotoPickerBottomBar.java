/*
 * Builds the gallery pickers' bottom bar in code. A cancel label is pinned to the top-left, and a
 * horizontal done group is pinned to the top-right; both fill the bar's height. The done group
 * holds a round count badge followed by the send label. updateCount uses the picked count and the
 * disable flag to decide whether the badge shows and whether the group accepts taps. The bar sets
 * no click listeners, so the owner attaches them to the two public views.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The gallery pickers' bottom bar: Cancel on the left, Send on the right with the number of
 * picked items beside it (hidden at 0, when Send is disabled).
 */
public class PhotoPickerBottomBar extends FrameLayout {

    /**
     * Both buttons are public so the owning picker can attach its own click handlers.
     */
    public final TextView cancelButton;
    public final LinearLayout doneButton;
    private final TextView doneText;
    private final TextView countText;

    public PhotoPickerBottomBar(Context context, boolean darkTheme) {
        super(context);
        setBackgroundColor(darkTheme ? 0xff1a1a1a : Color.WHITE);
        // In the dark theme both labels are plain white; otherwise their colour is read from the
        // theme key once, at construction.
        int textColor = darkTheme ? Color.WHITE : Theme.getColor("windowBackgroundWhiteBlackText");

        cancelButton = new TextView(context);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelButton.setTextColor(textColor);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(AndroidUtilities.dp(29), 0, AndroidUtilities.dp(29), 0);
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel).toUpperCase());
        addView(cancelButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        doneButton = new LinearLayout(context);
        doneButton.setOrientation(LinearLayout.HORIZONTAL);
        doneButton.setGravity(Gravity.CENTER_VERTICAL);
        doneButton.setPadding(AndroidUtilities.dp(29), 0, AndroidUtilities.dp(29), 0);
        addView(doneButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT));

        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        countText.setMinWidth(AndroidUtilities.dp(22));
        countText.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(11), 0xff3ca3f9));
        countText.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        // The badge is added before the label, so it sits to the label's left with an 8 gap on its
        // right. Its minimum width of 22dp and its 11dp corner radius let a short count draw as a
        // round badge.
        doneButton.addView(countText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 22, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));

        doneText = new TextView(context);
        doneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        doneText.setTextColor(textColor);
        doneText.setGravity(Gravity.CENTER);
        doneText.setText(LocaleController.getString("Send", R.string.Send).toUpperCase());
        doneButton.addView(doneText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // The bar starts with nothing picked and not disabled, so the badge is hidden and Send is
        // enabled at full opacity.
        updateCount(0, false);
    }

    /** Shows how many items are picked; with none the count hides and Send is disabled. */
    public void updateCount(int count, boolean disable) {
        // The disable flag only matters at zero. For example, updateCount(0, true) hides the
        // badge, dims the label to half and disables the group, while updateCount(3, true) shows
        // "3" and enables it.
        if (count == 0) {
            countText.setVisibility(GONE);
            if (disable) {
                doneText.setAlpha(0.5f);
                doneButton.setEnabled(false);
            } else {
                doneText.setAlpha(1.0f);
                doneButton.setEnabled(true);
            }
        } else {
            countText.setVisibility(VISIBLE);
            countText.setText(String.valueOf(count));
            doneText.setAlpha(1.0f);
            doneButton.setEnabled(true);
        }
    }
}
