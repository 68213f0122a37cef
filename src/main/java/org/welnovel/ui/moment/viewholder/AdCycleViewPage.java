/*
 * A ViewPager that sets its own height from one child and tracks horizontal drags.
 * dispatchTouchEvent records each gesture's raw coordinates. When a move is at least as wide as it
 * is tall, it stops the parent from intercepting and reports that horizontal distance to the slide
 * listener. isSliding is true from a down event until up or cancel. onMeasure measures
 * measureChild, or else an instantiated child picked from the current item, and applies either
 * fixedHeight or that child's height as an exact height.
 */
package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AdCycleViewPage extends ViewPager {

    private int lastX    = -1;
    private int lastY    = -1;
    private boolean sliding;

    /**
     * Zero means the measured child's height is used; any other value replaces it.
     */
    private int fixedHeight;
    private View measureChild;
    private HorizontalSlideListener slideListener;
    public boolean isSliding() {
        return sliding;
    }

    public void setSlideListener(HorizontalSlideListener listener) {
        this.slideListener = listener;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * Sets a view to measure in place of the pager's own children; requestLayout makes the new
     * choice take effect.
     */
    public void setMeasureChild(View measureChild) {
        this.measureChild = measureChild;
        requestLayout();
    }

    public AdCycleViewPage(@NonNull Context context) {
        super(context);
    }

    public AdCycleViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sliding = true;
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                int mOffsetX = 0;
                // A move from (100, 50) to (112, 55) gives offsets 12 and 5, so the parent is
                // blocked and onSlide receives 12. Equal offsets also count as horizontal.
                mOffsetX += Math.abs(rawX - lastX);
                int mOffsetY = 0;
                mOffsetY += Math.abs(rawY - lastY);
                // 横向滑动时阻止父布局拦截触摸事件
                if (mOffsetX >= mOffsetY) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    if (slideListener != null) {
                        slideListener.onSlide(mOffsetX);
                    }
                }
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                break;
            case MotionEvent.ACTION_UP:
                sliding = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface HorizontalSlideListener {

        void onSlide(int dx);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getAdapter returns null when no adapter is set, so an adapter must be in place before a
        // configuration change reaches this view.
        getAdapter().notifyDataSetChanged();
    }

    //控制 自身的高宽
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childViewPosition = getCurrentItem();
        final int childCount = getChildCount();
        // At current item 5 with 3 children, the index becomes (5 - 1) % 3 = 1.
        if (getCurrentItem() > 0) {
            childViewPosition = getCurrentItem() - 1;
        }
        int maxHeightChildHeight = 0;

        if (childCount > 0) {

            View childView = measureChild;
            if (childView == null) {
                // 根据当期currentItem确定已实例化的child view
                childView = getChildAt(childViewPosition % childCount);
            }
            if (childView != null) {
                // An UNSPECIFIED height lets the child report its full natural height.
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxHeightChildHeight = fixedHeight == 0 ? childView.getMeasuredHeight() : fixedHeight;
            }
        }
        // With no children the height is 0 even when fixedHeight is set, because fixedHeight is
        // read only inside the child branch.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
