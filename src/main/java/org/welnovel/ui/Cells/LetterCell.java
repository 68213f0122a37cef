/*
 * A cell that shows one centred, upper-cased letter in a medium typeface. It is sized 54dp wide by
 * 64dp high unless setItemHeight changes the height.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class LetterCell extends FrameLayout {

    private TextView letterView;

    public LetterCell(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(64)));

        letterView = new TextView(getContext());
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        letterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        letterView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        letterView.setGravity(Gravity.CENTER);
        // The text view fills the whole cell, so Gravity.CENTER centres the letter in both
        // directions.
        addView(letterView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void setItemHeight(int height){
        // The new height is taken as pixels, while the width stays converted from 54dp.
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), height));
    }

    public void setLetter(String letter) {
        // Upper-casing uses the default locale; a null letter throws NullPointerException.
        letterView.setText(letter.toUpperCase());
    }
}
