package org.welnovel.ui.miniProgram.widget.pullextend;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.ui.miniProgram.adapter.MiniProgramListAdapter;

/**
 * The center's recent list: a recent program dragged up off the row is taken off the recent ones
 * (the header's delete, for the account the list is of).
 */
public class RecentSwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final ExtendCallback header;

    public RecentSwipeCallback(ExtendCallback header, int account) {
        super(0, ItemTouchHelper.UP);
        this.header = header;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        header.onDeleteConfirmed(true, viewHolder.getAdapterPosition() - MiniProgramListAdapter.headerCount);
    }
}
