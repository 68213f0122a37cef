package org.welnovel.ui.redpacket;

import java.io.Serializable;

/**
 * A red packet theme: its key (sent with the packet, so the opener plays the theme's animation),
 * its title and icon in the theme grid, and the greeting offered as the packet's default text.
 */
public class RedPacketTheme implements Serializable {

    private int iconRes;
    private String title;
    private String themeKey;
    private String hint;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
