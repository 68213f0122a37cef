package org.welnovel.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.welnovel.messenger.AndroidUtilities;

/**
 * The rings that spread from the record button while it is held: three circles grow from its
 * centre and fade, one after another, until the animation stops.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RINGS = 3;
    private static final long DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff5a8de0);
        setWillNotDraw(false);
    }

    public boolean isRippleAnimationRunning() {
        return animator != null;
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float min = AndroidUtilities.dp(20);
        for (int i = 0; i < RINGS; i++) {
            float ring = (progress + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1f - ring) * 0.4f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, min + (max - min) * ring, paint);
        }
    }
}
