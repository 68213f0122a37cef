/*
 * Overlay with two independent layers drawn in onDraw: a ripple that fills the view with the
 * background colour and grows a circle of the ripple colour from a point, and a rounded "Delete"
 * bubble. The view is visible while either layer is active and goes GONE once both have ended,
 * each side checking the other before hiding. While the bubble shows every touch is consumed: a
 * release on it hides the bubble and calls the listener, a release elsewhere only hides it.
 */
package org.welnovel.ui.moment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;

/**
 * An overlay over a cell. It shows a small "Delete" bubble at a point (showAt): a tap on it calls
 * the delete listener, a tap anywhere else closes it. It also plays a ripple from a point
 * (startRipple) over its background colour, once or over and over.
 */
public class DeleteMenuView extends View {

    public interface OnDeleteListener {
        void onDelete();
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint menuPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF menuRect = new RectF();
    private OnDeleteListener deleteListener;
    private boolean menuShown;
    /**
     * Read only by startRipple, so a change takes effect with the next ripple.
     */
    private boolean repeat = true;
    /**
     * Length of one ripple pass in milliseconds; also read only when a ripple starts.
     */
    private long duration = 1000;
    private float rippleX;
    private float rippleY;
    /**
     * Ripple progress from 0 to 1; -1 means no ripple, which stops onDraw from painting the
     * background.
     */
    private float rippleProgress = -1;
    private ValueAnimator rippleAnimator;

    public DeleteMenuView(Context context) {
        super(context);
        menuPaint.setColor(0xff4c4c4c);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(AndroidUtilities.dp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setRippleColor(int color) {
        ripplePaint.setColor(color);
        invalidate();
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Shows the bubble centred on (x, y) of this view. */
    public void showAt(int x, int y) {
        String text = LocaleController.getString("Delete", R.string.Delete);
        // The bubble reaches 12 dp past the text on each side and is 32 dp tall.
        float halfWidth = textPaint.measureText(text) / 2 + AndroidUtilities.dp(12);
        float halfHeight = AndroidUtilities.dp(16);
        menuRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        menuShown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideMenu() {
        menuShown = false;
        // The view stays visible while a ripple is still running.
        if (rippleProgress < 0) {
            setVisibility(GONE);
        }
        invalidate();
    }

    /** Plays the ripple from (x, y), growing until it covers the view. */
    public void startRipple(float x, float y) {
        rippleX = x;
        rippleY = y;
        if (rippleAnimator != null) {
            // Cancelling runs the old animator's end listener, which resets the progress and may
            // hide the view, so the new ripple sets VISIBLE only after it.
            rippleAnimator.cancel();
        }
        setVisibility(VISIBLE);
        rippleAnimator = ValueAnimator.ofFloat(0, 1);
        rippleAnimator.setDuration(duration);
        // With repeat on, the ripple never ends by itself; its onAnimationEnd then runs only when
        // it is cancelled.
        rippleAnimator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        rippleAnimator.addUpdateListener(a -> {
            rippleProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleProgress = -1;
                if (!menuShown) {
                    setVisibility(GONE);
                }
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a ripple that was paused when the view left the window.
        if (rippleAnimator != null && rippleAnimator.isPaused()) {
            rippleAnimator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            rippleAnimator.pause();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!menuShown) {
            // Without the bubble, touches fall through to the views below, even while a ripple
            // plays.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onMenu = menuRect.contains(event.getX(), event.getY());
            // The bubble is hidden before the listener runs, so it is already gone when onDelete
            // is called.
            hideMenu();
            if (onMenu && deleteListener != null) {
                deleteListener.onDelete();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleProgress >= 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
            // The radius grows to the view's diagonal, which reaches every corner from any start
            // point inside: on a 300 by 400 view it ends at 500.
            float radius = (float) Math.hypot(getWidth(), getHeight()) * rippleProgress;
            canvas.drawCircle(rippleX, rippleY, radius, ripplePaint);
        }
        if (menuShown) {
            float r = AndroidUtilities.dp(4);
            canvas.drawRoundRect(menuRect, r, r, menuPaint);
            String text = LocaleController.getString("Delete", R.string.Delete);
            canvas.drawText(text, menuRect.centerX(), menuRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
