package org.welnovel.ui.ActionBar;

import android.animation.Animator;
import android.view.animation.DecelerateInterpolator;

/**
 * The easing the app's short view animations share: they slow down towards their end.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static void setupAnimator(Animator animator) {
        animator.setInterpolator(new DecelerateInterpolator());
    }
}
