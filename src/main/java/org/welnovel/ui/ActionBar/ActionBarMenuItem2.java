/*
 * Builds one horizontal popup-menu row: an icon box, then a vertical stack of a main text and a
 * second line that starts hidden. The constructor lays out the views. setTextAndIcon fills them
 * and switches the icon and second line on or off. setTextColor restyles the main text and
 * setIconColor tints the icon afterwards.
 */
package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/** One row of a popup menu: an icon and its text (and an optional second line under it). */
public class ActionBarMenuItem2 extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;
    private final TextView subtextView;

    public ActionBarMenuItem2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is only a minimum of 48 dp, so a row that shows the second line can grow taller
        // than that.
        setMinimumHeight(AndroidUtilities.dp(48));
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setBackground(Theme.getSelectorDrawable(false));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The 12 dp right margin separates the icon from the texts; when the icon is GONE its
        // margin goes with it, so the text starts at the 16 dp padding.
        addView(iconView, LayoutHelper.createLinear(24, 24, 0, 0, 12, 0));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        texts.addView(textView);
        subtextView = new TextView(context);
        subtextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // It starts GONE so a row with one line stays vertically centred on its main text.
        subtextView.setVisibility(GONE);
        texts.addView(subtextView);
        addView(texts, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    /** The row's text, a second line (none when null) and its icon (none when 0). */
    public void setTextAndIcon(CharSequence text, CharSequence subtext, int iconRes) {
        textView.setText(text);
        subtextView.setText(subtext);
        // Only null hides the second line; an empty string leaves it VISIBLE.
        subtextView.setVisibility(subtext == null ? GONE : VISIBLE);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIconColor(int color) {
        // MULTIPLY multiplies the icon's pixels by the colour, so white parts take the colour and
        // transparent parts stay transparent.
        iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }
}
