package org.welnovel.ui.components.ChatAttachView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a {@link GridViewPager}: each item is inflated from one layout and bound by
 * {@link #onBindItem}; the pager lays them out in pages of its page item count.
 */
public abstract class AttachAdapter<T> {
    private final int resourceId;
    private final List<T> items;
    private Runnable observer;
    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;

    public AttachAdapter(int resourceId, List<T> items) {
        this.resourceId = resourceId;
        this.items = items != null ? items : new ArrayList<>();
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Inflates the item's layout (not attached to the parent), binds it and hands its taps to the listeners set. */
    View createItemView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        T item = items.get(position);
        onBindItem(view, position, item);
        if (itemClickListener != null) {
            view.setOnClickListener(v -> itemClickListener.onItemClick(v, position, item));
        }
        if (itemLongClickListener != null) {
            view.setOnLongClickListener(v -> {
                itemLongClickListener.onItemLongClick(v, position, item);
                return true;
            });
        }
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        itemLongClickListener = listener;
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }

    /** The pager builds its pages again from the items. */
    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    public abstract void onBindItem(View itemView, int position, T item);
}
