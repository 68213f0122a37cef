/*
 * Paints a themed grey divider drawable as its background over the full width it is given, at a
 * height that is always exactly 12dp.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A shadowed gap between groups of list rows.
 */
public class TextCell2 extends View {

    public TextCell2(Context context) {
        super(context);
        setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, and the width keeps the parent's size but is forced
        // to be exact.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }
}
