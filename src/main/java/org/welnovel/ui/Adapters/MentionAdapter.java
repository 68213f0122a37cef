/*
 * Builds its rows from the inherited media data, one SharedDocumentCell per loaded message, with
 * the check state read from the shared selection. onCellClick and onIndexedClick are empty here,
 * so taps have no effect in this class itself.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.ui.Cells.SharedDocumentCell;

/**
 * The shared files or music of the cloud disk, a row each; a tap on a row's check goes to
 * onCellClick, a tap on the row to onIndexedClick (CellClickListener2, IndexedClickListener).
 */
public class MentionAdapter extends SharedMessagesAdapter {

    public MentionAdapter(Context context, int mediaType) {
        super(context, mediaType);
    }

    public void onCellClick(int position, SharedDocumentCell cell, MessageObject messageObject, int a) {
    }

    public void onIndexedClick(int index, SharedDocumentCell cell, MessageObject messageObject, int a) {
    }

    @Override
    public int getItemCount() {
        return messageCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The last flag is true only for music, decided by the media type given at construction.
        SharedDocumentCell cell = new SharedDocumentCell(context, SharedDocumentCell.TYPE_CHECKBOX_END, 0, mediaType == MediaDataController2.TYPE_MUSIC);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
        MessageObject message = messageAt(position);
        // The third argument is true for every row but the last.
        cell.setMessageInSelectMode(selectable, message, position != getItemCount() - 1);
        if (selectable) {
            // When rows are not selectable, the check keeps whatever state the cell had.
            cell.setChecked(isSelected(message), false);
        }
        cell.setCheckClickListener(new CellClickListener2(this, cell, message));
        cell.setOnClickListener(new IndexedClickListener(this, position, cell, message));
    }
}
