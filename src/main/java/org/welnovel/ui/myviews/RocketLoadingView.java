/*
 * Shows a loading indicator: a gradient ring that spins around the lower part of a rocket icon.
 * start resets both views and runs rotateAnimator, which spins the ring over an accelerating sweep
 * and, after five turns, switches itself to a fast endless linear spin. stopLoading either just
 * halts the spin or resets everything. The fade's end handler restores both views before it
 * notifies the listener.
 */
package org.welnovel.ui.myviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A spinning ring around a rocket. When fadeAnimator runs, the rocket rises out of view and the
 * ring fades, then listener.onResult fires.
 */
public class RocketLoadingView extends FrameLayout {
    private View ringView;
    private View rocketView;
    private FrameLayout container;

    public NotificationCallback listener;
    public ValueAnimator rotateAnimator;
    /**
     * True from the start of the spin until reset, stopLoading or the end of the fade.
     */
    public boolean running;

    public RocketLoadingView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private Paint ringPaint;

    private void initViews() {
        setBackground(null);

        container = new FrameLayout(getContext());
        addView(container, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringView = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Makes two ramps from color 1 to color 2, each covering half the circle, with a
                // hard step at the half-way point. The shader is rebuilt on every draw, so it
                // follows the current theme colors and size.
                ringPaint.setShader(new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                        new int[]{Theme.getColor("key_loading_circle_color_1"), Theme.getColor("key_loading_circle_color_2"),
                                Theme.getColor("key_loading_circle_color_1"), Theme.getColor("key_loading_circle_color_2")},
                        new float[]{0f, 0.5f, 0.5f, 1f}));
                int cx = getMeasuredWidth() / 2;
                int cy = getMeasuredHeight() / 2;
                ringPaint.setStyle(Paint.Style.STROKE);
                int strokeW = AndroidUtilities.dp(1.5f);
                ringPaint.setStrokeWidth(strokeW);
                // The stroke straddles the path, so insetting by the full stroke keeps it inside
                // the view: in the 28 dp view the radius is 12.5 dp and the outer edge reaches
                // 13.25 dp.
                canvas.drawCircle(cx, cy, Math.min(cx, cy) - strokeW, ringPaint);
                super.onDraw(canvas);
            }
        };
        container.addView(ringView, LayoutHelper.createFrame(28, 28, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));


        rocketView = new View(getContext());
        Drawable rocketDrawable = getContext().getResources().getDrawable(R.drawable.icon_chat_loading_hj_x);
        rocketDrawable.setColorFilter(Theme.getColor("key_loading_rocket_color"), PorterDuff.Mode.MULTIPLY);
        rocketView.setBackgroundDrawable(rocketDrawable);
        // Bottom-aligned like the ring but lifted 4.5 dp, so the 12 by 20 dp icon sits within the
        // ring's 28 dp box.
        container.addView(rocketView, LayoutHelper.createFrame(12, 20, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 4.5f));

        createAnimators();
    }

    public void createAnimators() {
        // Seven turns in 1400 ms on an accelerating curve. With AccelerateInterpolator's default
        // curve the value is 2520 × t², so the five-turn mark of 1800 degrees is reached at about
        // 0.85 of the duration, roughly 1180 ms in.
        rotateAnimator = ValueAnimator.ofFloat(0, 360 * 7);
        rotateAnimator.setDuration(1400);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The flag belongs to this listener, so the switch happens once for the animator's
            // lifetime. Afterwards the animator keeps the 0 to 360 degree, 200 ms linear settings,
            // and later start calls spin fast from the beginning.
            boolean switched = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                ringView.setRotation(value);
                if (switched && value >= 5 * 360) {
                    // after five turns, continue with a fast endless single-turn spin
                    switched = false;
                    rotateAnimator.setFloatValues(0, 360);
                    rotateAnimator.setDuration(200);
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator.setInterpolator(new android.view.animation.LinearInterpolator());
                    // Restarting from inside the update callback begins the single-turn cycle at 0
                    // degrees, the same angle as 1800. onAnimationStart fires again and keeps
                    // running true.
                    rotateAnimator.start();
                }
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
                super.onAnimationStart(animation);
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(500);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ringView.setAlpha(1 - value);
                // Moves the rocket up by as much as the container's full height, so at value 1 it
                // sits one container height above its resting place.
                rocketView.setTranslationY(-value * container.getMeasuredHeight());
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores both views before notifying, so the callback can start the view again
                // at once from its resting layout.
                rotateAnimator.cancel();
                fadeAnimator.cancel();
                running = false;
                rocketView.setTranslationY(0);
                ringView.setAlpha(1f);
                if (listener != null) listener.onResult();
            }
        });
    }

    public ValueAnimator fadeAnimator;

    public void setListener(NotificationCallback listener) {
        this.listener = listener;
    }


    /**
     * Calls reset first, so starting while spinning or fading begins from the resting layout.
     */
    public void start() {
        reset();
        rotateAnimator.start();
    }

    public void reset() {
        rotateAnimator.cancel();
        // Cancelling a running ValueAnimator also delivers onAnimationEnd. A reset during the fade
        // therefore runs the fade's end handler, which calls listener.onResult.
        fadeAnimator.cancel();
        running = false;
        rocketView.setTranslationY(0);
        ringView.setAlpha(1f);
    }

    /**
     * On success only the spin stops: the ring keeps its current angle, and fadeAnimator is not
     * started here. On failure both views return to the resting state.
     */
    public void stopLoading(boolean success) {
        if (success) {
            rotateAnimator.cancel();
            running = false;
        } else {
            reset();
        }
    }
}
