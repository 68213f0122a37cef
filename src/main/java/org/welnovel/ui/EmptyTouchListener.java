package org.welnovel.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that takes every touch, so touches on a screen's root do not reach the screen
 * under it.
 */
public class EmptyTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
