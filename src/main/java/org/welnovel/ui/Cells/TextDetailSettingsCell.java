/*
 * Every public setter goes through show, which sets the texts, shows or hides the value, icon and
 * switch, moves the value's margins away from whatever takes the end, and stores the divider flag.
 * onMeasure then fixes the height and splits the remaining width between title and value. onDraw
 * paints the divider only when show asked for one, using the Paint from setDividerColor if that
 * was called, else Theme.dividerPaint. Because show resets every part, the row can be reused for a
 * different kind of item.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;

/**
 * One settings row: a title at the start and, at the end, a value, an icon (an arrow) or a switch,
 * each shown only when the setter used asks for it, with an optional bottom divider. The layout
 * mirrors for RTL.
 */
public class TextDetailSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView iconView;
    private final Switch switchView;
    private boolean needDivider;
    /**
     * Null until setDividerColor runs, and onDraw falls back to Theme.dividerPaint while it is
     * null.
     */
    private Paint dividerPaint;

    public TextDetailSettingsCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The title's width is wrap-content so onMeasure can read its natural width and shrink it
        // only when it overflows.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 0, 21, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setVisibility(GONE);
        // At 16dp from the end, the icon's 24dp width reaches 40dp in, which leaves a 4dp gap
        // before the 44dp end reserve used for the value.
        addView(iconView, LayoutHelper.createFrame(24, 24, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));

        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        // The switch's 37dp width plus its 21dp end margin come to 58dp, which lies within the
        // 70dp reserve kept for it.
        addView(switchView, LayoutHelper.createFrame(37, 40, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
    }

    /**
     * The row takes the whole width it is given; the title keeps clear of the value, icon or switch
     * at the end (the value gets at least half the room left), each ellipsized when too long.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always exactly 50dp, plus one pixel for the divider drawn in the last
        // pixel row.
        int height = AndroidUtilities.dp(50) + (needDivider ? 1 : 0);
        // Measuring the children first gives the natural widths of the title and value that are
        // read below.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // This end reserve matches the value's end margin set by show: 70dp for a switch, else
        // 44dp for an icon, else 21dp.
        int end = AndroidUtilities.dp(switchView.getVisibility() == VISIBLE ? 70 : iconView.getVisibility() == VISIBLE ? 44 : 21);
        // This is the room for title and value together; for example, a 360px width at density 1
        // with an icon leaves 360 - 21 - 44 = 295px.
        int room = width - AndroidUtilities.dp(21) - end;
        int titleWidth = room;
        if (valueTextView.getVisibility() == VISIBLE) {
            room -= AndroidUtilities.dp(8);
            // The value keeps its natural width, capped at what the title leaves, but the cap
            // never falls below half the room. With room 287, a 200px title and a 150px value,
            // max(87, 143) = 143, so the value shrinks to 143 and the title gets 144.
            int valueWidth = Math.min(valueTextView.getMeasuredWidth(), Math.max(room - textView.getMeasuredWidth(), room / 2));
            // Taking the max with 0 avoids a negative width when the row is narrower than its
            // margins, and the height measured above is kept.
            valueTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(valueWidth, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(valueTextView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            titleWidth = room - valueWidth;
        }
        // The title is re-measured only when it overflows, so a short title keeps its natural
        // width.
        if (textView.getMeasuredWidth() > titleWidth) {
            textView.measure(MeasureSpec.makeMeasureSpec(Math.max(titleWidth, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** Lays the row out again after its colours or texts changed outside a setter. */
    public void initLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Another name for initLayout.
     */
    public void adjustLayout() {
        initLayout();
    }

    /**
     * Changes made through this view bypass show, so the value's visibility and margins stay as
     * show last left them.
     */
    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * Has the same effect as setTitleColor.
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        textView.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setDividerColor(int color) {
        // Each call makes a new 1px Paint used for this row only. The line shows only after a
        // setter has asked for a divider.
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Hides the value, icon and switch.
     */
    public void setText(String text, boolean divider) {
        show(text, null, 0, false, false, divider);
    }

    public void setTextAndValue(String text, CharSequence value, boolean divider) {
        show(text, value, 0, false, false, divider);
    }

    /**
     * A resId of 0 hides the icon, as show handles it.
     */
    public void setTextAndIcon(String text, int resId, boolean divider) {
        show(text, null, resId, false, false, divider);
    }

    public void setTextAndValueAndIcon(String text, CharSequence value, int resId, boolean divider) {
        show(text, value, resId, false, false, divider);
    }

    /**
     * Another name for setTextAndValueAndIcon.
     */
    public void setTextValueAndIcon(String text, CharSequence value, int resId, boolean divider) {
        setTextAndValueAndIcon(text, value, resId, divider);
    }

    /**
     * The only setter that shows the switch, and it never shows an icon with it.
     */
    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        show(text, null, 0, true, checked, divider);
    }

    private void show(String text, CharSequence value, int resId, boolean check, boolean checked, boolean divider) {
        // Each call sets every part's text and visibility, so whatever a previous setter showed is
        // replaced.
        textView.setText(text);
        valueTextView.setText(value);
        // Only null hides the value; an empty string keeps it visible, and it still takes part in
        // onMeasure's split.
        valueTextView.setVisibility(value != null ? VISIBLE : GONE);
        if (resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        // The value moves in from the end when an icon or switch takes the end of the row.
        LayoutParams params = (LayoutParams) valueTextView.getLayoutParams();
        // The value's end margin is 44dp with an icon, 70dp with a switch and 21dp with neither.
        // No setter passes both an icon and a switch. In RTL the end is the left margin.
        int endMargin = AndroidUtilities.dp(resId != 0 ? 44 : check ? 70 : 21);
        params.leftMargin = LocaleController.isRTL ? endMargin : AndroidUtilities.dp(21);
        params.rightMargin = LocaleController.isRTL ? AndroidUtilities.dp(21) : endMargin;
        switchView.setVisibility(check ? VISIBLE : GONE);
        if (check) {
            switchView.setChecked(checked, false);
        }
        needDivider = divider;
        // Drawing stays off without a divider, because onDraw has nothing else to draw.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            Paint paint = dividerPaint != null ? dividerPaint : Theme.dividerPaint;
            // The line is inset 20dp on the start side, mirrored for RTL, and sits in the extra
            // pixel that onMeasure adds.
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1,
                    getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, paint);
        }
    }
}
