package org.welnovel.ui.Cells;

import android.content.Context;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.redpacket.RedPacketTheme;

/**
 * A theme row of the chat settings: the theme's name, marked while it is the active theme; or a
 * red packet theme of the theme grid, marked while it is the chosen one.
 */
public class ThemeCell extends RadioCell {

    private RedPacketTheme redPacketTheme;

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
        redPacketTheme = theme;
        setTextAndCheck(theme.getTitle(), isSelected(), false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (redPacketTheme != null) {
            setTextAndCheck(redPacketTheme.getTitle(), selected, false);
        }
    }
}
