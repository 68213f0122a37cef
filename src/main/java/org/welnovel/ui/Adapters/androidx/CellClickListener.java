/*
 * Forwards a click on a photo cell's check control to the adapter's onCellClick, passing the cell
 * and photo entry fixed when the listener was built; the clicked view itself is ignored.
 */
package org.welnovel.ui.Adapters.androidx;

import android.view.View;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.Cells.MediaPhotoCell;

public final
class CellClickListener implements View.OnClickListener{

    public final MediaAlbumAdapter adapter;
    public final MediaPhotoCell cell;
    public final MediaController.PhotoEntry entry;

    public CellClickListener(final MediaAlbumAdapter adapter,
                      final MediaPhotoCell cell,
                      final MediaController.PhotoEntry entry) {
        this.adapter=adapter;
        this.cell=cell;
        this.entry=entry;
    }

    @Override
    public final void onClick(final View view) {
        adapter.onCellClick(cell,entry);
    }
}
