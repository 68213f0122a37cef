package org.welnovel.ui.Cells;

import java.util.List;

import org.welnovel.messenger.LocaleController;

/**
 * Collects the rows of an action sheet and, in step, the action code each row stands for, so a
 * sheet whose optional rows are left out still maps a tapped position to its action.
 */
public final class ActionSheetItems {

    private ActionSheetItems() {
    }

    public static void addItem(String key, int resId, List<CharSequence> items, int action, List<Integer> actions) {
        items.add(LocaleController.getString(key, resId));
        actions.add(action);
    }
}
