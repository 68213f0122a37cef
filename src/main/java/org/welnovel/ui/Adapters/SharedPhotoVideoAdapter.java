/*
 * Packs the inherited flat message list into grid rows: getItemCount divides by COLUMNS, rounding
 * up, and onBindViewHolder maps each slot back to a flat index. The grid's delegate sends item
 * taps to onItemClick and play taps to onCheckClick, and refuses long taps. Both hooks are empty
 * here.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.MessageObject;
import org.welnovel.ui.Cells.MediaGridLayout;

/**
 * The shared photos or videos of the cloud disk in rows of four; a tap on an item goes to
 * onItemClick with its index in the whole list, a tap on its check to onCheckClick.
 */
public class SharedPhotoVideoAdapter extends SharedMessagesAdapter {

    private static final int COLUMNS = 4;

    public SharedPhotoVideoAdapter(Context context, int mediaType) {
        super(context, mediaType);
    }

    public void onCheckClick(int position, MediaGridLayout cell, MessageObject messageObject, int a) {
    }

    public void onItemClick(int index, MediaGridLayout cell, MessageObject messageObject, int num) {
    }

    @Override
    public int getItemCount() {
        // Rounds up: 9 messages give (9 + 3) / 4 = 3 rows, the last holding a single item.
        return (messageCount() + COLUMNS - 1) / COLUMNS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MediaGridLayout cell = new MediaGridLayout(context);
        cell.setDelegate(new MediaGridLayout.MediaItemListener() {
            @Override
            public void onItemClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int index) {
                SharedPhotoVideoAdapter.this.onItemClick(pos, gridLayout, messageObject, index);
            }

            @Override
            public boolean onItemLongClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int index) {
                return false;
            }

            @Override
            public void onPlayClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int index) {
                onCheckClick(pos, gridLayout, messageObject, index);
            }
        });
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaGridLayout cell = (MediaGridLayout) holder.itemView;
        cell.setItemCount(COLUMNS);
        // Only the first row is marked as the top row.
        cell.setTopRow(position == 0);
        for (int i = 0; i < COLUMNS; i++) {
            // Row 2, slot 1 is index 9. Slots past the last message get null from messageAt; they
            // are still passed to bindMessage, but their selection is skipped.
            int index = position * COLUMNS + i;
            MessageObject message = messageAt(index);
            cell.bindMessage(i, index, message);
            if (message != null) {
                cell.setItemSelection(selectable, i, isSelected(message), false);
            }
        }
        // A fresh layout is requested after all four slots may have changed.
        cell.requestLayout();
    }
}
