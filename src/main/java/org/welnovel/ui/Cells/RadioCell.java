/*
 * Draws a one-line title and, by hand in onDraw, a radio mark. The mark is a 9dp ring coloured by
 * check state, with a 5dp filled dot inside when checked, plus an optional bottom divider.
 * setTextAndCheck is the single way to set the state. It asks for both layout and a redraw,
 * because the divider changes the measured height and the check changes the drawing.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A list row with a title and a round radio mark at its end, filled when checked.
 */
public class RadioCell extends FrameLayout {

    protected final TextView textView;
    private final Paint radioPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean needDivider;

    public RadioCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setSingleLine(true);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 60dp end margin keeps the text clear of the mark, whose centre sits 30dp from the
        // end.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 21, 0, 60, 0));
        // FrameLayout skips onDraw by default; without this call the mark and divider would not be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 50dp, plus one pixel for the divider line so it does not eat into the
        // row. At density 2 that is 100 px, or 101 with a divider.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        textView.setText(text);
        this.checked = checked;
        needDivider = divider;
        requestLayout();
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mark's centre is 30dp from the left edge in RTL and 30dp from the right edge
        // otherwise. 25dp down is half of the 50dp row.
        float cx = LocaleController.isRTL ? AndroidUtilities.dp(30) : getMeasuredWidth() - AndroidUtilities.dp(30);
        float cy = AndroidUtilities.dp(25);
        radioPaint.setStyle(Paint.Style.STROKE);
        radioPaint.setStrokeWidth(AndroidUtilities.dp(2));
        radioPaint.setColor(Theme.getColor(checked ? "radioBackgroundChecked" : "radioBackground"));
        canvas.drawCircle(cx, cy, AndroidUtilities.dp(9), radioPaint);
        if (checked) {
            radioPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, AndroidUtilities.dp(5), radioPaint);
        }
        if (needDivider) {
            // A one-pixel line on the bottom pixel row, inset 20dp at the start side.
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
