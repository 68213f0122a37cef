/*
 * A 40dp row with a title on the start side and a value in a medium font on the end side; the
 * sides swap for RTL. onMeasure first gives the value at most half of the usable width. The title
 * then gets what the value leaves, minus an 8dp gap, and both cut off at the end. setData sets
 * both texts, the value's visibility and one of two colour and typeface schemes, and tags the cell
 * with the colour key it used.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class TitleValueCell extends FrameLayout {

    private TextView titleView;
    private TextView valueView;
    /**
     * In RTL the space comes before the dot. onMeasure measures the separator with the title
     * paint.
     */
    private String separator = LocaleController.isRTL ? " ." : ". ";
    private int separatorWidth;

    public TitleValueCell(Context context) {
        super(context);
        setWillNotDraw(false);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Both children have 17dp margins on each side. The 34dp subtracted in onMeasure is those
        // two margins.
        addView(titleView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 17, 0, 17, 0));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        addView(valueView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 17, 0, 17, 0));
    }

    /**
     * A null value only hides the value and keeps its old text. onMeasure still measures valueView,
     * so the hidden text's width is still taken from the title.
     */
    public void setData(String title, String value, boolean bold) {
        titleView.setText(title);
        if (value != null) {
            valueView.setText(value);
            valueView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(INVISIBLE);
        }
        // The tag records the colour key that was applied, either the black or the gray text key.
        if (bold) {
            setTag("windowBackgroundWhiteBlackText");
            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            valueView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            valueView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        } else {
            setTag("windowBackgroundWhiteGrayText2");
            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
            valueView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
            titleView.setTypeface(Typeface.DEFAULT);
            valueView.setTypeface(Typeface.DEFAULT);
        }
        requestLayout();
    }

    /**
     * The new colour lasts only until the next setData call, which sets the colours again.
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }

    /**
     * Empty, so the cell draws only its children.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Example at density 1: 400px wide with no padding leaves 366. The value may use up to 183; if
     * it measures 100, the title gets at most 366 - 100 - 8 = 258.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(40));

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(34);
        int width2 = width / 2;
        valueView.measure(MeasureSpec.makeMeasureSpec(width2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        width -= valueView.getMeasuredWidth();
        width -= AndroidUtilities.dp(8);
        titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        separatorWidth = (int) Math.ceil(titleView.getPaint().measureText(separator));
    }
}
