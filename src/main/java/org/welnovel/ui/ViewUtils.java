package org.welnovel.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Small view set-up steps the screens share.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Gives the list a LinearLayoutManager of that orientation (RecyclerView.VERTICAL = 1). */
    public static void setLinearLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, reverseLayout));
        }
    }
}
