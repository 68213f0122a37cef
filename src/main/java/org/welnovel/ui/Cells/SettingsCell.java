/*
 * A 48dp settings row that lays out its own children: a title, a value text, a leading icon, a
 * trailing accessory image, a non-interactive switch and an optional divider view. The setTitle*
 * methods choose which of these show by toggling visibility. onMeasure gives every child a fixed
 * or capped size, and onLayout places them at hard-coded dp offsets mirrored for right-to-left
 * locales. The constructor's divider flag decides whether the divider view exists and adds 1dp of
 * height.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.Switch;
import org.welnovel.ui.components.LayoutHelper;

public class SettingsCell extends FrameLayout {

    private SimpleTextView titleView;
    private SimpleTextView valueView;
    private ImageView iconView;
    private ImageView accessoryView;
    private Switch toggleSwitch;
    /**
     * Adds 1dp to the measured height; setDividerVisible changes only this flag and redraws.
     */
    private boolean hasDivider;
    /**
     * Created only when the constructor gets divider true, so it is null otherwise; onMeasure and
     * onLayout both check for that.
     */
    private View dividerView;

    public SettingsCell(Context context) {
        this(context, false);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public SimpleTextView getTitleView() {
        return titleView;
    }

    public ImageView getAccessoryView() {
        return accessoryView;
    }

    public SimpleTextView getValueView() {
        return valueView;
    }

    public boolean isChecked() {
        return toggleSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        // The switch is left untouched while it is hidden, but isChecked still reads its state
        // either way.
        if (toggleSwitch.getVisibility() == VISIBLE)
            toggleSwitch.setChecked(checked);
    }

    public void setDividerVisible(boolean hasDivider) {
        this.hasDivider = hasDivider;
        invalidate();
    }

    public SettingsCell setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
        // Returns the cell so the call can be chained.
        return this;
    }

    public void setTitleOnly(String title) {
        titleView.setText(title);
        valueView.setText(null);
        iconView.setVisibility(INVISIBLE);
        valueView.setVisibility(INVISIBLE);
        accessoryView.setVisibility(INVISIBLE);
        toggleSwitch.setVisibility(INVISIBLE);
    }

    public void setTitleWithIcon(String title, int icon) {
        titleView.setText(title);
        valueView.setText(null);
        iconView.setImageResource(icon);
        iconView.setVisibility(VISIBLE);
        valueView.setVisibility(INVISIBLE);
        accessoryView.setVisibility(INVISIBLE);
        toggleSwitch.setVisibility(INVISIBLE);
    }

    /**
     * Only the title and switch change here; the value, icon and accessory keep whatever
     * visibility an earlier call gave them.
     */
    public void setTitleWithSwitch(String title, boolean checked) {
        titleView.setText(title);
        toggleSwitch.setChecked(checked);
        toggleSwitch.setVisibility(VISIBLE);
    }

    public void setTitleWithValue(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
        valueView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        toggleSwitch.setVisibility(View.INVISIBLE);
        accessoryView.setVisibility(View.INVISIBLE);
    }

    public void setTitleValueIcon(String title, String value, int icon) {
        titleView.setText(title);
        valueView.setText(value);
        valueView.setVisibility(View.VISIBLE);
        accessoryView.setVisibility(INVISIBLE);
        toggleSwitch.setVisibility(INVISIBLE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(icon);
    }

    public void setTitleWithAccessory(String title, Drawable drawable) {
        titleView.setText(title);
        valueView.setText(null);
        accessoryView.setVisibility(View.VISIBLE);
        accessoryView.setImageDrawable(drawable);
        valueView.setVisibility(View.INVISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        toggleSwitch.setVisibility(View.INVISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x, y;
        int height = bottom - top;
        int width = right - left;

        // Text views are centred by their text height rather than by their fixed 20dp measured
        // height. In LTR the value starts at x 0 with right gravity; in RTL it starts 24dp in with
        // left gravity.
        y = (height - valueView.getTextHeight()) / 2;
        x = LocaleController.isRTL ? AndroidUtilities.dp(24) : 0;
        valueView.layout(x, y, x + valueView.getMeasuredWidth(), y + valueView.getMeasuredHeight());

        y = (height - titleView.getTextHeight()) / 2;
        // In LTR the title starts 71dp in, past the icon column; in RTL it starts 24dp in.
        x = !LocaleController.isRTL ? AndroidUtilities.dp(71) : AndroidUtilities.dp(24);
        titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());

        y = (height - toggleSwitch.getMeasuredHeight()) / 2;
        // At density 1 and a width of 360, the LTR switch spans x 298 to 342, leaving 18 px at the
        // end; in RTL it starts 71dp in.
        x = !LocaleController.isRTL ? width - AndroidUtilities.dp(62) : AndroidUtilities.dp(71);
        toggleSwitch.layout(x, y, x + toggleSwitch.getMeasuredWidth(), y + toggleSwitch.getMeasuredHeight());

        // The icon is pinned 5dp from the top plus its 7dp top padding, rather than centred like
        // the other children.
        y = AndroidUtilities.dp(5);
        x = !LocaleController.isRTL ? AndroidUtilities.dp(16) : width - iconView.getMeasuredWidth() - AndroidUtilities.dp(16);
        iconView.layout(x, y, x + iconView.getMeasuredWidth(), y + iconView.getMeasuredHeight());

        y = (height - accessoryView.getMeasuredHeight()) / 2;
        // The accessory sits 24dp in from the trailing edge, mirrored for RTL.
        x = LocaleController.isRTL ? AndroidUtilities.dp(24) : width - accessoryView.getMeasuredWidth() - AndroidUtilities.dp(24);
        accessoryView.layout(x, y, x + accessoryView.getMeasuredWidth(), y + accessoryView.getMeasuredHeight());

        if (dividerView != null) {
            // The divider fills the full width at the very bottom, inside the extra 1dp.
            dividerView.layout(0, height - dividerView.getMeasuredHeight(), width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored: the row is always 48dp, or 49dp with hasDivider,
        // and takes the width as given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(48);
        // The value may use the width less 24dp. The title may use the width less 95dp, which is
        // the 71dp start offset plus 24dp of end space. Both texts get exactly 20dp of height.
        valueView.measure(MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(24), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
        titleView.measure(MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(95), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
        iconView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        accessoryView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The switch is always measured at exactly 44 by 25dp, even when invisible, so its layout
        // position stays the same.
        toggleSwitch.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(44), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(25), MeasureSpec.EXACTLY));
        if (dividerView != null) {
            dividerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, AndroidUtilities.dp(hasDivider ? 49 : 48));
    }

    public SettingsCell(Context context, boolean divider) {
        super(context);
        titleView = new SimpleTextView(context, null);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(14);
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(titleView);

        valueView = new SimpleTextView(context, null);
        valueView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueView.setTextSize(13);
        valueView.setGravity(LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT);
        addView(valueView);

        toggleSwitch = new Switch(context);
        // The switch ignores touch and focus and does not mirror the pressed state, so the whole
        // row handles clicks and callers flip it with setChecked.
        toggleSwitch.setDuplicateParentStateEnabled(false);
        toggleSwitch.setFocusable(false);
        toggleSwitch.setFocusableInTouchMode(false);
        toggleSwitch.setClickable(false);
        toggleSwitch.setVisibility(INVISIBLE);
        addView(toggleSwitch);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Multiply mode tints the icon's pixels by the theme's grey icon colour.
        iconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
        iconView.setPadding(0, AndroidUtilities.dp(7), 0, 0);
        addView(iconView);

        accessoryView = new ImageView(context);
        accessoryView.setScaleType(ImageView.ScaleType.CENTER);
        addView(accessoryView);

        hasDivider = divider;

        if (divider) {
            dividerView = new View(context);
            dividerView.setBackgroundColor(Theme.getColor(Theme.key_divider));
            // Its real size comes from onMeasure, which remeasures it at full width and exactly
            // 1dp.
            addView(dividerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
        }
    }
}
