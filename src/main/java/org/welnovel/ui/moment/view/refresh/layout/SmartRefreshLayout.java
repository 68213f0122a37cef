/*
 * Runs a touch state machine over one content child plus an optional header and footer. Drags are
 * intercepted only in state None, when the content is at its top (pull down) or its bottom (pull
 * up). onTouchEvent turns half the finger distance into a signed offset, and moveSpinner
 * translates content, header and footer by it. A release either holds the offset at the header
 * height (Refreshing) or at minus the footer height (Loading) and calls the listener, or it
 * animates back to zero. finishRefresh and finishLoadMore wait out the component's delay and
 * animate to 0, and the end of that animation restores None.
 */
package org.welnovel.ui.moment.view.refresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.moment.view.refresh.layout.util.CoordinatorAppBarHelper;

import ec.OnLoadMoreListener;
import ec.OnRefreshListener;
import refresh.RefreshComponent;
import refresh.RefreshFooter;
import refresh.RefreshHeader;
import refresh.RefreshKernel;
import refresh.RefreshLayout;
import refreshconstant.RefreshState;

/**
 * The app's pull layout (after SmartRefreshLayout): its content is pulled down to refresh,
 * showing the header, and up to load more, showing the footer. Let go past the header's
 * (footer's) height, it refreshes (loads) until finishRefresh (finishLoadMore); the header or
 * footer is told every state. With auto load more, reaching the content's end loads more too.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel {

    /**
     * With a rate of 0.5, 100 px of finger movement moves the content 50 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private int headerHeight = AndroidUtilities.dp(100);
    private int footerHeight = AndroidUtilities.dp(60);
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    /**
     * Set by any setEnableLoadMore call, enabling or disabling, so that a listener set later
     * leaves the choice alone.
     */
    private boolean manualLoadMore;
    private boolean enableAutoLoadMore = true;
    /**
     * Used only for CoordinatorLayout content, and updated from the helper's at-top/at-bottom
     * callback.
     */
    private boolean contentAtTop = true;
    private boolean contentAtBottom = true;
    private boolean coordinatorContent;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private float downY;
    private boolean dragging;
    /**
     * The current signed offset: positive shows the header, negative shows the footer.
     */
    private int spinner;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Header and footer views also pass through here and are skipped, so the last other child
        // added becomes the content. The setters assign the field before addView, so this check
        // already sees them.
        if (header != null && child == header.getView() || footer != null && child == footer.getView()) {
            return;
        }
        content = child;
        coordinatorContent = child instanceof CoordinatorLayout;
        CoordinatorAppBarHelper.attach(child, this, (atTop, atBottom) -> {
            // Loads more only on the change into at-bottom, not on every callback while the
            // content stays there.
            if (atBottom && !contentAtBottom) {
                autoLoadMore();
            }
            contentAtTop = atTop;
            contentAtBottom = atBottom;
        });
        child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // Fires when the scroll position has not moved back up and the content cannot scroll
            // further down.
            if (y >= oldY && !v.canScrollVertically(1)) {
                autoLoadMore();
            }
        });
    }

    private void autoLoadMore() {
        // Only from idle: a refresh, a load, a finish or a drag in progress blocks it, and a
        // footer must be present.
        if (enableAutoLoadMore && enableLoadMore && state == RefreshState.None && footer != null) {
            setState(RefreshState.Loading);
            // A negative target slides the footer up into view.
            animateSpinner(-footerHeight);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        header.onInitialized(this, headerHeight, headerHeight * 2);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        footer.onInitialized(this, footerHeight, footerHeight * 2);
        return this;
    }

    /** The footer's height in dp. */
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeight = AndroidUtilities.dp(heightDp);
        if (footer != null) {
            // A footer already in place is resized and told the new height. Without one, only the
            // value is kept for setRefreshFooter.
            footer.getView().getLayoutParams().height = footerHeight;
            footer.getView().requestLayout();
            footer.onInitialized(this, footerHeight, footerHeight * 2);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        manualLoadMore = true;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /**
     * Example: with no setEnableLoadMore call, a non-null listener turns loading more on. After
     * setEnableLoadMore(false) it stays off, and a null listener never turns it off.
     */
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // A listener turns loading more on unless it was set on or off by hand.
        enableLoadMore = enableLoadMore || !manualLoadMore && listener != null;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Ignored unless refreshing, so late or repeated calls do nothing.
        if (state == RefreshState.Refreshing) {
            finish(header, RefreshState.RefreshFinish);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            finish(footer, RefreshState.LoadFinish);
        }
        return this;
    }

    private void finish(RefreshComponent component, RefreshState finishState) {
        setState(finishState);
        // The component's onFinish returns the delay in ms before the offset slides back, or 0
        // without a component. The finish state lasts until that slide reaches 0.
        int delay = component != null ? component.onFinish(this, true) : 0;
        postDelayed(() -> animateSpinner(0), delay);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        // Repeats are dropped so header and footer hear only real changes; onTouchEvent calls this
        // on every move.
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private boolean canPullDown() {
        // For other content, canScrollVertically(-1) being false means it is at its top.
        return enableRefresh && header != null && content != null
                && (coordinatorContent ? contentAtTop : !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadMore && footer != null && content != null
                && (coordinatorContent ? contentAtBottom : !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In any state but None, drags are not intercepted and the content scrolls on its own.
        // After a true return here, the gesture goes straight to onTouchEvent.
        if (state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Measured from the down point and checked again on each move, in the direction
                // the finger went.
                dragging = dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp();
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
                    // Example: with a 200 px header, 250 px of finger travel gives an offset of
                    // 125 and PullDownToRefresh; 400 px gives 200 and ReleaseToRefresh.
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                    if (offset > 0 && canPullDown()) {
                        setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    } else if (offset < 0 && canPullUp()) {
                        setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    } else {
                        // Crossing back past the start, or a direction that is not allowed, pins
                        // the offset to 0 and returns to None while the drag goes on.
                        offset = 0;
                        setState(RefreshState.None);
                    }
                    moveSpinner(offset, true);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // release decides from the last state that a move set.
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            header.onReleased(this, headerHeight, headerHeight * 2);
            setState(RefreshState.Refreshing);
            header.onStartAnimator(this, headerHeight, headerHeight * 2);
            // The animation ends at the header height without restoring None, since only a target
            // of 0 does that, so the header stays shown until finishRefresh.
            animateSpinner(headerHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            footer.onReleased(this, footerHeight, footerHeight * 2);
            setState(RefreshState.Loading);
            footer.onStartAnimator(this, footerHeight, footerHeight * 2);
            animateSpinner(-footerHeight);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        } else {
            animateSpinner(0);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            // At offset 0 the header's top sits at minus its height, just above the content and
            // out of view.
            header.getView().setTranslationY(offset - headerHeight);
            if (offset >= 0) {
                // For example, offset 50 with a header of 100 gives 0.5; the fraction goes past 1
                // when pulled further. Negative offsets do not notify the header.
                header.onMoving(isDragging, offset / (float) headerHeight, offset, headerHeight, headerHeight * 2);
            }
        }
        if (footer != null) {
            // The footer sits just below the layout's bottom edge and rises with negative offsets.
            footer.getView().setTranslationY(getHeight() + offset);
            if (offset <= 0) {
                footer.onMoving(isDragging, -offset / (float) footerHeight, -offset, footerHeight, footerHeight * 2);
            }
        }
    }

    private void animateSpinner(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            moveSpinner((int) a.getAnimatedValue(), false);
            // Only an animation to 0 that reaches its end restores None; a cancelled one never
            // gets here.
            if (a.getAnimatedFraction() == 1f && to == 0) {
                setState(RefreshState.None);
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The translations are applied again after layout, since the footer's position depends on
        // getHeight.
        moveSpinner(spinner, dragging);
    }
}
