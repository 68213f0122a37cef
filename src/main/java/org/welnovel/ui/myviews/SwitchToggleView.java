/*
 * Renders a two-state button that can cross-fade into a thin progress bar. setActive picks the
 * background color, text color and text for the active or inactive state from values stored
 * earlier. switchMode shows the label in mode 0 and the bar in any other mode, either at once or
 * with an alpha fade. setProgress feeds the fill fraction that the bar's own onDraw paints, and
 * onMeasure keeps the bar at most 6 dp high and the label's background rounded to half its height.
 */
package org.welnovel.ui.myviews;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

public class SwitchToggleView extends FrameLayout {

    /**
     * 0 shows the label; any other value shows the progress bar.
     */
    private int mode = 0;
    private int activeTextColor;
    private int inactiveTextColor;

    private int inactiveBgColor;
    private int activeBgColor;

    private int progressColor;
    private int progressBgColor;


    private boolean active;

    /**
     * Filled fraction of the bar, kept between 0 and 1 by setProgress.
     */
    private float progress = 0;

    private CharSequence activeText;

    private CharSequence inactiveText;

    private View progressView;

    private TextView textView;
    private Paint paint = new Paint();
    private GradientDrawable bgDrawable;

    private AnimatorSet animatorSet;

    public SwitchToggleView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        bgDrawable = new GradientDrawable();
        // activeBgColor is still 0 at this point, so the background is fully transparent until a
        // color is set through setBgColors or setActive.
        bgDrawable.setColor(activeBgColor);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(bgDrawable);
        textView.setAlpha(1);
        addView(textView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        progressView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(progressBgColor);
                // Draws the full-width track first, then the filled part over it from the left.
                // Both use half the height as the corner radius, so a 6 dp bar has fully rounded
                // ends.
                canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                        getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
                paint.setColor(progressColor);
                canvas.drawRoundRect(new RectF(0, 0, progress * getMeasuredWidth(), getMeasuredHeight()),
                        getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
            }
        };
        // Starts hidden to match the initial mode 0.
        progressView.setAlpha(0);

        addView(progressView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        animatorSet = new AnimatorSet();
    }

    private void applyMode(int mode) {
        this.mode = mode;

    }

    public int getMode() {
        return mode;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Texts and colors are read from the fields at call time, so values from setTexts and
     * setTextColors only show after the next setActive call.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            bgDrawable.setColor(activeBgColor);
            textView.setTextColor(activeTextColor);
            textView.setText(activeText);
        } else {
            bgDrawable.setColor(inactiveBgColor);
            textView.setTextColor(inactiveTextColor);
            textView.setText(inactiveText);
        }
    }

    /**
     * Repaints the background at once for the current state, unlike the text setters.
     */
    public void setBgColors(int activeBGColor, int unActiveBGColor) {
        this.activeBgColor = activeBGColor;
        this.inactiveBgColor = unActiveBGColor;
        if (active) bgDrawable.setColor(activeBGColor);
        else bgDrawable.setColor(unActiveBGColor);
    }

    public void setProgressBgColor(int progressBGColor) {
        this.progressBgColor = progressBGColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setTexts(CharSequence active, CharSequence inactive) {
        activeText = active;
        inactiveText = inactive;
    }

    public void setTextColors(int activeTextColor, int unActiveTextColor) {
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = unActiveTextColor;
    }

    /**
     * Does nothing when the mode is unchanged. The animated fades start from fixed end values
     * rather than the current alpha, so a half-finished switch that is cancelled jumps before
     * fading. The mode field changes immediately, before the fade ends.
     */
    public void switchMode(int mode, boolean animate) {
        if (this.mode != mode) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            if (animate) {
                // a fresh set, so animators of earlier switches are not replayed
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(textView, "alpha", mode == 0 ? 0 : 1, mode == 0 ? 1 : 0).setDuration(200),
                        ObjectAnimator.ofFloat(progressView, "alpha", mode == 0 ? 1 : 0, mode == 0 ? 0 : 1).setDuration(100));
                animatorSet.start();
                this.mode = mode;
            } else {
                textView.setAlpha(mode == 0 ? 1 : 0);
                progressView.setAlpha(mode == 0 ? 0 : 1);
                this.mode = mode;
            }

        }
    }

    /**
     * Clamps to 0..1, so 1.3 becomes 1 and -0.2 becomes 0. Only the bar is redrawn, and only when
     * the value actually changes.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        if (this.progress != progress) {
            this.progress = progress;
            progressView.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bar is 6 dp high when the view is taller than that; otherwise its height is limited
        // to zero. It is measured again after super.onMeasure, so these sizes replace the ones
        // FrameLayout gave it.
        if (getMeasuredHeight() > AndroidUtilities.dp(6)) {
            progressView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(6), MeasureSpec.EXACTLY));
        } else {
            progressView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        }
        // Half the label's measured height gives the background round ends.
        bgDrawable.setCornerRadius(textView.getMeasuredHeight() / 2);
    }


}
