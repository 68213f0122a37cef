/*
 * Shows the photos of one MediaController album as MediaPhotoCell items in a RecyclerView, with
 * check marks taken from a selection list that the caller supplies. Each bound cell sends its
 * clicks, long clicks and check taps to hook methods, which do nothing in this class, along with
 * its position and entry. When checkedStyle is 1, a numbered check follows selectionKey order; any
 * other style shows a plain check based on entry membership.
 */
package org.welnovel.ui.Adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.Cells.MediaPhotoCell;

public class MediaAlbumAdapter extends RecyclerView.Adapter {
    private MediaController.AlbumEntry2 album;
    private boolean hidePlayIcon;

    private int checkedStyle = 0;
    /**
     * With checkedStyle 1 this list holds selection keys; otherwise it holds PhotoEntry objects,
     * as the two contains checks below assume.
     */
    private List selectedItems;

    public MediaController.AlbumEntry2 getAlbum() {
        return album;
    }

    /**
     * Returns null rather than throwing when the album or its photo list is missing, or when the
     * index is out of range.
     */
    public MediaController.PhotoEntry getEntry(int index) {
        if (album != null && album.photos != null && index >= 0 && index < album.photos.size())
            return album.photos.get(index);
        else
            return null;
    }

    public void setHidePlayIcon(boolean hidePlayIcon) {
        this.hidePlayIcon = hidePlayIcon;
    }

    public void onCellCheck(MediaPhotoCell view, MediaController.PhotoEntry photoEntry) {

    }

    public void onItemClick(int index, MediaController.PhotoEntry photoEntry) {

    }

    public void onItemLongClick(int index, MediaController.PhotoEntry photoEntry) {

    }

    /**
     * Bound cells are not refreshed; notifyDataSetChanged must follow for the change to show.
     */
    public void setCheckedStyle(int checkedStyle) {
        this.checkedStyle = checkedStyle;
    }

    /**
     * The list is kept by reference and bound cells are not refreshed here.
     */
    public void setSelectedItems(List selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setAlbum(MediaController.AlbumEntry2 album) {
        this.album = album;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (album == null || album.photos == null)
            return 0;
        else
            return album.photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaPhotoCell cell = (MediaPhotoCell) holder.itemView;
        cell.setCheckVisible(true, checkedStyle);

        MediaController.PhotoEntry entry = album.photos.get(position);
        if (checkedStyle == 1) {
            if (selectedItems != null && entry != null && selectedItems.contains(entry.selectionKey)) {
                // The number is the entry's zero-based place in selectedItems: with keys [k3, k7],
                // the entry keyed k7 gets 1.
                cell.setCheckedWithNumber(true, selectedItems.indexOf(entry.selectionKey), false);
            } else {
                cell.setCheckedWithNumber(false, -1, false);
            }
        } else if (selectedItems != null) {
            cell.setChecked(selectedItems.contains(entry), false);
        } else {
            cell.setChecked(false, false);
        }
        cell.setEntry(entry);

        cell.setCheckClickListener(v -> onCellCheck(cell, entry));
        cell.setOnClickListener(v -> onItemClick(position, entry));
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(position, entry);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MediaPhotoCell cell = new MediaPhotoCell(parent.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // On re-attach, a cell recomputes its numbered check from selectedItems, so the
                // numbering follows selection changes made while it was off screen, without a
                // rebind.
                if (checkedStyle == 1) {
                    if (selectedItems != null && getCurrentEntry() != null) {
                        int num = selectedItems.indexOf(getCurrentEntry().selectionKey);
                        setCheckedWithNumber(num >= 0, num, false);
                    } else {
                        setCheckedWithNumber(false, -1, false);
                    }
                }
            }
        };
        // Applied only when a cell is created, so a later setHidePlayIcon affects only cells
        // created after it.
        cell.setHidePlayIcon(hidePlayIcon);
        // -1 is MATCH_PARENT for both width and height.
        cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        return new RecyclerView.ViewHolder(cell) {
        };
    }
}
