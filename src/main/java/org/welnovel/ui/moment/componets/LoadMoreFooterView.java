/*
 * Footer shown when the list is pulled past its end to load more items. The overridden
 * LoadMoreBase callbacks each swap the hint text and the visibility of a spinner and a success
 * icon. The child views are looked up in onFinishInflate, so every callback expects inflation to
 * have finished first.
 */
package org.welnovel.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.moment.componets.fresh.LoadMoreBase;

public class LoadMoreFooterView extends LoadMoreBase {

    /**
     * Pull distance in pixels at which the hint switches to release-to-load; dp(60) is resolved
     * once per instance from the screen density.
     */
    private int triggerDistance = AndroidUtilities.dp(60);
    private TextView textView;
    private ImageView successView;
    private ImageView loadingView;
    private ValueAnimator rotateAnimator;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cancels any earlier animator first, so two update listeners never fight over the spinner's
     * rotation. The new one sweeps 0 to 360 degrees in 1000 ms with a linear interpolator and
     * repeats without end, so the spinner turns once per second at constant speed until onComplete
     * cancels it.
     */
    private void startRotate(){
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(0f, 360).setDuration(1000);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingView.setRotation((float) animation.getAnimatedValue());
            }
        });
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new android.view.animation.LinearInterpolator());
        rotateAnimator.start();
    }

    @Override
    public void onLoadMore() {
        textView.setText(LocaleController.getString("Loading...", R.string.LoadingMore));
        loadingView.setVisibility(VISIBLE);
        startRotate();
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // Runs only while loading is not complete; both icons are hidden so that only the hint
        // text follows the drag.
        if (!isComplete) {
            successView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            // yScrolled is negated, so a pull counts when it is negative: with triggerDistance 180
            // px (60dp at density 3), yScrolled -200 shows release-to-load and -150 shows
            // swipe-to-load.
            if (-yScrolled >= triggerDistance) {
                textView.setText(LocaleController.getString("Release to load", R.string.ReleaseToLoad));
            } else {
                textView.setText(LocaleController.getString("Swipe to load", R.string.SwipeToLoadMore));
            }
        }
    }

    @Override
    public void onReset() {
        successView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onComplete() {
        loadingView.setVisibility(GONE);
        successView.setVisibility(GONE);
        if(rotateAnimator != null){
            rotateAnimator.cancel();
        }
        // clearAnimation only removes a view Animation; the rotation itself is stopped by
        // cancelling rotateAnimator above.
        loadingView.clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.tvLoadMore);
        textView.setTextColor(Theme.getColor("key_global_general_text_color"));
        successView = (ImageView) findViewById(R.id.ivSuccess);
        loadingView = (ImageView)findViewById(R.id.ivLoading);
    }

    @Override
    public void onPrepare() {
        successView.setVisibility(GONE);
    }

    @Override
    public void onRelease() {

    }
}
