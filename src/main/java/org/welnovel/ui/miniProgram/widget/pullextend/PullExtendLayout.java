package org.welnovel.ui.miniProgram.widget.pullextend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list with a header above it that a downward drag pulls into view (the mini-program center
 * above the chat list). The header stands above the list, scrolled out of sight; a drag down from
 * the list's top shows it, and let go past a quarter of its height it opens fully (and loads),
 * else it closes. While it is open, a drag up closes it.
 */
public class PullExtendLayout extends LinearLayout {

    private final PullExtendHeader header;
    private final ExtendCallback callback;
    private final View list;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean open;
    private int offset;
    private ValueAnimator animator;

    public <H extends PullExtendHeader & ExtendCallback> PullExtendLayout(Context context, H header, View list) {
        super(context);
        setOrientation(VERTICAL);
        this.header = header;
        this.callback = header;
        this.list = list;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, callback.getExpandHeight()));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isOpen() {
        return open;
    }

    private int headerHeight() {
        return callback.getExpandHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight(), MeasureSpec.EXACTLY));
        list.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = headerHeight();
        header.layout(0, 0, r - l, h);
        list.layout(0, h, r - l, h + list.getMeasuredHeight());
        scrollTo(0, h - offset);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? !open : open;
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
                if (!open && dy > touchSlop && !list.canScrollVertically(-1) || open && dy < -touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                    header.onDragStart();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        int start = open ? headerHeight() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, Math.min(headerHeight(), start + (int) (ev.getY() - downY))));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                header.onRelease();
                settle(open ? offset > headerHeight() * 3 / 4 : offset > headerHeight() / 4);
                return true;
        }
        return true;
    }

    private void setOffset(int value) {
        offset = value;
        scrollTo(0, headerHeight() - offset);
        callback.onOffsetChanged(-offset);
    }

    /** Opens the header fully (it loads its lists) or closes it. */
    public void settle(final boolean toOpen) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, toOpen ? headerHeight() : 0);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boolean wasOpen = open;
                open = toOpen;
                if (toOpen) {
                    header.onSettle();
                    if (!wasOpen) {
                        callback.onRefresh();
                    }
                } else {
                    header.onHide();
                    if (wasOpen) {
                        callback.onCollapse();
                    }
                }
                header.onDragEnd();
            }
        });
        animator.start();
    }
}
