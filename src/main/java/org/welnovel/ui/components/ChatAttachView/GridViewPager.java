package org.welnovel.ui.components.ChatAttachView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the attach grid; BottomPagesView draws one dot for each of its pages.
 */
public class GridViewPager extends ViewPager {

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPageCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }
}
