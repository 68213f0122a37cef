package org.welnovel.ui.moment.model;

/** An action of a moment's action popup: its title and icon. */
public class MomentAction {

    public final String title;
    public final int iconRes;

    public MomentAction(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
