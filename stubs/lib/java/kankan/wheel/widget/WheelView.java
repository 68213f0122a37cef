// Stand-in for the android-wheel widget (kankan.wheel, never published to a registry): a vertical
// wheel that shows the adapter's items around the selected one, scrolls and flings under the
// finger, settles on the nearest item and reports it as the current item.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    /** The scroll position in items: the item at the centre, with a fraction while moving. */
    private float position;
    private final SparseArray<View> itemViews = new SparseArray<>();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final Paint linePaint = new Paint();
    private ValueAnimator settleAnimator;
    private boolean flung;
    private final java.util.List<OnWheelChangedListener> changingListeners = new java.util.ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopSettling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setPosition(position + distanceY / rowHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                flung = true;
                settleTo(Math.round(position + (float) scroller.getFinalY() / rowHeight()), scroller.getDuration());
                scroller.forceFinished(true);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        setPosition(getCurrentItem());
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemsCount();
        return count == 0 ? 0 : Math.max(0, Math.min(count - 1, Math.round(position)));
    }

    /**
     * An index outside the items is clamped here to the first or last item. The public widget,
     * when not cyclic, ignores such an index and keeps its current item. This stub has no cyclic
     * mode at all.
     */
    public void setCurrentItem(int index) {
        stopSettling();
        setPosition(index);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setPosition(float value) {
        int count = itemsCount();
        int old = getCurrentItem();
        position = count == 0 ? 0 : Math.max(-0.5f, Math.min(count - 0.5f, value));
        invalidate();
        int current = getCurrentItem();
        if (current != old) {
            for (OnWheelChangedListener listener : new java.util.ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, current);
            }
        }
    }

    private float rowHeight() {
        return Math.max(1f, (float) getHeight() / visibleItems);
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void settleTo(int index, int duration) {
        stopSettling();
        int target = Math.max(0, Math.min(itemsCount() - 1, index));
        settleAnimator = ValueAnimator.ofFloat(position, target);
        settleAnimator.setDuration(Math.max(100, Math.min(duration, 1000)));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(animation -> setPosition((Float) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flung = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            settleTo(Math.round(position), 200);
        }
        return true;
    }

    /** The wheel turns on down to its last item and up to its first. */
    @Override
    public boolean canScrollVertically(int direction) {
        return direction > 0 ? getCurrentItem() < itemsCount() - 1 : getCurrentItem() > 0;
    }

    private View itemView(int index) {
        View view = viewAdapter.getItem(index, itemViews.get(index), null);
        if (view.getLayoutParams() == null) {
            // a wheel item is as wide as the wheel and as tall as its content (a relaid-out TextView reads them)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews.put(index, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemHeight = 0;
        if (itemsCount() > 0) {
            View first = itemView(0);
            first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemViews.clear();
    }

    /**
     * Only the items and two thin lines around the centre row are drawn here; the public widget
     * also draws its centre drawable and top and bottom shadows over the items.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float row = rowHeight();
        float centre = getHeight() / 2f;
        int half = visibleItems / 2 + 1;
        int first = Math.max(0, (int) Math.floor(position) - half);
        int last = Math.min(count - 1, (int) Math.ceil(position) + half);
        int width = getWidth();
        for (int i = first; i <= last; i++) {
            View view = itemView(i);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
            canvas.save();
            canvas.translate(0, centre + (i - position) * row - view.getMeasuredHeight() / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centre - row / 2, width, centre - row / 2, linePaint);
        canvas.drawLine(0, centre + row / 2, width, centre + row / 2, linePaint);
    }
}
