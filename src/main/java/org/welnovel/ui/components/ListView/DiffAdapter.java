package org.welnovel.ui.components.ListView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

import org.welnovel.ui.components.common.RecyclerListView;

/**
 * A list adapter that, given the old and the new items, tells the list only what changed (items
 * are the same when equal), so it can animate the moves, inserts and removes.
 */
public abstract class DiffAdapter extends RecyclerListView.SelectionAdapter {

    /** One row: its view type and whether it takes taps. */
    public static class Item {
        public final int viewType;
        public final boolean selectable;

        public Item(int viewType, boolean selectable) {
            this.viewType = viewType;
            this.selectable = selectable;
        }
    }

    public void setItems(ArrayList<? extends Item> oldItems, ArrayList<? extends Item> newItems) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).viewType == newItems.get(newItemPosition).viewType;
            }
        }).dispatchUpdatesTo(this);
    }
}
