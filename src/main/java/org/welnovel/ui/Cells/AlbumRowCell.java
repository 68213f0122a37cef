package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.components.LayoutHelper;

/** One row of the gallery's album grid: up to as many album tiles as the grid has columns. */
public class AlbumRowCell extends LinearLayout {

    public interface AlbumRowCellDelegate {
        void onAlbumClick(MediaController.AlbumEntry2 albumEntry);
    }

    private final ArrayList<AlbumCell> cells = new ArrayList<>();
    private AlbumRowCellDelegate delegate;

    public AlbumRowCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setDelegate(AlbumRowCellDelegate delegate) {
        this.delegate = delegate;
    }

    /** Makes the row hold count tiles. */
    public void setAlbumsCount(int count) {
        while (cells.size() < count) {
            AlbumCell cell = new AlbumCell(getContext());
            cell.setOnClickListener(v -> {
                if (delegate != null && cell.entry != null) {
                    delegate.onAlbumClick(cell.entry);
                }
            });
            cells.add(cell);
            addView(cell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
        }
        for (int a = 0; a < cells.size(); a++) {
            cells.get(a).setVisibility(a < count ? VISIBLE : GONE);
        }
    }

    /** Shows the album in tile index; null leaves the tile empty. */
    public void setAlbum(int index, MediaController.AlbumEntry2 albumEntry) {
        if (index < 0 || index >= cells.size()) {
            return;
        }
        AlbumCell cell = cells.get(index);
        cell.setEntry(albumEntry);
        cell.setVisibility(albumEntry != null ? VISIBLE : INVISIBLE);
    }
}
