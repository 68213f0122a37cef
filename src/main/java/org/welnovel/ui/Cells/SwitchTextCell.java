/*
 * A settings row with a title, an optional second-line value and a switch on the trailing edge.
 * initViews builds the three child views, and setNeedLock can throw them away and build them again
 * with a locked switch. The setText methods choose between a single-line layout and a
 * title-plus-value layout and record whether a divider is needed. onMeasure and onDraw read those
 * recorded flags to pick the row height and draw the bottom divider. The switch ignores touches
 * itself, so whoever handles clicks on the row must call setChecked.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;

public class SwitchTextCell extends FrameLayout {

    private Context context;
    private TextView titleView;
    private TextView valueView;
    private Switch switchView;
    private boolean divider;
    /**
     * An explicit row height in pixels, used as given without dp conversion; zero means the height
     * is chosen from whether the value line is visible.
     */
    private int fixedHeight;
    private boolean multiline;
    /**
     * False when the constructors call initViews, so a locked switch is built only when
     * setNeedLock(true) rebuilds the views.
     */
    private boolean needLock;

    public SwitchTextCell(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public SwitchTextCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 64 : 20, 0, LocaleController.isRTL ? 17 : 64, 0));

        valueView = new TextView(context);
        valueView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setPadding(0, 0, 0, 0);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 64 : 20, 35, LocaleController.isRTL ? 17 : 64, 0));

        // In the locked case the switch gets a lock drawable and is disabled.
        if (needLock) {
            FileLog.d("needLockIcon11");
            switchView = new Switch(context);
            switchView.setLockDrawable(R.drawable.switch_to_on_lock);
            switchView.setEnabled(false);
        } else {
            switchView = new Switch(context);
        }
        // The switch is made non-focusable and non-clickable, and does not mirror the row's
        // pressed state, so taps land on the row and the switch changes only through setChecked.
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        // The switch box measures 34 by 17 and is vertically centred on the trailing side: the
        // right in left-to-right layouts, the left in right-to-left ones.
        addView(switchView, LayoutHelper.createFrame(34, 17, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));

    }

    public boolean isNeedLock() {
        return needLock;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Passing true removes all child views and builds them again, so titles, values, checked state
     * and text size set earlier are lost and must be set after this call. Passing false only
     * updates the flag, and views already built stay as they are.
     */
    public void setNeedLock(boolean need) {
        needLock = need;
        if (need) {
            removeAllViews();
            initViews(context);
        }
    }

    public void setTitleTextSize(int size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked, true);
    }

    public void setFixedHeight(int value) {
        fixedHeight = value;
    }

    public void setTextAndDivider(final String text, boolean needDivider) {
        titleView.setText(text);
        multiline = false;
        divider = needDivider;
        valueView.setVisibility(GONE);
        // A height of -1 is MATCH_PARENT with no top margin, so the single title line is
        // vertically centred across the whole row.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.height = -1;
        layoutParams.topMargin = 0;
        titleView.setLayoutParams(layoutParams);
        // Drawing is skipped unless a divider is needed, so onDraw runs only when there is a line
        // to paint.
        setWillNotDraw(!divider);
    }

    /**
     * Unlike setChecked, this calls the switch with false as its second argument;
     * setTextAndDivider leaves the switch untouched.
     */
    public void setTextChecked(final String text, boolean checked, boolean needDivider) {
        titleView.setText(text);
        multiline = false;
        switchView.setChecked(checked, false);
        divider = needDivider;
        valueView.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.height = -1;
        layoutParams.topMargin = 0;
        titleView.setLayoutParams(layoutParams);
        setWillNotDraw(!divider);
    }

    public void setTextValueChecked(final String text, String value, boolean checked, boolean multiline, boolean needDivider) {
        titleView.setText(text);
        valueView.setText(value);
        switchView.setChecked(checked, false);
        divider = needDivider;
        valueView.setVisibility(VISIBLE);
        this.multiline = multiline;
        // Multiline mode lets the value wrap with no ellipsis and adds 11dp of bottom padding. It
        // also makes onMeasure size the row from its content instead of using a fixed height.
        if (multiline) {
            valueView.setLines(0);
            valueView.setMaxLines(0);
            valueView.setSingleLine(false);
            valueView.setEllipsize(null);
            valueView.setPadding(0, 0, 0, AndroidUtilities.dp(11));
        } else {
            valueView.setLines(1);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            valueView.setPadding(0, 0, 0, 0);
        }
        // A height of -2 is WRAP_CONTENT with a 10dp top margin, so the title sits above the
        // value, which is placed at a top offset of 35.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.height = -2;
        layoutParams.topMargin = AndroidUtilities.dp(10);
        titleView.setLayoutParams(layoutParams);
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn half a dp above the bottom edge, 1dp thick, from 20dp past the left
        // padding to the right padding.
        if (divider) {
            Theme.dividerPaint.setColor(Theme.getColor("key_global_divider"));
            Theme.dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));
            int x = getPaddingLeft();
            canvas.drawLine(x + AndroidUtilities.dp(20), getHeight() - AndroidUtilities.dp(0.5f), getWidth() - getPaddingRight(), getHeight() - AndroidUtilities.dp(0.5f), Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In multiline mode the height is UNSPECIFIED, so the row takes the height of its laid-out
        // children.
        if (multiline) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            // For example, with no fixed height, the value shown, a divider and a density of 2,
            // the height is 64×2 + 1 = 129 exact pixels; without the value it would be 81.
            int height = (fixedHeight != 0 ? fixedHeight : AndroidUtilities.dp(valueView.getVisibility() == VISIBLE ? 64 : 40)) + (divider ? 1 : 0);
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // Disabling dims the title and value to half opacity; the switch keeps its own look.
        if (value) {
            titleView.setAlpha(1.0f);
            valueView.setAlpha(1.0f);
        } else {
            titleView.setAlpha(0.5f);
            valueView.setAlpha(0.5f);
        }
    }
}
