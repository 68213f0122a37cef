package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;

/**
 * A settings row with a title, a value and an icon (such as an arrow) at its end: the text
 * settings row with a value colour, a divider colour of its own and the value and icon together.
 */
public class TextDetailSettingsCell extends TextSettingsCell {

    private Paint dividerPaint;
    private boolean divider;

    public TextDetailSettingsCell(Context context) {
        super(context);
    }

    /** The title, the value and the icon at the row's end. */
    public void setTextAndValueAndIcon(CharSequence text, CharSequence value, int resId, boolean divider) {
        setTextAndIcon(text, resId, divider);
        getValueTextView().setText(value);
        getValueTextView().setCompoundDrawablePadding(AndroidUtilities.dp(6));
        this.divider = divider;
    }

    public void setTextValueAndIcon(CharSequence text, CharSequence value, int resId, boolean divider) {
        setTextAndValueAndIcon(text, value, resId, divider);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    public void setValueTextColor(int color) {
        getValueTextView().setTextColor(color);
    }

    /** The divider in this colour instead of the theme's. */
    public void setDividerColor(int color) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1);
        }
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Leaves room for the value: the title gives way when both do not fit. */
    public void adjustLayout() {
        getTextView().setEllipsize(android.text.TextUtils.TruncateAt.END);
        requestLayout();
    }

    @Override
    public void setNeedDivider(boolean divider) {
        this.divider = divider;
        super.setNeedDivider(divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dividerPaint == null) {
            super.onDraw(canvas);
            return;
        }
        if (divider) {
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, dividerPaint);
        }
    }
}
