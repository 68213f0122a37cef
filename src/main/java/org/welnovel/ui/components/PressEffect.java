package org.welnovel.ui.components;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The shrink of a pressed item: while pressed its scale eases down by the given percent and comes
 * back on release; speed shortens (above 1) or lengthens the 150 ms ease.
 */
public class PressEffect {

    private final View view;
    private final float speed;
    private final float shrinkPercent;
    private float progress;
    private ValueAnimator animator;
    private boolean pressed;

    public PressEffect(View view, float speed, float shrinkPercent) {
        this.view = view;
        this.speed = speed;
        this.shrinkPercent = shrinkPercent;
    }

    public void setPressed(boolean value) {
        if (pressed == value) {
            return;
        }
        pressed = value;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
        animator.setDuration((long) (150 / speed));
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            view.invalidate();
        });
        animator.start();
    }

    public float getScale() {
        return 1f - shrinkPercent / 100f * progress;
    }
}
