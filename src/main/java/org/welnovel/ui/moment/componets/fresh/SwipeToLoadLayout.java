/*
 * Turns vertical drags over a scrollable child into one offset that moves the child, the header
 * above it and the footer below it. onInterceptTouchEvent claims a gesture once the finger passes
 * the touch slop toward an end the child can no longer scroll; onTouchEvent then sets the offset
 * from the finger, and release decides on lift whether to refresh, load more or just animate back.
 * Every offset change, by finger or animator, goes through setOffset.
 */
package org.welnovel.ui.moment.componets.fresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A list that is pulled down to refresh. The list is the child with the id swipe_target; a
 * RefreshBase child, when there is one, is the header shown above it while pulling. Letting go
 * past the trigger distance refreshes (the refresh listener runs) until setRefreshing(false).
 * A LoadMoreBase child is the footer of a pull up, which loads more while that is enabled.
 */
public class SwipeToLoadLayout extends FrameLayout {

    /**
     * Offset per pixel of finger travel: a 200 px drag gives an offset of 100.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /**
     * The offset a pull must reach, either way, for release to refresh or load more, and where the
     * header is held while refreshing; if it comes to 160 px, a 320 px drag reaches it.
     */
    private final int triggerDistance = AndroidUtilities.dp(80);
    private View target;
    private RefreshBase header;
    private LoadMoreBase footer;
    private RefreshListener refreshListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Positive while the header shows, negative while the footer does, 0 at rest.
     */
    private int offset;
    private ValueAnimator scroller;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A later swipe_target child replaces an earlier plain child taken as fallback, while the
        // first plain child stays the target when no child has that id.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshBase) {
                header = (RefreshBase) child;
            } else if (child instanceof LoadMoreBase) {
                footer = (LoadMoreBase) child;
            } else if (child.getId() == org.welnovel.messenger.web.R.id.swipe_target || target == null) {
                target = child;
            }
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts (the header held open, the listener told) or ends a refresh. */
    public void setRefreshing(boolean refreshing) {
        // A repeated value does nothing, so the listener runs once per refresh.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            if (header != null) {
                header.onRefresh();
            }
            scrollTo(triggerDistance);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            if (header != null) {
                header.onComplete();
            }
            scrollTo(0);
        }
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) false means the list is at its top, so a downward drag can only
        // reveal the header.
        return refreshEnabled && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMoreEnabled && footer != null && target != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Once dragging turns true this method returns true, and later moves of the
                // gesture go to onTouchEvent.
                if (dy > touchSlop && canPullDown()) {
                    dragging = true;
                    if (header != null) {
                        header.onPrepare();
                    }
                } else if (dy < -touchSlop && canPullUp()) {
                    dragging = true;
                    footer.onPrepare();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (scroller != null) {
                        scroller.cancel();
                    }
                    // Measured from the down point rather than the last move; moving back past
                    // downY flips the sign and so the end being pulled.
                    setOffset((int) ((ev.getY() - downY) * DRAG_RATE), false);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // The sign of the offset at lift, not where the drag began, decides which end handles the
        // release.
        if (offset > 0) {
            if (header != null) {
                header.onRelease();
            }
            if (offset >= triggerDistance) {
                setRefreshing(true);
            } else {
                scrollTo(0);
            }
        } else if (offset < 0) {
            if (footer != null) {
                footer.onRelease();
                // The footer is not held open: the offset animates back to 0 whether or not
                // onLoadMore ran.
                if (-offset >= triggerDistance) {
                    footer.onLoadMore();
                }
            }
            scrollTo(0);
        }
    }

    private void setOffset(int value, boolean automatic) {
        offset = value;
        if (target != null) {
            target.setTranslationY(value);
        }
        if (header != null) {
            // Puts the header's bottom edge at the list's top, so at offset 0 it sits just out of
            // sight.
            header.setTranslationY(value - header.getHeight());
            if (value >= 0) {
                // isComplete is true only back at rest with no drag or refresh under way, as on
                // the last frame of an animation toward 0.
                header.onMove(value, !dragging && !refreshing && value == 0, automatic);
            }
        }
        if (footer != null && value <= 0) {
            footer.setTranslationY(value);
            footer.onMove(value, false, automatic);
        }
    }

    private void scrollTo(int to) {
        if (scroller != null) {
            scroller.cancel();
        }
        // Starts from the current offset, so an interrupted animation carries on from where the
        // views are.
        scroller = ValueAnimator.ofInt(offset, to);
        scroller.setDuration(200);
        scroller.addUpdateListener(a -> {
            setOffset((int) a.getAnimatedValue(), true);
            // Both ends reset only when the target was 0 and the animation reached its end;
            // scrolling to the trigger distance never resets.
            if (a.getAnimatedFraction() == 1f && to == 0) {
                if (header != null) {
                    header.onReset();
                }
                if (footer != null) {
                    footer.onReset();
                }
            }
        });
        scroller.start();
    }
}
