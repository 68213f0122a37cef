package org.welnovel.ui.knockknock.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

/**
 * The door of the knock-knock match screen. A tap on the closed door (not while it shakes from a
 * knock) is a knock and goes to the knock listener; while knocking the door shakes, while matching (state 1) it pulses, and
 * openDoor swings it open.
 */
public class MatchDoorView extends View {

    public static final int STATE_IDLE = 0;
    public static final int STATE_MATCHING = 1;
    public static final int STATE_KNOCKING = 2;
    public static final int STATE_OPEN = 3;

    public interface OnKnockListener {
        void onKnock();
    }

    private final Paint doorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF doorRect = new RectF();
    private OnKnockListener knockListener;
    private Animator animator;
    private int state = STATE_IDLE;
    private float openFraction;

    public MatchDoorView(Context context) {
        this(context, null);
    }

    public MatchDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doorPaint.setColor(0xff8d6e63);
        knobPaint.setColor(0xffffd54f);
        setOnClickListener(v -> {
            if (state != STATE_OPEN && !(state == STATE_KNOCKING && isAnimating()) && knockListener != null) {
                knockListener.onKnock();
            }
        });
    }

    public void setOnKnockListener(OnKnockListener listener) {
        knockListener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** The door shakes as if knocked on until the match starts or the animation stops. */
    public void startKnocking() {
        state = STATE_KNOCKING;
        play(ObjectAnimator.ofFloat(this, "translationX", 0, -AndroidUtilities.dp(6), AndroidUtilities.dp(6), 0), 400);
    }

    /** The door pulses while a partner is being looked for. */
    public void startMatch() {
        state = STATE_MATCHING;
        play(ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f, 1f), 1200);
    }

    /** Runs the animation of the current state again. */
    public void startAnimation() {
        if (state == STATE_MATCHING) {
            startMatch();
        } else if (state == STATE_KNOCKING) {
            startKnocking();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setTranslationX(0);
        setAlpha(1f);
    }

    /** A partner was found: the door swings open. */
    public void openDoor() {
        stopAnimation();
        state = STATE_OPEN;
        ValueAnimator open = ValueAnimator.ofFloat(0f, 1f);
        open.addUpdateListener(a -> {
            openFraction = (float) a.getAnimatedValue();
            invalidate();
        });
        open.setDuration(600);
        animator = open;
        open.start();
    }

    /** Back to the closed door that waits for a knock. */
    public void reset() {
        stopAnimation();
        state = STATE_IDLE;
        openFraction = 0;
        invalidate();
    }

    public void release() {
        stopAnimation();
        knockListener = null;
    }

    private void play(ObjectAnimator next, long duration) {
        stopAnimation();
        next.setDuration(duration);
        next.setRepeatCount(ValueAnimator.INFINITE);
        animator = next;
        next.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() * 0.6f * (1f - openFraction);
        float left = (getWidth() - getWidth() * 0.6f) / 2f;
        doorRect.set(left, AndroidUtilities.dp(16), left + w, getHeight() - AndroidUtilities.dp(16));
        canvas.drawRoundRect(doorRect, AndroidUtilities.dp(8), AndroidUtilities.dp(8), doorPaint);
        if (openFraction < 1f) {
            canvas.drawCircle(doorRect.right - AndroidUtilities.dp(16), doorRect.centerY(), AndroidUtilities.dp(6), knobPaint);
        }
    }
}
