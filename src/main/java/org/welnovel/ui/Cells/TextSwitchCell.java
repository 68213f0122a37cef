/*
 * Builds a settings row with a single-line title, a smaller value line and a switch that stays
 * hidden until showSwitch is called. Layout mirrors under LocaleController.isRTL: text starts on
 * the leading side and the switch sits on the trailing side. onDraw adds an optional bottom
 * divider and an optional vertical separator, and onMeasure fixes the row at 61.5dp unless
 * multiline mode lets the value text set the height.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;

public class TextSwitchCell extends FrameLayout {

  private TextView valueView;
  private TextView titleView;
  private Switch switchView;
  private boolean showIconDivider;
  private boolean drawIconSeparator = false;
  private boolean multiline;

  /**
   * Uses 21dp as both start and end margin of the switch.
   */
  public TextSwitchCell(Context context) {
    this(context, 21);
  }

  public TextSwitchCell(Context context, int padding) {
    super(context);

    // FrameLayout skips onDraw by default, so without this the divider and separator would never
    // be drawn.
    setWillNotDraw(false);

    titleView = new TextView(context);
    titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    titleView.setLines(1);
    titleView.setMaxLines(1);
    titleView.setSingleLine(true);
    titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    // Title is 13dp from the top with 23dp on the leading side and 80dp on the trailing side,
    // leaving room for the switch; RTL swaps the two margins.
    addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 80 : 23, 13, LocaleController.isRTL ? 23 : 80, 0));

    valueView = new TextView(context);
    valueView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    valueView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
    valueView.setLines(1);
    valueView.setMaxLines(1);
    valueView.setSingleLine(true);
    valueView.setPadding(0, 0, 0, 0);
    valueView.setEllipsize(TextUtils.TruncateAt.END);
    // Value line sits 38dp from the top, below the title, with the same side margins.
    addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 80 : 23, 38, LocaleController.isRTL ? 23 : 80, 0));

    switchView = new Switch(context);
    // Hidden by default; only showSwitch makes it visible, and none of the setters do.
    switchView.setVisibility(View.GONE);
    addView(switchView, LayoutHelper.createFrame(37, 40, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, padding, 0, padding, 0));
    switchView.setFocusable(true);
  }

  public boolean isChecked() {
    return switchView.isChecked();
  }

  public void setChecked(boolean checked) {
    // Passes false where setCheckedWithIcon passes true, so the two differ only in that last
    // argument.
    switchView.setChecked(checked, false);
  }

  public void setCheckedWithIcon(boolean checked, int resId) {
    switchView.setIconChecked(checked, resId, true);
  }

  public void setDrawIconSeparator(boolean value) {
    this.drawIconSeparator = value;
  }

  public void setTitleAndValue(String text, CharSequence value, boolean divider) {
    titleView.setText(text);
    valueView.setText(value);
    // Here divider sets the bottom line; in setTitleValueCheckAndMultiline the divider argument
    // sets the switch state and needDivider sets the line.
    showIconDivider = divider;
  }

  public void setTitleValueAndCheck(String text, CharSequence value, boolean divider, int resId, boolean needDivider) {
    setTitleValueCheckAndMultiline(text, value, divider, resId, false, needDivider);
  }

  public void setTitleValueCheckAndMultiline(String text, CharSequence value, boolean divider, int resId, boolean multiline, boolean needDivider) {
    titleView.setText(text);
    valueView.setText(value);
    switchView.setIconChecked(divider, resId, false);
    valueView.setVisibility(VISIBLE);
    showIconDivider = needDivider;
    this.multiline = multiline;
    // Multiline removes the one-line limit and ellipsis and adds 14dp bottom padding; the flag
    // also switches onMeasure to an unspecified height.
    if (multiline) {
      valueView.setLines(0);
      valueView.setMaxLines(0);
      valueView.setSingleLine(false);
      valueView.setEllipsize(null);
      valueView.setPadding(0, 0, 0, AndroidUtilities.dp(14));
    } else {
      valueView.setLines(1);
      valueView.setMaxLines(1);
      valueView.setSingleLine(true);
      valueView.setEllipsize(TextUtils.TruncateAt.END);
      valueView.setPadding(0, 0, 0, 0);
    }
    // The switch is announced with the title text.
    switchView.setContentDescription(text);
  }

  public void setTitleValueAndSwitch(String text, CharSequence value, boolean divider, boolean needDivider) {
    // Passes resource id 0 and single-line mode.
    setTitleValueCheckAndMultiline(text, value, divider, 0, false, needDivider);
  }

  public void showSwitch() {
    if (switchView != null) {
      switchView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (showIconDivider) {
      // Drawn 1 px above the bottom edge, inset 20dp on the leading side only.
      canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
    }
    if (drawIconSeparator) {
      // The separator is 2 px wide, 22dp tall and 76dp from the trailing edge, with its top
      // computed by ActionBarLayout2.computeSize.
      int x = (LocaleController.isRTL ? AndroidUtilities.dp(76) : getMeasuredWidth() - AndroidUtilities.dp(76) - 1);
      int top = ActionBarLayout2.computeSize(22, getMeasuredHeight(), 2);
      canvas.drawRect(x, top, x + 2, top + AndroidUtilities.dp(22), Theme.dividerPaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (multiline) {
      // Height spec is unspecified, so the row grows with the wrapped value text; width is always
      // the given size, exactly.
      super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    } else {
      // Single-line rows are exactly 61.5dp tall whatever their content.
      super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(61.5f), MeasureSpec.EXACTLY));
    }
  }
}
