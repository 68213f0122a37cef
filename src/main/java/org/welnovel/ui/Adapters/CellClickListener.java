/*
 * Click listener that hands a fixed cell and object to its adapter's onCellClicked;
 * AudioListAdapter makes one on each bind with the row's selection key.
 */
package org.welnovel.ui.Adapters;

import android.view.View;

import org.welnovel.ui.Cells.SharedDocumentCell;

public final class CellClickListener implements View.OnClickListener {
    public final AudioListAdapter adapter;
    public final SharedDocumentCell cell;
    public final Object item;

    public CellClickListener(AudioListAdapter audioListAdapter, SharedDocumentCell sharedAudioCell, Object obj) {
        this.adapter = audioListAdapter;
        this.cell = sharedAudioCell;
        this.item = obj;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onCellClicked(this.cell, this.item);
    }
}
