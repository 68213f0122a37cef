/*
 * Intercepts a downward drag once the target child can no longer scroll up, and turns half the
 * finger distance into an offset. setOffset sends that offset to the offset listener and, while
 * refresh is enabled and idle, to the spinner's arc. A release past triggerDistance switches to
 * refreshing and calls the refresh listener. Every release animates the offset back to zero over
 * 250 ms. Refreshing ends only through setRefreshing(false).
 */
package org.welnovel.ui.moment.view.potatoswiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A list pulled down at its top. While pulled, the offset listener is told how far (a moments
 * cover stretches by it); when refreshing is enabled, a spinner comes down with the pull and
 * letting go past the trigger distance refreshes (the refresh listener runs) until
 * setRefreshing(false). The list is the child with the id swipe_target.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnScrollOffsetListener {
        void onScrollOffset(int offset);
    }

    /** The spinner shown while pulling and refreshing. */
    public static class ProgressView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private float sweep;
        private ValueAnimator spinner;

        public ProgressView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setColor(0xff8e8e93);
        }

        void setProgress(float progress) {
            // Progress above 1 is clamped so the arc tops out at 300 degrees; for example, 35 dp
            // of a 70 dp trigger gives 0.5, which is 150 degrees.
            sweep = Math.min(1f, progress) * 300;
            invalidate();
        }

        void spin() {
            // Only one spinner animator exists at a time, so repeated calls while spinning do
            // nothing; the whole view turns 360 degrees each second.
            if (spinner == null) {
                spinner = ValueAnimator.ofFloat(0, 360);
                spinner.setDuration(1000);
                spinner.setRepeatCount(ValueAnimator.INFINITE);
                spinner.addUpdateListener(a -> setRotation((float) a.getAnimatedValue()));
                spinner.start();
            }
        }

        /** Stops spinning and hides. */
        public void reset() {
            if (spinner != null) {
                spinner.cancel();
                spinner = null;
            }
            setRotation(0);
            sweep = 0;
            setVisibility(GONE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The oval is inset by the stroke width so the stroke is not clipped at the view's
            // edges.
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // An angle of -90 starts the arc at the top of the circle and sweeps clockwise.
            canvas.drawArc(oval, -90, sweep, false, paint);
        }
    }

    public final ProgressView progressView;
    private final int touchSlop;
    /**
     * This is compared with the offset, which is half the finger travel, so the finger must move
     * about 140 dp to trigger.
     */
    private final int triggerDistance = AndroidUtilities.dp(70);
    private View target;
    private OnRefreshListener refreshListener;
    private OnScrollOffsetListener offsetListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;
    private ValueAnimator scroller;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        progressView = new ProgressView(context);
        // Hidden until a pull or setRefreshing shows it.
        progressView.setVisibility(GONE);
        int size = AndroidUtilities.dp(30);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = AndroidUtilities.dp(20);
        addView(progressView, params);
    }

    /**
     * Resolved once and cached. It looks for swipe_target first, then falls back to the first
     * child that is not the spinner.
     */
    private View target() {
        if (target == null) {
            target = findViewById(org.welnovel.messenger.web.R.id.swipe_target);
            for (int i = 0; target == null && i < getChildCount(); i++) {
                if (getChildAt(i) != progressView) {
                    target = getChildAt(i);
                }
            }
        }
        return target;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScrollOffsetListener(OnScrollOffsetListener listener) {
        offsetListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (spinning) or hides the spinner; the refresh listener is not told. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // Brought to the front so it draws above the list.
            progressView.bringToFront();
            progressView.setVisibility(VISIBLE);
            progressView.setProgress(1);
            progressView.spin();
        } else {
            progressView.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View list = target();
                // A drag starts only when the finger has moved down by more than the slop and the
                // list is already at its top. Upward moves never start one, and once set the flag
                // holds until the next down or release.
                if (ev.getY() - downY > touchSlop && list != null && !list.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the list and sends it to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Half the finger distance, never negative: a finger back above its starting
                    // point gives 0.
                    setOffset(Math.max(0, (int) ((ev.getY() - downY) / 2)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Example: releasing at an offset of 80 dp, with refresh enabled and not
                    // already refreshing, starts the spinner and runs the listener. The offset
                    // still animates back to 0 while the spinner stays shown.
                    if (refreshEnabled && !refreshing && offset >= triggerDistance) {
                        setRefreshing(true);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else if (!refreshing) {
                        // Below the trigger the spinner hides. While a refresh is already running
                        // it is left spinning.
                        progressView.reset();
                    }
                    scrollBack();
                }
                return true;
            default:
                // Other actions, down included, are claimed so the layout keeps getting the
                // gesture when no child took it.
                return true;
        }
    }

    private void setOffset(int value) {
        offset = value;
        // While refreshing, the spinner keeps its full arc and only the offset listener follows
        // the pull.
        if (refreshEnabled && !refreshing) {
            progressView.bringToFront();
            progressView.setVisibility(value > 0 ? VISIBLE : GONE);
            progressView.setProgress(value / (float) triggerDistance);
        }
        if (offsetListener != null) {
            offsetListener.onScrollOffset(value);
        }
    }

    private void scrollBack() {
        // A new release cancels an earlier scroll-back, and the new animation starts from the
        // current offset.
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(offset, 0);
        scroller.setDuration(250);
        // Each frame goes through setOffset, so the listener sees the offset fall. When not
        // refreshing, the arc also shrinks and the spinner hides at 0.
        scroller.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        scroller.start();
    }
}
