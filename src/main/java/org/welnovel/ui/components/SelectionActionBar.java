/*
 * Bottom bar that shows a selected-item count next to a single action button and slides itself in
 * and out by animating its own height. A one-pixel divider sits on top of a 40dp row, and that
 * 41dp total is the height the show animation grows to. Callers drive it through setCount: a
 * positive count reveals the bar, zero or less collapses it, and the text is updated either way.
 * The button's click listener and enabled state are passed straight through, and the enabled state
 * picks one of two tinted backgrounds.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

public class SelectionActionBar extends FrameLayout {

    private TextView countText;
    private ImageView actionButton;

    private ValueAnimator countAnimator;
    /**
     * Set to the opposite of the requested visibility each time an animation starts, so it stays
     * true after a hide; animateVisibility reads it to let a show interrupt a collapse that has
     * not yet reached GONE.
     */
    private boolean hiding;

    public SelectionActionBar(@NonNull Context context) {
        super(context);
        // Starts collapsed; the first positive setCount animates it open.
        setVisibility(GONE);

        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1));

        LinearLayout container = new LinearLayout(context);
        // The top margin of 1 keeps the row below the divider, and 1 plus 40 matches the 41dp
        // animation target.
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40.0f, Gravity.TOP,
                0.0f, 1.0f, 0.0f, 0.0f));

        container.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity packs the count text and the button against the end edge.
        container.setGravity(Gravity.END);
        container.setPadding(AndroidUtilities.dp(16.0f), 0,
                AndroidUtilities.dp(16.0f), 0);

        actionButton = new ImageView(context);
        actionButton.setBackground(createButtonBackground());
        actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        actionButton.setImageDrawable(Theme.sendIconDrawable);
        container.addView(actionButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        // Index 0 places the text before the button, with 7dp between them.
        container.addView(countText, 0, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL, 0, 0, 7, 0));
    }

    /**
     * Builds a background that follows the button's enabled state: enabled draws the shape
     * multiplied by the send color, disabled by the disabled color. Each state gets its own
     * mutate()d copy so the two color filters do not share state with each other or with other
     * users of the same resource.
     */
    private StateListDrawable createButtonBackground() {
        Drawable drawable = getResources().getDrawable(R.drawable.share_round).mutate();
        drawable.setColorFilter(Theme.getColor("key_send_btn_bg_color"), PorterDuff.Mode.MULTIPLY);

        Drawable disableDrawable = getResources().getDrawable(R.drawable.share_round).mutate();
        disableDrawable.setColorFilter(Theme.getColor("key_send_btn_disable_bg_color"), PorterDuff.Mode.MULTIPLY);

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        return listDrawable;
    }

    /**
     * Writes each animated value into the bar's layout height; it relies on the bar already having
     * layout params from its parent, and setLayoutParams triggers the relayout.
     */
    private void applyAnimatedHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int animatedInt = (int) animation.getAnimatedValue();
        params.height = animatedInt;
        setLayoutParams(params);
    }

    private void animateVisibility(final boolean visible) {
        // Skips redundant requests: showing when already visible and not collapsing, or hiding
        // when already not VISIBLE. A show during a collapse passes because hiding is true, and a
        // hide during an expansion passes because the view is still VISIBLE.
        if ((visible && getVisibility() == VISIBLE && !hiding)
                || (!visible && getVisibility() != VISIBLE)) return;

        if (countAnimator != null && countAnimator.isRunning()) {
            // Cancelling fires the old animation's end listener, so a cancelled hide sets GONE
            // here, before the show branch below sets VISIBLE again.
            countAnimator.cancel();
        }

        hiding = !visible;
        if (visible) {
            // Each run restarts from the full range, 0 up to 41dp or back down, rather than from
            // the current height.
            countAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(41.0f));
            setVisibility(VISIBLE);
        } else {
            countAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(41.0f), 0);
        }

        countAnimator.addUpdateListener(this::applyAnimatedHeight);

        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a hide finishes by removing the bar from layout; a show simply ends at full
                // height.
                if (!visible) {
                    setVisibility(GONE);
                }
            }
        });
        countAnimator.start();
    }

    public TextView getCountText() {
        return countText;
    }

    public void setCount(int count) {
        String countStr = String.valueOf(count);
        SpannableStringBuilder countBuilder = new SpannableStringBuilder();
        // Only counts above 1 use the plural string; 1, 0 and negatives use the single-file
        // string.
        if (count > 1) {
            countBuilder.append(LocaleController.formatString("CountForFile",
                    R.string.CountForFile, countStr));
        } else {
            countBuilder.append(LocaleController.formatString("CountForOneFile",
                    R.string.CountForOneFile, countStr));
        }

        // Spans are positional: the first countStr.length() characters get the theme color and the
        // rest gray, e.g. count 12 colors characters 0 to 2. They cover the digits only when the
        // localized text starts with the number.
        countBuilder.setSpan(
                new ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                0, countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        countBuilder.setSpan(
                new ForegroundColorSpan(0xffb2b2b2),
                countStr.length(), countBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        countText.setText(countBuilder);
        // The text is set before the visibility change, so a collapsing bar keeps showing the last
        // count.
        if (count > 0) {
            animateVisibility(true);
        } else {
            animateVisibility(false);
        }
    }

    public void setOnButtonClick(@Nullable OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void setButtonEnabled(boolean enable) {
        actionButton.setEnabled(enable);
    }
}
