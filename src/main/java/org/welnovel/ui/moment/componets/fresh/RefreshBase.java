package org.welnovel.ui.moment.componets.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header of a SwipeToLoadLayout: told how far the list is pulled down (onMove), when the pull
 * starts (onPrepare) and is let go (onRelease), when the refresh runs (onRefresh), ends
 * (onComplete) and when the header is back out of sight (onReset).
 */
public abstract class RefreshBase extends FrameLayout {

    public RefreshBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onPrepare();

    public abstract void onMove(int yScrolled, boolean isComplete, boolean automatic);

    public abstract void onRelease();

    public abstract void onRefresh();

    public abstract void onComplete();

    public abstract void onReset();
}
