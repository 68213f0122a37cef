/*
 * Builds a fixed-height list row in one FrameLayout: a check box at the left, a one-line title and
 * subtitle beside it, a right-aligned detail text and an optional icon at the right. Callers fill
 * the row through setContent or setTitleWithDivider, and both also store the divider flag. That
 * flag turns drawing on and adds one pixel to the measured height, so onDraw can paint the line in
 * that last pixel row. The check box starts visible and checked, and setTitleWithDivider hides it
 * together with the icon.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CellFactory;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.LayoutHelper;

public class ContactRowCell extends FrameLayout {
    private CheckBox checkBox;
    private TextView detailView;
    private TextView titleView, subtitleView;
    private ImageView icon;
    private boolean divider;

    public ContactRowCell(Context context) {
        super(context);

        LinearLayout linearLayout = new LinearLayout(context);
        addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 50, 6, 35, 0));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("state_itemTextColor"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px28));
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The subtitle view comes from CellFactory.createTextView, which is given the horizontal
        // layout, the title view and the layout params. It is then placed in this frame at a 26dp
        // top offset, below the title row at 6dp.
        subtitleView = CellFactory.createTextView(linearLayout, titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0), context);

        subtitleView.setTextColor(Theme.getColor("sate_itemSubTextColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px24));
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(subtitleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 50, 26, 50, 0));

        detailView = new TextView(context);
        // The detail text sits at the right edge with a 150dp left margin, which bounds its width;
        // the single line is ellipsized at the end.
        addView(detailView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT, 150, 0, 30, 0));
        detailView.setTextColor(Theme.getColor("state_itemTextColor"));
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        detailView.setMaxLines(1);

        checkBox = new CheckBox(context);
        checkBox.setVisibility(VISIBLE);
        // The row starts checked, with animation requested; setChecked passes later changes
        // straight to the check box.
        checkBox.setChecked(true, true);
        checkBox.setCheckColor(Theme.getColor("location_momentLocationCancle"));
        addView(checkBox, LayoutHelper.createFrame(25, 25, Gravity.TOP, 17, 12, 17, 0));

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is hidden but keeps its space until setContent gets a non-zero resource id.
        icon.setVisibility(INVISIBLE);
        addView(icon, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 13, 0, 13, 0));
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public void setDetailText(String text) {
        detailView.setText(text);
        detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // This reapplies the stored divider flag, so setting detail text never turns divider
        // drawing on or off by itself.
        setWillNotDraw(!divider);
    }

    public void setDetailVisible(boolean visible) {
        if (visible) {
            detailView.setVisibility(VISIBLE);
        } else {
            detailView.setVisibility(GONE);
        }
    }

    public void setTitleWithDivider(String text, boolean divider) {
        titleView.setText(text);
        // In title-only mode the check box and icon are made INVISIBLE, not GONE, so they keep
        // their space and the title stays at the same left offset.
        checkBox.setVisibility(INVISIBLE);
        icon.setVisibility(INVISIBLE);
        this.divider = divider;
        // Drawing is skipped unless a divider is wanted, so onDraw only runs for rows that paint
        // the line.
        setWillNotDraw(!divider);
    }

    public void setContent(String text, String subText, int resId, boolean divider) {
        titleView.setText(text);
        subtitleView.setText(subText);
        // A resource id of 0 means no icon; the view is hidden with INVISIBLE so the layout does
        // not shift.
        if (resId != 0) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(resId);
        } else {
            icon.setVisibility(INVISIBLE);
        }
        this.divider = divider;
        setWillNotDraw(!divider);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int sp) {
        // The constructor sets pixel sizes, but this one-argument setTextSize reads the value as
        // sp.
        titleView.setTextSize(sp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider) {
            // The line sits on the bottom pixel row, at height - 1, which onMeasure adds for
            // divider rows.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the children and the incoming height spec: it is 48dp, plus 1px when
        // a divider is drawn. At density 2 that gives 97px with a divider and 96px without. The
        // width is the spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(48) + (divider ? 1 : 0));
    }
}
