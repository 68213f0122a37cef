/*
 * Draws one row of a single-choice list: a single-line name fills the row, and the check mark is
 * painted on the canvas rather than held in a child view. The selected state comes from
 * View.setSelected, which is overridden to request a redraw so that onDraw adds or drops the mark.
 * The height is fixed at 49dp, plus one pixel when the constructor's divider flag is set.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A row of a single-choice list: the item's name, and a check mark at the row's end while the row
 * is the selected one.
 */
public class ChooseItemCell extends FrameLayout {

    private final TextView textView;
    /**
     * Stroke paint for the mark; its colour is read from the theme at each draw.
     */
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean needDivider;

    public ChooseItemCell(Context context, boolean divider) {
        super(context);
        needDivider = divider;
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Leaves 60dp free on the trailing side for the mark and 30dp on the leading side, swapped
        // for right-to-left.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, LocaleController.isRTL ? 60 : 30, 0, LocaleController.isRTL ? 30 : 60, 0));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(AndroidUtilities.dp(2));
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        // FrameLayout skips onDraw by default, and the mark and divider are painted there.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to EXACTLY the offered size, so the row spans it even under a
        // WRAP_CONTENT spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(49) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection alone does not repaint; invalidate makes onDraw show or hide the mark.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            checkPaint.setColor(Theme.getColor("key_global_theme_color"));
            // The mark starts 42dp before the right edge, or 30dp from the left in right-to-left.
            float x = LocaleController.isRTL ? AndroidUtilities.dp(30) : getMeasuredWidth() - AndroidUtilities.dp(42);
            float y = AndroidUtilities.dp(25);
            // First stroke goes down 4dp by 4dp, and the second rises to x+12dp, y−5dp. With y at
            // 25dp the mark spans 20dp to 29dp, near the middle of the 49dp row.
            canvas.drawLine(x, y, x + AndroidUtilities.dp(4), y + AndroidUtilities.dp(4), checkPaint);
            canvas.drawLine(x + AndroidUtilities.dp(4), y + AndroidUtilities.dp(4), x + AndroidUtilities.dp(12), y - AndroidUtilities.dp(5), checkPaint);
        }
        if (needDivider) {
            // The divider starts 30dp in and runs to the right edge on the pixel row onMeasure
            // reserved.
            canvas.drawLine(AndroidUtilities.dp(30), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
