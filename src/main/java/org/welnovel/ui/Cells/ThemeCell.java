package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.redpacket.RedPacketTheme;

/**
 * A theme row of the chat settings: the theme's name, marked while it is the active theme; or a
 * red packet theme of the theme grid, marked while it is the chosen one.
 */
public class ThemeCell extends RadioCell {

    private RedPacketTheme redPacketTheme;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();

    public ThemeCell(Context context) {
        super(context);
    }

    public void setTheme(Theme.ThemeInfo theme, boolean divider) {
        boolean dark = "dark.attheme".equals(theme.fileName);
        String name = dark ? LocaleController.getString("ThemeDark", R.string.ThemeDark)
                : LocaleController.getString("ThemeDay", R.string.ThemeDay);
        setTextAndCheck(name, theme == Theme.getActiveTheme(), divider);
    }

    public void setTheme(RedPacketTheme theme) {
        if (redPacketTheme == null) {
            // a tile of the four-column grid: the theme's icon over its title, centred
            textView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 2, 0, 2, 0));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(AndroidUtilities.dp(2));
        }
        redPacketTheme = theme;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, theme.getIconRes(), 0, 0);
        setTextAndCheck(theme.getTitle(), isSelected(), false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (redPacketTheme != null) {
            setTextAndCheck(redPacketTheme.getTitle(), selected, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (redPacketTheme != null) {
            // as tall as the icon and title need, not a settings row's height
            measureChildWithMargins(textView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            setMeasuredDimension(getMeasuredWidth(), textView.getMeasuredHeight() + AndroidUtilities.dp(16));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (redPacketTheme == null) {
            super.onDraw(canvas);
        } else if (isChecked()) {
            // the chosen theme's tile is framed in place of a radio mark
            framePaint.setColor(Theme.getColor("key_rpm_theme_color"));
            frameRect.set(AndroidUtilities.dp(3), AndroidUtilities.dp(3), getMeasuredWidth() - AndroidUtilities.dp(3), getMeasuredHeight() - AndroidUtilities.dp(3));
            canvas.drawRoundRect(frameRect, AndroidUtilities.dp(6), AndroidUtilities.dp(6), framePaint);
        }
    }
}
