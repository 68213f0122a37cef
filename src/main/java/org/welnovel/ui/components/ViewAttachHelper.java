package org.welnovel.ui.components;

import android.view.View;

/**
 * Follows whether a view is on screen: on attach it is laid out and drawn again with what changed
 * while it was away; on detach its running animation stops.
 */
public class ViewAttachHelper {

    private final View view;

    public ViewAttachHelper(View view) {
        this.view = view;
    }

    public void onAttached() {
        view.requestLayout();
        view.invalidate();
    }

    public void onDetached() {
        view.clearAnimation();
    }
}
