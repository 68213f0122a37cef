package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;
import org.welnovel.ui.ptcells.UserCell;

/**
 * A user row (avatar, name, status) with a switch at its end. padding is the switch's distance
 * from the end in dp; the switch shows only when needSwitch is set. checkbox and admin are the
 * row's check mark and admin mark, which this row does not draw (0 and false).
 */
public class UserCellWithSwitch extends UserCell {

    private final Switch switchView;

    public UserCellWithSwitch(Context context, int padding, int checkbox, boolean admin, boolean needSwitch) {
        super(context);
        switchView = new Switch(context);
        switchView.setVisibility(needSwitch ? View.VISIBLE : View.GONE);
        addView(switchView, LayoutHelper.createFrame(37, 40, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, padding, 0, padding, 0));
    }

    public Switch getSwitchView() {
        return switchView;
    }
}
