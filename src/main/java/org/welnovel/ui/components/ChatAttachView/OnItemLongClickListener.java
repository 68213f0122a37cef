package org.welnovel.ui.components.ChatAttachView;

import android.view.View;

/** A long press on an item of an {@link AttachAdapter}'s grid. */
public interface OnItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T item);
}
