/*
 * Header shown while the list is pulled down to refresh, driven through the RefreshBase callbacks
 * it overrides. onMove turns an arrow up or down as the pull crosses a threshold, onRefresh swaps
 * the arrow for a spinning loader, and onComplete and onReset stop it and hide the icons.
 * onRefresh posts momentRefreshState 1 and onReset posts 0 to the current account's
 * NotificationCenter, so observers of that id can follow when refreshing starts and ends. Child
 * views are bound in onFinishInflate, which must have run before any callback.
 */
package org.welnovel.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.moment.componets.fresh.RefreshBase;

public class RefreshHeaderView extends RefreshBase {

    /**
     * Pull distance in pixels past which release-to-refresh is shown; dp(80) is 160 px at density
     * 2.
     */
    private int triggerDistance = AndroidUtilities.dp(80);
    private ImageView arrowView;
    private ImageView successView;
    private TextView textView;
    private ImageView loadingView;
    /**
     * Records whether rotateUpAnim was the last arrow animation started, so each threshold
     * crossing starts exactly one arrow animation instead of one per move event.
     */
    private boolean arrowRotated = false;
    private ValueAnimator rotateAnimator;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both arrow animations are loaded once here and reused on every crossing.
        rotateUpAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    private void startRotate(){
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Cancelling first keeps a single animator alive. The new one turns the loader 0 to 360
        // degrees once per second, linear and endless, until onComplete cancels it.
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
    public void onPrepare() {
    }

    @Override
    public void onRefresh() {
        successView.setVisibility(GONE);
        // clearAnimation drops any arrow rotation still in progress before the arrow is hidden.
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        startRotate();
        textView.setText(LocaleController.getString("Refreshing...", R.string.Refreshing));
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.momentRefreshState, 1);
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            arrowView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            successView.setVisibility(GONE);
            // With a 160 px threshold, yScrolled 170 shows release and turns the arrow up, while
            // 150 shows swipe and turns it back down. Exactly 160 matches neither branch and
            // leaves the text and arrow as they were.
            if (yScrolled > triggerDistance) {
                textView.setText(LocaleController.getString("Release to refresh", R.string.ReleaseRefresh));
                if (!arrowRotated) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnim);
                    arrowRotated = true;
                }
            } else if (yScrolled < triggerDistance) {
                if (arrowRotated) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnim);
                    arrowRotated = false;
                }
                textView.setText(LocaleController.getString("Swipe to refresh", R.string.SwipeToRefresh));
            }
        }
    }

    @Override
    public void onReset() {
        // Resetting arrowRotated means the next pull starts from the down position, so its first
        // crossing animates the arrow up again.
        arrowRotated = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.momentRefreshState, 0);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        arrowRotated = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        loadingView.clearAnimation();
        // Unlike onReset, this sets the completion text and posts no notification; the state 0
        // broadcast comes only from onReset.
        textView.setText(LocaleController.getString("Refresh complete", R.string.RefreshComplete));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.tvRefresh);
        textView.setTextColor(Theme.getColor("key_global_general_text_color"));
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        successView = (ImageView) findViewById(R.id.ivSuccess);
        loadingView = (ImageView) findViewById(R.id.ivLoading);
    }
}
