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
 * The small grey title above a group of settings rows; with no text it is a plain gap.
 */
public class HintTextCell extends FrameLayout {

    private final TextView textView;

    public HintTextCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(6));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));
    }

    /** As high as its text, also where a screen lays it out to fill the height left. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Clears what a recycled cell showed before. */
    public void reset() {
        textView.setText(null);
    }
}
