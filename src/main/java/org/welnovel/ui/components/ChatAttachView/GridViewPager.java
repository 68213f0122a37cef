/*
 * Lays the items of an AttachAdapter out as pages of a ViewPager, each page a GridLayout of
 * columnCount columns holding up to pageItemCount cells. setGridAdapter registers an observer on
 * the adapter and installs a PagesAdapter. Whenever the attach adapter reports a change, a fresh
 * PagesAdapter replaces the old one, so the page count and every grid are rebuilt.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the attach grid; BottomPagesView draws one dot for each of its pages. The items of
 * its {@link AttachAdapter} fill pages of {@code pageItemCount} cells, {@code columnCount} a row.
 */
public class GridViewPager extends ViewPager {

    private int columnCount = 4;
    private int pageItemCount = 8;
    private AttachAdapter<?> gridAdapter;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPageCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public void setPageItemCount(int pageItemCount) {
        this.pageItemCount = Math.max(1, pageItemCount);
    }

    /** Pages of rows rows of the column count. */
    public void setNumRows(int rows) {
        // Uses the column count set at this moment, so call setColumnCount first: with 4 columns,
        // 2 rows give 8 cells a page.
        this.pageItemCount = Math.max(1, columnCount * rows);
    }

    public AttachAdapter<?> getGridAdapter() {
        return gridAdapter;
    }

    public void setGridAdapter(AttachAdapter<?> adapter) {
        gridAdapter = adapter;
        if (adapter != null) {
            // A new adapter instance rather than notifyDataSetChanged, so the pager drops every
            // page and asks again for the count and each grid.
            adapter.setObserver(() -> setAdapter(new PagesAdapter()));
        }
        setAdapter(adapter == null ? null : new PagesAdapter());
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Rounds up: 10 items at 8 a page give (10 + 7) / 8 = 2 pages, the second holding
            // items 8 and 9. With no grid adapter there are no pages, so instantiateItem is only
            // reached while gridAdapter is set.
            return gridAdapter == null ? 0 : (gridAdapter.getCount() + pageItemCount - 1) / pageItemCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            GridLayout grid = new GridLayout(container.getContext());
            grid.setColumnCount(columnCount);
            int end = Math.min(gridAdapter.getCount(), (page + 1) * pageItemCount);
            for (int i = page * pageItemCount; i < end; i++) {
                View cell = gridAdapter.createItemView(grid, i);
                // A cell that would fill the row gets its column's width.
                if (cell.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Divides the pager's measured width, less its padding, among the columns:
                    // 1080 px with no padding and 4 columns gives each such cell 270 px.
                    cell.getLayoutParams().width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnCount;
                }
                grid.addView(cell);
            }
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
