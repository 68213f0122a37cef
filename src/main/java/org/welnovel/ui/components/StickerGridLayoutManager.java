/*
 * Computes, for a grid of 100 columns, which items share a row and how many columns each gets.
 * Each item is scaled to the row height maxSizePerRow, rows are filled left to right until the
 * next item would overflow the usable width, and the row's 100 columns are split in proportion to
 * the scaled widths. The result is cached and rebuilt lazily by prepare() whenever the item count
 * or width changes; the adapter callbacks only reset the cached count so the next query rebuilds.
 * Subclasses supply each item's size.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A grid whose rows hold items of different widths (GIFs by their aspect ratio): each row is about
 * maxSizePerRow pixels tall, items are put into rows while they fit the width, and each item spans
 * columns in proportion to its width (the grid has 100 columns).
 */
public abstract class StickerGridLayoutManager extends GridLayoutManager {

    /** An item's width and height, in any unit. */
    public static class ItemSize {
        public float width;
        public float height;
    }

    /**
     * Span units per row; a span of 100 is a full row.
     */
    private static final int COLUMNS = 100;
    private final int maxSizePerRow;
    private final SparseIntArray spanSizes = new SparseIntArray();
    private final ArrayList<int[]> rows = new ArrayList<>();
    /**
     * -1 never equals a real count, so it forces prepare() to rebuild on its next call.
     */
    private int laidOutCount = -1;
    private int laidOutWidth;

    public StickerGridLayoutManager(Context context, int maxSizePerRow) {
        super(context, COLUMNS);
        this.maxSizePerRow = maxSizePerRow;
    }

    protected abstract ItemSize getItemSize(int position);

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        laidOutCount = -1;
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        laidOutCount = -1;
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        laidOutCount = -1;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        laidOutCount = -1;
    }

    /**
     * Rebuilds spanSizes and rows only when the item count or usable width differs from the last
     * build, so repeated queries stay cheap.
     */
    private void prepare() {
        int count = getItemCount();
        // Kept at least 1 so the fit test below works before the view has been measured.
        int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1);
        if (count == laidOutCount && width == laidOutWidth) {
            return;
        }
        laidOutCount = count;
        laidOutWidth = width;
        spanSizes.clear();
        rows.clear();
        int rowStart = 0;
        float rowWidth = 0;
        float[] widths = new float[count];
        for (int a = 0; a < count; a++) {
            ItemSize size = getItemSize(a);
            // Width the item would have at row height. For example, 200x100 with maxSizePerRow 100
            // gives 200; a zero height counts as a square of maxSizePerRow.
            float w = size.height > 0 ? size.width / size.height * maxSizePerRow : maxSizePerRow;
            widths[a] = w;
            // a > rowStart keeps at least one item in every row, so an item wider than the whole
            // row still gets a row of its own.
            if (a > rowStart && rowWidth + w > width) {
                closeRow(rowStart, a, widths, rowWidth);
                rowStart = a;
                rowWidth = 0;
            }
            rowWidth += w;
        }
        if (count > rowStart) {
            closeRow(rowStart, count, widths, rowWidth);
        }
    }

    /**
     * Splits the 100 columns over items start..end-1 by their share of rowWidth; the last item
     * takes whatever is left so the row sums to exactly 100. For widths 200 and 100, rowWidth 300:
     * the first gets round(66.7) = 67, the second the remaining 33.
     */
    private void closeRow(int start, int end, float[] widths, float rowWidth) {
        int left = COLUMNS;
        for (int a = start; a < end; a++) {
            int span = a == end - 1 ? left : Math.max(1, Math.round(widths[a] / rowWidth * COLUMNS));
            // Leaves at least one column for each item still to come in the row.
            span = Math.min(span, left - (end - 1 - a));
            spanSizes.put(a, Math.max(1, span));
            left -= span;
        }
        rows.add(new int[]{start, end});
    }

    public int getSpanSizeAt(int position) {
        prepare();
        // Positions without a stored span take the full 100 columns.
        return spanSizes.get(position, COLUMNS);
    }

    /**
     * True only for positions inside the first row; false when there are no items.
     */
    public boolean isFirstRow(int position) {
        prepare();
        return !rows.isEmpty() && position >= rows.get(0)[0] && position < rows.get(0)[1];
    }

    public boolean isLastInRow(int position) {
        prepare();
        for (int[] row : rows) {
            if (position >= row[0] && position < row[1]) {
                return position == row[1] - 1;
            }
        }
        // Positions outside every row count as ending their row.
        return true;
    }
}
