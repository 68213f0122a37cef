/*
 * Builds a FrameLayout row from three parts. A single-line title is centred vertically, a smaller
 * grey value sits at the bottom and stays hidden until setTextAndValue gets non-empty text, and a
 * Switch sits at the end. Which side is the start is read from LocaleController.isRTL once, in the
 * constructor. The parent decides the height unless setHeight stores a positive fixed height,
 * which is then raised to at least the minimum from setMinHeight. A bottom divider is drawn
 * whenever Theme.dividerPaint exists.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;

/**
 * A settings row with a title, an optional value under it and a switch at its end (a profile's
 * on/off settings: star friend, moments visibility, blacklist, notifications).
 */
public class TextDetailCell_New extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final Switch switchView;
    private int fixedHeight;

    public TextDetailCell_New(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 21, 0, 70, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setVisibility(GONE);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 21, 0, 70, 8));

        switchView = new Switch(context);
        addView(switchView, LayoutHelper.createFrame(37, 20, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));
        // FrameLayout skips onDraw by default; clearing the flag lets onDraw draw the bottom
        // divider.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a positive fixedHeight overrides the parent, and the minimum height wins when it is
        // larger: a fixed 40px with a minimum of 56px measures 56px. Zero, the default, keeps the
        // parent's spec.
        if (fixedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(fixedHeight, getMinimumHeight()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The title, and the value under it (hidden when empty). */
    public void setTextAndValue(CharSequence text, CharSequence value) {
        textView.setText(text);
        valueTextView.setText(value);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the value.
        valueTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** The least height of the row, in pixels. */
    public void setMinHeight(int height) {
        // This is the View's minimum height, which FrameLayout's measuring honours; onMeasure also
        // uses it as a floor for a fixed height.
        setMinimumHeight(height);
    }

    /** The row's height in pixels. */
    public void setHeight(int height) {
        // A height of zero or less returns the row to the parent's height spec.
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Theme.dividerPaint != null) {
            // The line is drawn in the last pixel row, from 21dp on the left to the right edge, in
            // both layout directions.
            canvas.drawLine(AndroidUtilities.dp(21), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
