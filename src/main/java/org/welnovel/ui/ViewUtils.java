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
    /** Puts the cursor of an edit field after its last character. */
    public static void moveCursorToEnd(android.widget.EditText editText) {
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
    }

    public static void setLinearLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, reverseLayout));
        }
    }
}
