/*
 * getItemOffsets reserves a one-pixel gap under each row and onDraw draws a line into it; both
 * apply the same position test, so a line is drawn only where a gap was reserved.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A one-pixel divider between the rows of a list (none after the last), inset from the start like
 * the rows' text.
 */
public class ListItemSpacing extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A negative position gets no gap; with 5 items, positions 0 to 3 get 1 pixel and position
        // 4 gets none.
        outRect.set(0, 0, 0, adapter != null && position >= 0 && position < adapter.getItemCount() - 1 ? 1 : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (Theme.dividerPaint == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (adapter == null || position < 0 || position >= adapter.getItemCount() - 1) {
                continue;
            }
            // Adding the translation keeps the line under a row while it animates.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(AndroidUtilities.dp(15), y, parent.getWidth(), y, Theme.dividerPaint);
        }
    }
}
