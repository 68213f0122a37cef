/*
 * Builds its rows from the inherited media data, one SharedLinkCell per loaded message, and shows
 * each check from the shared selection. Both listeners are rebuilt on each bind and pass the row
 * position, with -1 as the last argument, to onCheckClick and onItemClick, which are empty here.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.ui.Cells.SharedLinkCell;

/** The shared links of the cloud disk, a row each; taps go to onItemClick, taps on the check to onCheckClick. */
public class SharedLinksAdapter extends SharedMessagesAdapter {

    public SharedLinksAdapter(Context context) {
        super(context, MediaDataController2.TYPE_LINK);
    }

    public void onCheckClick(int position, SharedLinkCell cell, MessageObject messageObject, int a) {
    }

    public void onItemClick(int index, SharedLinkCell cell, MessageObject messageObject, int a) {
    }

    @Override
    public int getItemCount() {
        return messageCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new SharedLinkCell(context)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharedLinkCell cell = (SharedLinkCell) holder.itemView;
        MessageObject message = messageAt(position);
        cell.setMessageInSelectMode(selectable, message, position != getItemCount() - 1);
        // The check state is set even when rows are not selectable.
        cell.setChecked(isSelected(message), false);
        // The lambdas capture the position at bind time; after rows move, only a rebind (for
        // example through update) gives them the new positions.
        cell.setCheckClickListener(v -> onCheckClick(position, cell, message, -1));
        cell.setOnClickListener(v -> onItemClick(position, cell, message, -1));
    }
}
