/*
 * Shows one row of single-line text, cut with an ellipsis at the end, and a small square check box
 * on the opposite side. Both views are placed by LocaleController.isRTL, so the layout mirrors for
 * right-to-left locales. setData binds the text, check state and divider flag without animation,
 * while setCheckedAnimated changes the state with animation. The row is always
 * AndroidUtilities.dp(48) tall, plus one pixel when a divider is drawn.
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
import org.welnovel.ui.components.CheckBoxSquare;
import org.welnovel.ui.components.LayoutHelper;

public class CheckBoxTextCell extends FrameLayout {
    private TextView textView;
    private CheckBoxSquare checkBox;
    private boolean drawDivider;

    public CheckBoxTextCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The text keeps 17 from the start edge and 64 from the end edge, which leaves room for
        // the check box so long text is cut off before it reaches the box.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 64 : 17, 0, LocaleController.isRTL ? 17 : 64, 0));

        checkBox = new CheckBoxSquare(context, false);
        checkBox.setDuplicateParentStateEnabled(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        // The box takes no focus or clicks, so taps reach the row itself and the caller changes
        // the state through the setters.
        checkBox.setClickable(false);
        addView(checkBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 19, 0, 19, 0));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setCheckedAnimated(boolean checked) {
        checkBox.setChecked(checked, true);
    }

    public void setData(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked, false);
        drawDivider = divider;
        // FrameLayout skips onDraw while willNotDraw is set, so drawing is turned on only when a
        // divider is needed.
        setWillNotDraw(!divider);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The check box is redrawn whenever the row is invalidated.
        checkBox.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // The line sits on the last pixel row, which is the extra pixel onMeasure adds when
            // drawDivider is set.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's size exactly, and height is fixed regardless of the parent's
        // spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
