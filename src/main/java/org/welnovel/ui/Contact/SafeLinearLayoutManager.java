/*
 * LinearLayoutManager whose child layout catches IndexOutOfBoundsException and prints its stack
 * trace instead of propagating it. A layout pass that hits a bad index therefore ends early rather
 * than crashing the list.
 */
package org.welnovel.ui.Contact;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
        try {
            super.onLayoutChildren(recycler,state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
