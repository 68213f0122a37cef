/*
 * Decides, event by event, whether a touch belongs to a rectangular area of its view. ACTION_DOWN
 * inside the area starts tracking, a mostly vertical move past the touch slop gives the gesture
 * up, and ACTION_UP while still tracking runs the listener. The boolean returned tells the caller
 * whether to consume the event.
 */
package org.welnovel.ui.components;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes the touches that start inside an area of a view: a tap or a sideways swipe there runs the
 * listener once the finger lifts.
 */
public class SwipeHelper {

    private final View view;
    private final Rect bounds = new Rect();
    private Runnable listener;
    private boolean tracking;
    private float startX;
    private float startY;

    public SwipeHelper(View view) {
        this.view = view;
    }

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public boolean checkTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside bounds starts tracking; the start point is kept to measure
                // later movement.
                tracking = bounds.contains((int) event.getX(), (int) event.getY());
                startX = event.getX();
                startY = event.getY();
                return tracking;
            // Once tracking is dropped it stays off until the next ACTION_DOWN, since nothing here
            // sets it back to true.
            case MotionEvent.ACTION_MOVE:
                // A vertical drag belongs to the list under the view.
                if (tracking && Math.abs(event.getY() - startY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()
                        && Math.abs(event.getY() - startY) > Math.abs(event.getX() - startX)) {
                    tracking = false;
                }
                return tracking;
            // Any gesture still tracked at lift-off fires, whether it was a tap or a sideways drag
            // of any length.
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.run();
                    }
                    return true;
                }
                return false;
            // Cancellation ends the gesture without running the listener.
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
        }
        // Other actions, such as extra pointers, are consumed only while a gesture is being
        // tracked.
        return tracking;
    }
}
