/*
 * Makes a swipe-to-reveal row: a full-width content frame with a menu row to its right, shown by
 * scrolling this layout's own content left by the menu's width. Touch input flows through
 * dispatchTouchEvent into onTouchEvent. That method starts a drag once a mostly horizontal move in
 * an enabled direction passes the touch slop, then follows the finger with scrollBy. On release it
 * animates open or closed through a Scroller that computeScroll advances each frame. A shared
 * SlideManager is told of downs and opens, and its isDragging flag stops two rows dragging at
 * once; it must be set before move or release events arrive, since those branches use it
 * unchecked.
 */
package org.welnovel.ui.myviews.slidelayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;

public class SlideLayout extends LinearLayout {

    private Scroller scroller;
    private boolean rightMoveEnabled;
    private boolean leftMoveEnabled;
    /**
     * Cleared by close and reset; while it or opening is true, touch handling treats the row as
     * open.
     */
    public boolean settled;
    private boolean notifyOnDown = true;
    /**
     * Set by open and cleared by close and reset; with settled it decides whether a tap or release
     * closes the row.
     */
    public boolean opening;

    public interface OnMovingListener {
        void isOpen();

        void onClosed();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private View contentView;
    private LinearLayout menuLayout;
    private FrameLayout contentLayout;
    private SlideManager slideLayoutManager;
    OnMovingListener movingListener;
    private float lastRawX, lastRawY;
    private View.OnClickListener clickListener;
    private ViewConfiguration viewConfiguration;
    private float downRawX, downRawY;
    private OnItemClickListener itemClickCallback;
    /**
     * Release threshold of 40dp in pixels: a closed row dragged further than this opens, and an
     * open row swiped right further than this closes.
     */
    private int openThreshold = AndroidUtilities.dp(40);


    public SlideLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Scales duration with the distance left from the current scroll, 50 ms per whole 100 px. From
     * scrollX 0 to 300: sqrt(300²)=300, 300/100=3, 3*50=150 ms. Any distance under 100 px gives 0.
     */
    private int computeScrollDuration(int distabceX, int distabceY) {
        distabceX = Math.abs(distabceX - getScrollX());
        distabceY = Math.abs(distabceY - getScrollY());
        int duration = (int) (Math.sqrt(distabceX * distabceX + distabceY * distabceY) / 100);
        return duration * 50;
    }

    private void init() {
        scroller = new Scroller(getContext());
        setOrientation(HORIZONTAL);
        contentLayout = new FrameLayout(getContext());
        LayoutParams clParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, clParams);
        menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams mlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(menuLayout, mlParams);
        viewConfiguration = ViewConfiguration.get(getContext());
    }

    /**
     * Starts from the current offset so a new animation takes over from wherever the row is;
     * invalidate schedules the draw that calls computeScroll.
     */
    private void animateScrollTo(int targetX, int duration) {
        scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, duration);
        invalidate();
    }

    public void addMenuItem(View siv) {
        menuLayout.addView(siv);
        siv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close only starts the animation, so getScrollX below still reads the pre-click
                // offset. The callback fires with the tapped item's index only if the menu was
                // open to within 2dp of its full width.
                close();
                for (int i = 0; i < menuLayout.getChildCount(); i++) {
                    if (menuLayout.getChildAt(i) == v && getScrollX() >= menuLayout.getMeasuredWidth() - AndroidUtilities.dp(2) && itemClickCallback != null) {
                        itemClickCallback.onItemClick(i);
                    }
                }
            }
        });
        requestLayout();
    }


    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and redraws again until computeScrollOffset
        // reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Per-row drag flag, kept alongside the manager's shared isDragging so this row can tell its
     * own drag from another row's.
     */
    private boolean dragging = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // always claim the down event so the rest of the gesture is delivered here
            super.dispatchTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    public void clearMenuItems() {
        menuLayout.removeAllViews();
    }

    /**
     * Jumps straight to closed with no animation and no listener callback, unlike close.
     */
    public void reset() {
        settled = false;
        opening = false;
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    public View getContentView() {
        return contentView;
    }

    public void open() {
        try {
            opening = true;
            if (slideLayoutManager != null) {
                // The manager is told before the scroll starts; any exception from it, the scroll
                // or the listener is caught and printed so it does not escape open.
                slideLayoutManager.onOpen(this, true);
            }
            animateScrollTo(menuLayout.getMeasuredWidth(), computeScrollDuration(menuLayout.getMeasuredWidth(), 0));
            if (movingListener != null) {
                movingListener.isOpen();
            }
        }catch (Exception o){
            o.printStackTrace();
        }
    }

    public void close() {
        settled = false;
        opening = false;
        animateScrollTo(0, computeScrollDuration(0, 0));
        if (movingListener != null) {
            movingListener.onClosed();
        }
    }

    public void setItemClickCallback(OnItemClickListener callback) {
        this.itemClickCallback = callback;
    }

    public void setContentView(View view) {
        // Null is ignored; each other call adds another child to the content frame, and
        // contentView points at the latest.
        if (view == null) {
            return;
        }
        contentView = view;
        contentLayout.addView(view);
    }

    public void setLeftMoveEnabled(boolean leftMoveEnabled) {
        this.leftMoveEnabled = leftMoveEnabled;
    }

    public void setRightMoveEnabled(boolean rightMoveEnabled) {
        this.rightMoveEnabled = rightMoveEnabled;
    }

    public void setOnMovingListener(OnMovingListener onMovingListener) {
        this.movingListener = onMovingListener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In the horizontal pass the match-parent content frame can leave the menu no width. The
        // menu is therefore measured again at its own wrap width, under a very large AT_MOST
        // bound, and at exactly this row's height. open and the item-click check rely on this
        // measured width.
        menuLayout.measure(MeasureSpec.makeMeasureSpec(1073741823, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dX is the finger's leftward travel since the previous event: moving from raw x 500 to
        // 480 gives 20, and scrollBy(20) reveals 20 px more of the menu.
        float dX = lastRawX - ev.getRawX();
        lastRawX = ev.getRawX();
        lastRawY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                if (notifyOnDown) {
                    if (slideLayoutManager != null) {
                        slideLayoutManager.onDown(this);
                    }
                }
                //如果已经打开
                if (opening || settled) {
                    //禁止父控件拦截触摸事件
                    this.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only if no row is already dragging, the move since the down is
                // more horizontal than vertical, and it passes the touch slop in an enabled
                // direction. The parent is then barred from intercepting the rest of the gesture.
                if (!slideLayoutManager.isDragging && !dragging && Math.abs(ev.getRawX() - downRawX) > Math.abs(ev.getRawY() - downRawY)) {
                    if (leftMoveEnabled && (ev.getRawX() - downRawX) < -viewConfiguration.getScaledTouchSlop()) {
                        requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        slideLayoutManager.isDragging = true;
                    } else if (rightMoveEnabled && (ev.getRawX() - downRawX) > viewConfiguration.getScaledTouchSlop()) {
                        requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        slideLayoutManager.isDragging = true;
                    }
                }
                if (dragging) {
                    float sx = getScrollX() + dX;
                    // Positive offsets need left moves enabled and negative ones need right moves
                    // enabled; an offset of exactly zero is always allowed.
                    if (sx > 0 && leftMoveEnabled || sx < 0 && rightMoveEnabled || sx == 0) {
                        scrollBy((int) dX, 0);
                    }
                    return true;
                } else {
                    return super.onTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // An open row closes only when opening is set and the finger ended more than
                    // openThreshold right of its down point; otherwise it animates back fully
                    // open.
                    if (opening || settled) {
                        if (opening && ev.getRawX() - downRawX > openThreshold) {
                            close();
                        } else {
                            open();
                        }
                    } else {
                        // A closed row snaps open if its menu was revealed past openThreshold; it
                        // closes otherwise, including when scrolled to a negative offset.
                        if (getScrollX() > 0) {
                            if (getScrollX() > openThreshold) {
                                open();
                            } else {
                                close();
                            }
                        } else {
                            close();
                        }
                    }
                    dragging = false;
                    slideLayoutManager.isDragging = false;
                    return true;
                }
                // A tap without a drag on an open row closes it and consumes the event.
                if (settled || opening) {
                    close();
                    return true;
                }
            // UP or CANCEL falls through to here when the row is neither dragging nor open,
            // leaving super.onTouchEvent to handle ordinary clicks.
            default:
                break;

        }

        return super.onTouchEvent(ev);
    }

    public void setSlideLayoutManager(SlideManager slideLayoutManager) {
        this.slideLayoutManager = slideLayoutManager;
    }

}
