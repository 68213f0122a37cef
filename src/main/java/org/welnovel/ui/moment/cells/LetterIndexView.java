/*
 * Shows one centred grey letter in a FrameLayout that sets its own layout params to 54dp wide by
 * 40dp high; setHeight changes only the height.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

public class LetterIndexView extends FrameLayout {
    private TextView letterView;
    public LetterIndexView(Context context){
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(40)));
        letterView = new TextView (getContext ());
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        letterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        letterView.setTextColor(0xff808080);
        letterView.setGravity(Gravity.CENTER);
        addView(letterView , LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT ,FrameLayout.LayoutParams.MATCH_PARENT ));
    }

    public void setHeight(int height) {
        // The height is used as given, in pixels, while the width stays converted from 54dp.
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), height));
    }
    public void setLetterText(SpannableStringBuilder text) {
        // Spans in the builder are kept, unlike setLetter, which passes a plain upper-cased
        // string.
        letterView.setText(text);
    }
    public void setLetter(String text) {
        // Upper-casing uses the default locale, and a null text throws here.
        letterView.setText(text.toUpperCase());
    }
}
