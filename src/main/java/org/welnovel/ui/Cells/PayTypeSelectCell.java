/*
 * A row with a tinted icon, a title, an optional right-side action image and an inset bottom
 * divider. Its height is given in dp through setItemHeight and defaults to 44. onMeasure passes
 * both the width and that height as exact specs, so neither the parent's height nor the children's
 * content changes the row size. setItem binds the icon, the text and the divider's visibility in
 * one call.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.cells.DividerCell;

public class PayTypeSelectCell extends FrameLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView actionView;
    private DividerCell divider;
    /**
     * Stored in dp and converted to pixels in onMeasure.
     */
    private int height = 44;

    public PayTypeSelectCell(Context context) {
        super(context);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is tinted once here with the theme's icon colour. Its image arrives later
        // through setItem.
        iconView.setColorFilter(Theme.getColor(Theme.ICON_COLOR_KEY));
        addView(iconView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 20, 0, 0, 0));

        titleView = new TextView(getContext());
        // Without a unit, this size is in sp, whereas setTitleSize uses dip.
        titleView.setTextSize(15);
        titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The title starts at 50dp, to the right of the icon at 20dp. The divider uses the same
        // 50dp inset, so it lines up with the title.
        addView(titleView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 50, 0, 0, 0));

	    actionView = new ImageView(context);
	    actionView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    // Right-aligned 20dp from the edge. It stays empty until setActionImageResource is called.
	    addView(actionView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 20, 0));

        divider = new DividerCell(context);
        divider.setDividerColor(Theme.getColor("divider_global"));
        addView(divider, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM, 50, 0, 0, 0));
    }

    public TextView getTitleView() {
        return titleView;
    }

	public void setActionImageResource(int img) {
		actionView.setImageResource(img);
	}

    public void setItem(int img, String text, boolean needDivider) {
        iconView.setImageResource(img);
        titleView.setText(text);
        // INVISIBLE hides the line but leaves the view in the layout. The row height is fixed
        // either way.
        divider.setVisibility(needDivider ? VISIBLE : INVISIBLE);
    }

    /**
     * The value is in dp. requestLayout makes onMeasure run again with the new height.
     */
    public void setItemHeight(int value) {
        height = value;
        requestLayout();
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitleSize(int value) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
        }
    }

    public void setTitleTopMargin(int value) {
        // LayoutParams here is FrameLayout's inherited nested class. No layout is requested, so
        // the margin applies at the next layout pass.
        if (titleView != null && titleView.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) titleView.getLayoutParams()).topMargin = value;
        }
    }

    /**
     * Both specs are EXACTLY, so the children are laid out in a box of exactly width by
     * dp(height).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height), MeasureSpec.EXACTLY));
    }
}
