package org.welnovel.ui.moment.componets.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The footer of a SwipeToLoadLayout: told how far the list is pulled up (onMove, negative), when
 * the pull starts and is let go, when more is loading (onLoadMore), when that ends (onComplete)
 * and when the footer is back out of sight (onReset).
 */
public abstract class LoadMoreBase extends FrameLayout {

    public LoadMoreBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onPrepare();

    public abstract void onMove(int yScrolled, boolean isComplete, boolean automatic);

    public abstract void onRelease();

    public abstract void onLoadMore();

    public abstract void onComplete();

    public abstract void onReset();
}
