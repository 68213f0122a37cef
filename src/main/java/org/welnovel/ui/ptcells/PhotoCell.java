/*
 * A square media tile: a photo fills the cell, a bottom badge holds a video icon and duration
 * text, and a top-right checkbox marks selection. Checking can animate the photo down to 85% scale
 * over a dark backdrop, and setOverlayVisible fades the badge and checkbox together. Each effect
 * keeps at most one running AnimatorSet and cancels the previous one before starting another.
 * Listeners clear the field only when the finishing animator is still the current one. The side
 * length comes from the public size field, which must be set before measuring.
 */
package org.welnovel.ui.ptcells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AnimationHelper;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.LayoutHelper;

public class PhotoCell extends FrameLayout {

    public BackupImageView photoView;
    public FrameLayout checkContainer;
    public CheckBox checkBox;
    public TextView durationText;
    public FrameLayout videoBadge;
    /**
     * Side length in pixels, used for both dimensions in onMeasure; left at 0, the tile measures
     * as zero by zero.
     */
    public int size;

    private AnimatorSet scaleAnimator;
    private AnimatorSet alphaAnimator;

    public PhotoCell(Context context) {
        super(context);
        addView(photoView = new BackupImageView(context), LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A 42dp area in the top-right corner behind the checkbox; it is added before the
        // checkbox, so the checkbox draws above it.
        addView(checkContainer = new FrameLayout(context), LayoutHelper.createFrame(42, 42, Gravity.RIGHT | Gravity.TOP));
        videoBadge = new FrameLayout(context);
        videoBadge.setBackgroundResource(R.drawable.phototime);
        videoBadge.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
        // The badge spans the full width, is 16dp tall and is pinned to the bottom; the duration
        // text sits 18dp from its left so it clears the icon.
        addView(videoBadge, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 16, Gravity.LEFT | Gravity.BOTTOM));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_video);
        videoBadge.addView(imageView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        durationText = new TextView(context);
        durationText.setTextColor(0xffffffff);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        videoBadge.addView(durationText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, -0.7f, 0, 0));

        checkBox = new CheckBox(context, R.drawable.checkbig);
        checkBox.setCheckSize(30);
        checkBox.setOffsetY(AndroidUtilities.dp(1));
        checkBox.setDrawShadow(true);
        checkBox.setColors(-12793105, -1);
        addView(checkBox, LayoutHelper.createFrame(30, 30, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecksHidden(boolean val) {
        if (val) {
            checkBox.setVisibility(View.INVISIBLE);
            checkContainer.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checkbox state changes first, then the photo scale follows, to 0.85 when checked and 1.0
     * when not, either over 200ms or at once.
     */
    public void setChecked(final boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
        // Android's cancel() calls onAnimationCancel and then onAnimationEnd. The cancel listener
        // nulls the field first, so the end listener of the cancelled run skips clearing the
        // background and cannot undo the new state.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (animated) {
            if (checked) {
                // The dark backdrop is set before shrinking so it shows in the gap as the photo
                // scales down; when unchecking, it stays until the scale-up finishes.
                setBackgroundColor(0xff0a0a0a);
            }
            scaleAnimator = new AnimatorSet();
            scaleAnimator.playTogether(
                    ObjectAnimator.ofFloat(photoView, "scaleX", checked ? 0.85f : 1.0f),
                    ObjectAnimator.ofFloat(photoView, "scaleY", checked ? 0.85f : 1.0f));
            scaleAnimator.setDuration(200);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (scaleAnimator != null && scaleAnimator.equals(animation)) {
                        scaleAnimator = null;
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scaleAnimator != null && scaleAnimator.equals(animation)) {
                        scaleAnimator = null;
                        if (!checked) {
                            setBackgroundColor(0);
                        }
                    }
                }
            });
            scaleAnimator.start();
        } else {
            setBackgroundColor(checked ? 0xff0a0a0a : 0);
            photoView.setScaleX(checked ? 0.85f : 1.0f);
            photoView.setScaleY(checked ? 0.85f : 1.0f);
        }
    }

    /**
     * Runs even when the target alpha is already reached, and the checkContainer is not faded. A
     * cancelled run reaches the end listener after the field has been nulled, so equals(null) is
     * false and the newer animator is kept.
     */
    public void setOverlayVisible(boolean overlay) {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        alphaAnimator = new AnimatorSet();
        AnimationHelper.setupAnimator(alphaAnimator);
        alphaAnimator.setDuration(180);
        alphaAnimator.playTogether(
                ObjectAnimator.ofFloat(videoBadge, "alpha", overlay ? 1.0f : 0.0f),
                ObjectAnimator.ofFloat(checkBox, "alpha", overlay ? 1.0f : 0.0f));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation.equals(alphaAnimator)) {
                    alphaAnimator = null;
                }
            }
        });
        alphaAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Incoming specs are ignored: both sides are forced to exactly size pixels, so the tile
        // stays square whatever the parent grid offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }
}
