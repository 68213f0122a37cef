/*
 * Handles the whole gesture itself. The down event records the raw screen position and the current
 * translation, each move adds the finger's total offset to that starting translation, and the up
 * event decides between a click and a drag. Raw coordinates are used because the view's own
 * coordinates shift as it is translated.
 */
package org.welnovel.ui.components.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The call screen's small video preview: the finger drags it about inside its parent; a touch
 * that does not move is a click.
 */
public class DragRelativeLayout extends RelativeLayout {

    /**
     * The system distance in pixels a finger may move before the touch counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                dragging = false;
                // Returning true on down claims the gesture, so the later move and up events come
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, the drag stays on until up or cancel, even if the finger
                // comes back near the start.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // Position comes from the start translation plus the total offset, not from
                    // per-event steps, so no rounding error builds up.
                    float x = startTranslationX + dx;
                    float y = startTranslationY + dy;
                    if (parent != null) {
                        // The preview stays whole inside its parent.
                        x = Math.max(-getLeft(), Math.min(x, parent.getWidth() - getRight()));
                        y = Math.max(-getTop(), Math.min(y, parent.getHeight() - getBottom()));
                    }
                    setTranslationX(x);
                    setTranslationY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never passed the slop counts as a click; a cancel never
                // clicks.
                if (!dragging) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
