/*
 * Binds a list of media entries to SharedDocumentCell rows in a RecyclerView and checks each row
 * whose selection key is in a list the caller supplies. Row taps reach onItemClicked with the
 * entry and its position. Check taps reach onCellClicked through CellClickListener with the
 * selection key. Set the icon type and music mode before rows are first created, because cells
 * read them only when they are built.
 */
package org.welnovel.ui.Adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.Cells.SharedDocumentCell;

/**
 * Shows entries as SharedDocumentCell rows; onItemClicked and onCellClicked do nothing here and are
 * meant to be overridden.
 */
public class AudioListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for getItemCount and onBindViewHolder; setEntries replaces its contents, never
     * the list object itself.
     */
    private List audioEntries = new ArrayList();
    /**
     * Holds the caller's own list, so the caller's later changes show only when rows are bound
     * again; null means no row is checked.
     */
    private List selectedItems = new ArrayList();
    private int iconType = 0;
    private boolean musicList = false;

    /**
     * Forwards to the adapter's onItemClicked hook, so an override in a subclass receives the
     * call.
     */
    public static void performItemClick(AudioListAdapter adapter, SharedDocumentCell cell, Object item, int position, View v) {
        adapter.onItemClicked(cell, item, position);
    }

    public static void performCellClick(AudioListAdapter adapter, SharedDocumentCell cell, Object item, View v) {
        adapter.onCellClicked(cell, item);
    }

    private void handlePositionClick(SharedDocumentCell sharedPhotoCell, Object item, int position, View v) {
        onItemClicked(sharedPhotoCell, item, position);
    }

    private void handleCellClick(SharedDocumentCell sharedAudioCell, Object item, View v) {
        onCellClicked(sharedAudioCell, item);
    }

    public void onItemClicked(SharedDocumentCell cell, Object item, int postion) {
    }

    public void onCellClicked(SharedDocumentCell cell, Object item) {
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setMusicList(boolean musicList) {
        this.musicList = musicList;
    }

    public void setSelectedItems(List selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void clearEntries() {
        audioEntries.clear();
    }

    /**
     * Reports removal of the old range before clearing, then a full refresh once the new entries
     * are copied in; the contents are copied, so later changes to the given list do not reach the
     * adapter.
     */
    public void setEntries(List entries) {
        notifyItemRangeRemoved(0, audioEntries.size());
        audioEntries.clear();
        audioEntries.addAll(entries);
        notifyDataSetChanged();
    }

    /** The entries of a list not loaded yet (null) show as none. */
    public void setData(List entries) {
        setEntries(entries != null ? entries : new ArrayList());
    }

    @Override
    public int getItemCount() {
        return audioEntries == null ? 0 : audioEntries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharedDocumentCell sharedAudioCell = (SharedDocumentCell) holder.itemView;
        Object item = audioEntries.get(position);
        // The third argument is false only for the last row; with 5 entries, only position 4 gets
        // false.
        sharedAudioCell.setItem(true, item, position != getItemCount() - 1);
        // The object tracked in the selection list; plain items are tracked as themselves
        Object listFile;
        if (item instanceof MediaController.AudioEntry) {
            listFile = ((MediaController.AudioEntry) item).selectionKey;
        } else if (item instanceof MediaController.AlbumEntry) {
            listFile = ((MediaController.AlbumEntry) item).selectionKey;
        } else if (item instanceof MediaController.PhotoEntry) {
            listFile = ((MediaController.PhotoEntry) item).selectionKey;
        } else {
            listFile = item;
        }

        // Matching uses the list's contains, so keys are compared with equals.
        if (selectedItems != null && selectedItems.contains(listFile)) {
            sharedAudioCell.setChecked(true, false);
        } else {
            sharedAudioCell.setChecked(false, false);
        }
        // Row taps pass the entry itself and its position; the check listener below passes the
        // selection key instead.
        sharedAudioCell.setOnClickListener(v -> handlePositionClick(sharedAudioCell, item, position, v));
        sharedAudioCell.setCheckClickListener(new CellClickListener(this, sharedAudioCell, listFile));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same cell type; iconType and musicList are read here, so changing
        // them later affects only cells created afterwards.
        View cell = new SharedDocumentCell(parent.getContext(), 2, iconType, musicList);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

}
