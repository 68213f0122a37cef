package org.welnovel.ui.ActionBar;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A popup menu of the action bar's screens: a PopupWindow around the menu's layout. */
public class ActionBarPopupWindow extends PopupWindow {

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // a background lets an outside touch close the popup
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
