package org.welnovel.ui.ActionBar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list layout whose scrolling can be switched off (while a search covers the list).
 */
public class ScrollControlLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ScrollControlLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
