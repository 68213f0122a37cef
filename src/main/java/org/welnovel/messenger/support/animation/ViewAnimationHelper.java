package org.welnovel.messenger.support.animation;

import android.view.View;

/** Helpers for the animations a view runs. */
public final class ViewAnimationHelper {

    private ViewAnimationHelper() {
    }

    /** Stops the view's property animation and its view animation where they are. */
    public static void clearAnimation(View view) {
        view.animate().cancel();
        view.clearAnimation();
    }
}
