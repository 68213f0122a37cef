package org.welnovel.ui.Cells;

import java.util.ArrayList;

import org.welnovel.messenger.LocaleController;

/**
 * Builds the item list of an options menu: each label goes with the action it runs, at the same
 * index of the two lists.
 */
public final class MenuItemHelper {

    private MenuItemHelper() {
    }

    public static void addItem(String key, int resId, ArrayList<CharSequence> items, int action, ArrayList<Integer> actions) {
        items.add(LocaleController.getString(key, resId));
        actions.add(action);
    }
}
