/*
 * A fixed-width text cell that shows one centered string, such as an index letter, in 18dp medium
 * grey type. It sets its own layout params to 54dp by 40dp when created, and setItemHeight swaps
 * them for new params that keep the same width.
 */
package org.welnovel.ui.ptcells;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

public class LetterCell extends FrameLayout {

    private TextView letterView;

    public LetterCell(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(40)));

        letterView = new TextView(getContext());
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        letterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        letterView.setTextColor(0xff808080);
        letterView.setGravity(Gravity.CENTER);
        addView(letterView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The height is taken as raw pixels, not dp, while the width stays at 54dp.
     */
    public void setItemHeight(int height) {
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), height));
    }

    public void setText(SpannableStringBuilder text) {
        letterView.setText(text);
    }

    /**
     * Uppercases with the default locale; a null string throws.
     */
    public void setLetter(String text) {
        letterView.setText(text.toUpperCase());
    }
}
