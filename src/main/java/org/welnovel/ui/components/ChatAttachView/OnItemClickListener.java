package org.welnovel.ui.components.ChatAttachView;

import android.view.View;

/** A tap on an item of an {@link AttachAdapter}'s grid. */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
