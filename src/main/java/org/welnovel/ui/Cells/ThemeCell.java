package org.welnovel.ui.Cells;

import android.content.Context;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A theme row of the chat settings: the theme's name, marked while it is the active theme.
 */
public class ThemeCell extends RadioCell {

    public ThemeCell(Context context) {
        super(context);
    }

    public void setTheme(Theme.ThemeInfo theme, boolean divider) {
        boolean dark = "dark.attheme".equals(theme.fileName);
        String name = dark ? LocaleController.getString("ThemeDark", R.string.ThemeDark)
                : LocaleController.getString("ThemeDay", R.string.ThemeDay);
        setTextAndCheck(name, theme == Theme.getActiveTheme(), divider);
    }
}
