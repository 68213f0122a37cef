package org.welnovel.ui.myviews;

import android.widget.Checkable;

/**
 * One choice among several checkable items (tabs, rows): selecting an item checks it and unchecks
 * the one selected before; deselecting unchecks it.
 */
public class SelectionSet {

    private Checkable selected;

    public void setSelected(Checkable item, boolean select) {
        if (item == null) {
            return;
        }
        if (select) {
            if (selected != null && selected != item) {
                selected.setChecked(false);
            }
            selected = item;
            item.setChecked(true);
        } else {
            item.setChecked(false);
            if (selected == item) {
                selected = null;
            }
        }
    }

    public Checkable getSelected() {
        return selected;
    }
}
