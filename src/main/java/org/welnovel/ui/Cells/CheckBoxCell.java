/*
 * Builds a 48dp alert or list row from three children in a FrameLayout: a single-line text, a
 * value text pinned to the opposite end, and an 18dp CheckBoxSquare. setText fills all three and
 * decides whether a divider is shown. onMeasure then adds one pixel to the height for that
 * divider, and onDraw paints it along the bottom edge. The box takes no clicks itself, so the
 * row's owner handles the tap and changes the state through setChecked. Margins and gravities swap
 * sides when LocaleController.isRTL is set.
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

/**
 * A row with a square check box at the start, a text and an optional value at the end, with an
 * optional divider; as used in alerts ("don't remind me again", "delete for both sides").
 */
public class CheckBoxCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final CheckBoxSquare checkBox;
    /**
     * Set only by setText; onMeasure reads it for the extra pixel and onDraw for the line.
     */
    private boolean needDivider;

    /** inDialog: the row sits in an alert and takes the dialog's text colour. */
    public CheckBoxCell(Context context, boolean inDialog) {
        super(context);

        textView = new TextView(context);
        // inDialog picks the dialog's text colour key instead of the list one.
        textView.setTextColor(Theme.getColor(inDialog ? "dialogTextBlack" : "windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The text starts 46dp from the leading edge, past the box (17dp margin plus 18dp width),
        // and keeps 17dp on the trailing side; the margins are mirrored for right-to-left.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 46, 0, LocaleController.isRTL ? 46 : 17, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 17, 0, 17, 0));

        checkBox = new CheckBoxSquare(context, inDialog);
        // Neither clickable nor focusable, so touches reach the row instead of being taken by the
        // box.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 17, 0, LocaleController.isRTL ? 17 : 0, 0));
    }

    public void setText(CharSequence text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // Sets the state without animation; setChecked with animated true gives a visible toggle.
        checkBox.setChecked(checked, false);
        needDivider = divider;
        // A view with willNotDraw set skips onDraw, so drawing is switched on only when a divider
        // is wanted.
        setWillNotDraw(!divider);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at 48dp whatever the parent offers, plus 1px with a divider; at
        // density 2 that is 96 or 97 pixels. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line lies on the last pixel row (height minus 1), the pixel onMeasure reserved,
            // and runs between the left and right paddings.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }
}
