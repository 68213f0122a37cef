/*
 * Shows one media thumbnail in a grid: a BackupImageView inside a scalable container, with a
 * duration badge and play icons for videos, a ripple highlight, a GeneralCheckBox for select mode
 * and a numbered CheckBox on top. setEntry or setFilteredEntry binds a MediaController.PhotoEntry
 * and switches the video overlays. setChecked shrinks the container to 0.85 and tints the cell
 * background, animating through the shared animatorSet field that clearAnimation and later calls
 * cancel. onMeasure shapes the cell from sizeMode and aspectRatio at the next measure, and
 * translateCheckBox shifts the numbered box while the parent scrolls.
 */
package org.welnovel.ui.Cells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;

public class MediaPhotoCell extends FrameLayout {

    /**
     * Size modes read by onMeasure: PHOTO_SIZE forces a square, VIDEO_SIZE derives the width from
     * the height and aspectRatio, and IDENTITY_SIZE keeps the parent's measurement.
     */
    private static final int PHOTO_SIZE = 0;

    private static final int VIDEO_SIZE = 1;

    private static final int IDENTITY_SIZE = 2;

    private final int padding = AndroidUtilities.dp(1.5f); // 图片间隔
    @SuppressWarnings("FieldCanBeLocal")
    private final ImageView playIcon;
    /**
     * Uses the same 1.5 value as the numbered box's side margins in its frame params;
     * translateCheckBox subtracts it together with padding so the box keeps that gap from the
     * visible edge.
     */
    private final int checkMargin;
    private int sizeMode = PHOTO_SIZE;
    private FrameLayout placeholderLayout;
    private FrameLayout thumbContainer;
    private FrameLayout durationLayout;
    private TextView durationText;
    private View highlightView;
    private GeneralCheckBox generalCheckBox;
    private CheckBox checkBox;
    /**
     * Width-to-height ratio, read only in VIDEO_SIZE mode; 1.0 gives a square.
     */
    private float aspectRatio = 1.0f;
    private boolean hidePlayIcon;
    private ImageView stateIcon;
    public BackupImageView thumbImage;
    private MediaController.PhotoEntry currentEntry;
    /**
     * The running selection scale animation, or null; each animated setChecked replaces it, and
     * clearAnimation cancels it.
     */
    private AnimatorSet animatorSet;
    /**
     * The last filter passed to setFilteredEntry, which is also handed to setImagePath.
     */
    public String filter;

    public MediaPhotoCell(final Context context) {
        super(context);
        // This padding insets thumbContainer and placeholderLayout, so the background set by
        // setChecked shows as a frame around the shrunken thumbnail.
        setPadding(padding, padding, padding, padding);

        placeholderLayout = new FrameLayout(context);
        placeholderLayout.setVisibility(View.GONE);
        placeholderLayout.setBackgroundColor(Theme.getColor("key_album_photo_default_thumb_layout_bg_color"));
        // Added before thumbContainer, so it is drawn beneath it, and it stays hidden until
        // showPlaceholder is called.
        addView(placeholderLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ImageView placeholder = new ImageView(context);
        placeholder.setColorFilter(Theme.getColor("key_album_photo_default_thumb_icon_color"));
        placeholder.setImageResource(R.drawable.icon_logo);
        placeholderLayout.addView(placeholder, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        thumbContainer = new FrameLayout(context);

        addView(thumbContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        thumbImage = new BackupImageView(context);
        thumbContainer.addView(thumbImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        durationLayout = new FrameLayout(context);
        durationLayout.setBackgroundResource(R.drawable.phototime);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(7);
        drawable.setColor(Color.parseColor("#7f000000"));
        // Replaces the resource background set just above with a rounded shape filled with
        // half-transparent black.
        durationLayout.setBackground(drawable);
        durationLayout.setPadding(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
        thumbContainer.addView(durationLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 15, Gravity.END | Gravity.BOTTOM, 0, 0, 5, 5));

        playIcon = new ImageView(context);
        playIcon.setVisibility(GONE);
        playIcon.setImageResource(R.drawable.ic_video);
        thumbContainer.addView(playIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.START | Gravity.BOTTOM, 5, 0, 0, 5));

        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        durationLayout.addView(durationText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        highlightView = new View(context);
        highlightView.setBackground(Theme.getSelectorDrawable(false));
        // Children draw in the order they are added, so the highlight lies over the image and
        // duration badge but under the state icon and both check boxes.
        thumbContainer.addView(highlightView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        stateIcon = new ImageView(context);
        stateIcon.setImageDrawable(Theme.playDrawable);
        thumbContainer.addView(stateIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        generalCheckBox = new GeneralCheckBox(context);
        // Hidden until setSelectMode, or setCheckVisible with a flag other than 1, shows it.
        generalCheckBox.setVisibility(View.INVISIBLE);
        thumbContainer.addView(generalCheckBox, LayoutHelper.createFrame(22, 22, Gravity.END | Gravity.TOP, 0, 2, 2, 0));

        checkBox = new CheckBox(context, R.drawable.round_check2);
        checkBox.setDrawShadow(true);
        checkBox.setDrawInset(false);
        checkBox.setCheckSize(22);
        checkBox.setOffsetY(AndroidUtilities.dp(14));
        checkBox.setColors(Theme.getColor("key_global_light_color"), Theme.getColor("key_white_black_text_color"));
        // The numbered box starts GONE; setFilteredEntry, or setCheckVisible with flag 1, shows
        // it.
        checkBox.setVisibility(GONE);
        checkMargin = AndroidUtilities.dp(1.5f);
        thumbContainer.addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.END | Gravity.TOP, 1.5f, 3.5f, 1.5f, 0));
    }

    public void showPlaceholder() {
        // No other method hides placeholderLayout once this makes it visible.
        placeholderLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Also cancels the selection scale animation, so it does not go on after the view's
        // animations are cleared.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public MediaController.PhotoEntry getCurrentEntry() {
        return currentEntry;
    }

    public void setHidePlayIcon(boolean hide) {this.hidePlayIcon = hide;}

    public void setAspectRatio(float value) {aspectRatio = value;}

    public void setCheckVisible(boolean enable, int flag) {
        // Flag 1 targets the numbered CheckBox and any other value targets the GeneralCheckBox;
        // hiding uses INVISIBLE, so the box keeps its layout space.
        if (flag == 1) {
            checkBox.setVisibility(enable ? VISIBLE : INVISIBLE);
        } else {
            generalCheckBox.setVisibility(enable ? VISIBLE : INVISIBLE);
        }
    }

    public void setChecked(final boolean enable, boolean animated) {
        generalCheckBox.setChecked(enable, animated);
        // Cancelling first keeps a single scale animation running; the cancel callback clears the
        // field, so the old set's end callback finds it null and leaves the background alone.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (animated) {
            if (enable) {
                // When checking, the grey background appears at once so it shows while the
                // container shrinks; when unchecking, it is removed only after the container has
                // grown back.
                setBackgroundColor(0xfff5f5f5);
            }
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(thumbContainer, "scaleX", enable ? 0.85f : 1.0f), ObjectAnimator.ofFloat(thumbContainer, "scaleY", enable ? 0.85f : 1.0f));
            animatorSet.setDuration(200);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // The equals check ignores callbacks from a set that a newer setChecked call
                    // has already replaced.
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        animatorSet = null;
                        if (!enable) {
                            setBackgroundColor(0);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        animatorSet = null;
                    }
                }
            });
            animatorSet.start();
        } else {
            // Without animation, background and scale jump straight to the final state: 0xfff5f5f5
            // and 0.85 when checked, transparent and 1.0 when not.
            setBackgroundColor(enable ? 0xfff5f5f5 : 0);
            thumbContainer.setScaleX(enable ? 0.85f : 1.0f);
            thumbContainer.setScaleY(enable ? 0.85f : 1.0f);
        }
    }

    public void setSelectMode(boolean isSelectMode, final boolean checked, boolean animated) {
        // Leaving select mode uses GONE, unlike setCheckVisible, and the check state is applied
        // even while the box is hidden.
        generalCheckBox.setVisibility(isSelectMode ? VISIBLE : GONE);
        setChecked(checked, animated);
    }

    public void setCheckedWithNumber(boolean checked, int number, boolean animated) {
        if (checkBox != null) {
            checkBox.setCheckedNumbered(number, checked, animated);
        }
    }

    @SuppressLint("DefaultLocale")
    public void setEntry(MediaController.PhotoEntry entry) {
        currentEntry = entry;
        // A null entry shows the nophotos image and hides every video overlay.
        if (null == entry) {
            thumbImage.setImageResource2(R.drawable.nophotos);
            stateIcon.setVisibility(View.GONE);
            durationLayout.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.GONE);
        } else {
            if (entry.isVideo) {
                durationLayout.setVisibility(VISIBLE);
                stateIcon.setVisibility(hidePlayIcon ? GONE : VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                int duration = entry.duration;
                // Splits whole seconds into minutes and a remainder: 125 gives 2 and 5, shown as
                // 2:05, and since minutes are not capped, 3700 shows as 61:40.
                int minutes = duration / 60;
                int seconds = duration - minutes * 60;
                durationText.setText(String.format("%d:%02d", minutes, seconds));
            } else {
                stateIcon.setVisibility(View.GONE);
                durationLayout.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.GONE);
            }
            thumbImage.setImagePath(entry.getImagePath(), null, Theme.defaultImagePlaceholder);
        }
    }

    @SuppressLint("DefaultLocale")
    public void setFilteredEntry(MediaController.PhotoEntry entry, String filter) {
        currentEntry = entry;
        // Filtered binding always shows the numbered check box.
        checkBox.setVisibility(View.VISIBLE);
        this.filter = filter;
        if (entry.isVideo) {
            durationLayout.setVisibility(VISIBLE);
            stateIcon.setVisibility(hidePlayIcon ? GONE : VISIBLE);
            int duration = entry.duration;
            int minutes = duration / 60;
            int seconds = duration - minutes * 60;
            durationText.setText(String.format("%d:%02d", minutes, seconds));
            playIcon.setVisibility(View.VISIBLE);
        } else {
            stateIcon.setVisibility(View.GONE);
            durationLayout.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.GONE);
        }
        // Unlike setEntry, this passes the filter through with no placeholder drawable, and it
        // needs a non-null entry because entry.isVideo is read directly.
        thumbImage.setImagePath(entry.getImagePath(), filter, null);
    }

    public void setCheckClickListener(OnClickListener clickListener) {
        if (generalCheckBox != null) {
            // The same listener is set on both check boxes.
            generalCheckBox.setOnClickListener(clickListener);
        }
        if (checkBox != null) {
            checkBox.setOnClickListener(clickListener);
        }
    }

    public void setSizeMode(int mode) {
        // Takes effect at the next measure; values other than VIDEO_SIZE and IDENTITY_SIZE fall
        // through to the square branch of onMeasure.
        sizeMode = mode;
    }

    // Shifts the check box left so it stays within the visible part of the scrolled parent.
    public void translateCheckBox(int containerLeft, int containerRight) {
        int translation = 0;
        // The sum is used as the right edge of the visible area and compared with getRight(),
        // which is in the parent's coordinates.
        containerLeft += containerRight;
        if (getRight() > containerLeft) {
            // Example: getRight() 500, an edge of 400, and padding and checkMargin of 3 each give
            // -94; if checkBox.getLeft() is 60, the lower clamp limits this to -54, so the box
            // stops padding plus checkMargin from its container's left edge.
            translation = -(getRight() - containerLeft - padding - checkMargin);
            // A cell that sticks out by less than padding plus checkMargin yields a positive
            // value, which is clamped to 0 so the box never moves right.
            if (translation > 0) {
                translation = 0;
            } else if (translation < -(checkBox.getLeft() - padding - checkMargin)) {
                translation = -(checkBox.getLeft() - padding - checkMargin);
            }
        }
        // Writes the translation only when it changes, since this runs on every scroll step.
        if (translation != checkBox.getTranslationX()) {
            checkBox.setTranslationX(translation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the parent's specs decide, and the modes below remeasure with exact
        // specs only when the shape differs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sizeMode == IDENTITY_SIZE) {
            return;
        }
        if (sizeMode == VIDEO_SIZE) {
            // Height 200 with aspectRatio 1.5 gives width 300; the cast drops any fraction.
            int width = (int) (getMeasuredHeight() * aspectRatio);
            if (getMeasuredWidth() != width) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        } else if (getMeasuredWidth() != getMeasuredHeight()) {
            // Square by width: a measured 240 by 300 is remeasured as 240 by 240.
            super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the selector ripple's hotspot to the touch point before normal touch handling.
        highlightView.drawableHotspotChanged(event.getX(), event.getY());
        return super.onTouchEvent(event);
    }

    public void setCheckNumber(int checkNumber) {
        if (checkBox != null) {
            checkBox.setNumber(checkNumber);
        }
    }
}
