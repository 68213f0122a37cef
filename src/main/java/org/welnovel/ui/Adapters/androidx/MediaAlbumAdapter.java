/*
 * Binds the photos of one album entry to MediaPhotoCell views and reports check, click and
 * long-click events through onCellClick, onItemClick and onItemLongClick, which do nothing here
 * and are meant to be overridden. setAlbumEntry swaps the data and refreshes the list.
 * selectedItems, sizes, checkedStyle and hidePlayIcon are only stored, and are read later during
 * binding or cell creation. In check style 1, selectedItems is searched by image id and a selected
 * cell shows its index; in other styles it is searched by entry. Cells re-read their numbered
 * state when attached to the window.
 */
package org.welnovel.ui.Adapters.androidx;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.Cells.MediaPhotoCell;

/**
 * description: 相册adapter
 */
public class MediaAlbumAdapter extends RecyclerView.Adapter {

    private MediaController.AlbumEntry2 albumEntry;
    private List selectedItems;
    private ArrayList<Point> sizes;
    private boolean hidePlayIcon;
    private int checkedStyle = 0;

    public MediaController.AlbumEntry2 getAlbumEntry() {
        return albumEntry;
    }

    /**
     * Returns null instead of throwing when no album or photo list is set or the position is out
     * of range; with 5 photos, position 5 or -1 gives null.
     */
    public MediaController.PhotoEntry getEntryAt(final int position) {
        if (albumEntry == null || (albumEntry.photos == null) || (position < 0 || position >= albumEntry.photos.size())) {
            return null;
        }
        return albumEntry.photos.get(position);
    }

    public void setHidePlayIcon(boolean hidePlayIcon) {
        this.hidePlayIcon = hidePlayIcon;
    }

    public void onCellClick(MediaPhotoCell cell, MediaController.PhotoEntry entry) {}

    public void onItemClick(int position, MediaController.PhotoEntry entry) {}

    public void onItemLongClick(int position, MediaController.PhotoEntry entry) {}

    public void setCheckedStyle(int style) {
        checkedStyle = style;
    }

    public void setSelectedItems(List items) {
        selectedItems = items;
    }

    public void setSizes(ArrayList<Point> points) {
        sizes = points;
    }

    public void setAlbumEntry(MediaController.AlbumEntry2 entry) {
        albumEntry = entry;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (albumEntry == null) {
            return 0;
        }
        return albumEntry.photos == null ? 0 : albumEntry.photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds only MediaPhotoCell views.
        MediaPhotoCell cell = (MediaPhotoCell) holder.itemView;
        // Size mode 0 is used when no size list was given, mode 2 otherwise.
        if (sizes == null) {
            cell.setSizeMode(0);
        } else {
            cell.setSizeMode(2);
        }
        cell.setCheckVisible(true, checkedStyle);
        MediaController.PhotoEntry entry = albumEntry.photos.get(position);
        // style 1 shows the selection number
        if (checkedStyle == 1) {
            if (selectedItems != null && entry != null && selectedItems.contains(entry.imageId)) {
                // The number shown is the image id's index in selectedItems, so the first selected
                // photo gets 0.
                cell.setCheckedWithNumber(true, selectedItems.indexOf(entry.imageId), false);
            } else {
                cell.setCheckedWithNumber(false, -1, false);
            }
        } else {
            if (selectedItems != null) {
                // Outside style 1 the list is matched against the entry object, not its image id.
                cell.setChecked(selectedItems.contains(entry), false);
            } else {
                cell.setChecked(false, false);
            }
        }
        cell.setEntry(entry);
        // A new listener is made on each bind so the captured cell and entry match what the
        // recycled view now shows.
        cell.setCheckClickListener(new CellClickListener(this,cell,entry));
        cell.setOnClickListener(v -> dispatchItemClick(position, entry, v));
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(position, entry);
                // Returning false leaves the long press unconsumed, so the view's click handling
                // can still run when the press ends.
                return false;
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resyncs the numbered check on attach, since the selection may have changed while the
        // view was off screen; an id not in selectedItems gives index -1 and an unchecked cell.
        MediaPhotoCell cell = new MediaPhotoCell(parent.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (checkedStyle == 1) {
                    if (selectedItems != null && getCurrentEntry() != null) {
                        int position = selectedItems.indexOf(getCurrentEntry().imageId);
                        setCheckedWithNumber(position >= 0, position, false);
                    } else {
                        setCheckedWithNumber(false, -1, false);
                    }
                }
            }
        };
        // hidePlayIcon is read only here, so changing it later affects only cells created
        // afterwards.
        cell.setHidePlayIcon(hidePlayIcon);
        cell.setSizeMode(2);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    /**
     * Static forwarders to the hooks; the view argument is not used.
     */
    public static void handleCellClick(final MediaAlbumAdapter adapter,
                                               final MediaPhotoCell cell,
                                               final MediaController.PhotoEntry entry,
                                               final View view){
        adapter.onCellClick(cell,entry);
    }

    public static void handleItemClick(final MediaAlbumAdapter adapter,
                                                final int position,
                                              final MediaController.PhotoEntry entry,
                                              final View view){
        adapter.onItemClick(position,entry);
    }

    private void dispatchCellClick(final MediaPhotoCell cell, final MediaController.PhotoEntry entry, final View view) {
        onCellClick(cell,entry);
    }

    private void dispatchItemClick(final int position, final MediaController.PhotoEntry entry, final View view) {
        onItemClick(position, entry);
    }
}
