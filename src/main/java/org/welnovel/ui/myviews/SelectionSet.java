package org.welnovel.ui.myviews;

import android.widget.Checkable;

/**
 * Keeps at most one of several checkable items checked: checking one unchecks the one checked
 * before it (in any list or row that shares this set).
 */
public class SelectionSet {

    private Checkable checkedItem;

    public void select(Checkable item, boolean checked) {
        if (checked) {
            if (checkedItem != null && checkedItem != item) {
                checkedItem.setChecked(false);
            }
            checkedItem = item;
            item.setChecked(true);
        } else {
            item.setChecked(false);
            if (checkedItem == item) {
                checkedItem = null;
            }
        }
    }
}
