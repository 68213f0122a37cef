/*
 * Keeps one floating call window, created on demand, and forwards the call screen's requests to
 * it. attachOverlay builds the window and registers it as a state listener on the running
 * VoIPService. show and the camera, feed and renderer methods only act while the window exists.
 * animateViewOut stores the view it shrinks in the window's tag. A later startVoipActivity calls
 * animateViewIn, which reads that tag back, clears it and grows the view from the window's bounds.
 * removeOverlay hides the window, hides any tagged view, releases the window and drops the
 * reference.
 */
package org.welnovel.ui.components.voip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import org.appspot.apprtc.PeerConnectionClient;
import org.welnovel.messenger.voip.VoIPService;
import org.welnovel.ui.VoIPActivity;
import org.welnovel.ui.components.VoipSettings;
import org.webrtc.EglBase;

public class VoipOverlayManager {

    private VoIPFloatingWindow overlay;
    private static VoipOverlayManager instance;

    private VoipOverlayManager() {

    }

    /**
     * Creates the manager on the first call; every later call returns that same object.
     */
    public static VoipOverlayManager getInstance() {
        if (instance == null) {
            instance = new VoipOverlayManager();
        }
        return instance;
    }

    /**
     * Returns the window's screen [x, y]. With no window it returns [0, 0], because a new int
     * array starts zeroed.
     */
    private int[] getScreenLocation() {
        int[] screenLocation = new int[2];
        if (overlay != null) {
            overlay.getLocationOnScreen(screenLocation);
        }
        return screenLocation;
    }

    /**
     * Sends the app's own launcher intent through a PendingIntent to bring its task forward. The
     * flags reuse the existing task rather than opening a new copy. With no launch intent nothing
     * happens, and an exception from send is only printed.
     */
    private void bringAppToFront(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_MUTABLE);
                pendingIntent.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeOverlay() {
        if (overlay != null) {
            overlay.resetToAudioMode();
        }
    }

    public void clearOverlayTag() {
        if (overlay != null) {
            overlay.setTag(null);
        }
    }

    public void setCameraState(boolean state, boolean isLocal) {
        if (overlay != null) {
            overlay.setCameraIconVisible(state, isLocal);
        }
    }

    /**
     * Hides the window but keeps the object and its listener registration; removeOverlay is the
     * call that releases it.
     */
    public void refreshOverlay() {
        if (overlay != null) {
            overlay.hideWindow();
        }
    }

    /** Whether the floating call window is up over the app. */
    public boolean isOverlayShowing() {
        // All three checks are needed: a window that is still visible but no longer attached is
        // not on screen.
        return overlay != null && overlay.getVisibility() == View.VISIBLE && overlay.isAttachedToWindow();
    }

    /** Puts the floating call window up for the call in progress. */
    public void show(Context context) {
        // attachOverlay runs first so that overlay is non-null before showWindow. Each call also
        // registers the window with the service again.
        attachOverlay(context);
        overlay.showWindow();
    }

    public VoIPFloatingWindow getOverlay() {
        return overlay;
    }

    public void startVoipActivity(Context context) {
        // On API 28 and lower (except the Q preview), or when background launch is allowed, the
        // app task may be raised first, but only if shouldBringToFront also holds. The activity is
        // started in every case.
        if ((Build.VERSION.SDK_INT <= 28 && !"Q".equals(Build.VERSION.CODENAME)) || VoipSettings.getInstance().isBackgroundLaunchAllowed()) {
            if (VoipSettings.getInstance().shouldBringToFront()) {
                bringAppToFront(context);
            }
        }
        Intent intent = new Intent(context, VoIPActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Runs after startActivity so that a view tagged by an earlier animateViewOut grows back
        // out of the window.
        animateViewIn(context);
    }

    public void attachOverlay(Context context) {
        if (overlay == null) {
            // An existing window is reused, so its tag and state carry over to the next call.
            overlay = new VoIPFloatingWindow(context);
        }
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().registerStateListener(overlay);
        }
    }

    public void removeOverlay() {
        refreshOverlay();
        if (overlay != null) {
            // The tag holds the view given to animateViewOut. That view is hidden and the
            // reference cleared before release, so the window no longer keeps it.
            if (overlay.getTag() != null) {
                ((View) overlay.getTag()).setVisibility(View.GONE);
            }
            overlay.setTag(null);
            overlay.release();
            // Dropping the reference makes the next attachOverlay build a new window.
            overlay = null;
        }
    }

    public void animateViewIn(Context context) {
        // With no window, an Activity context is finished instead of animated, and any other
        // context is left as it is.
        if (overlay != null) {
            WindowManager.LayoutParams lp = overlay.getWindowLayoutParams();
            View viewStart = null;
            // The tag is used only once. Without a new animateViewOut, a second animateViewIn
            // finds no view and does nothing.
            if (overlay.getTag() != null) {
                viewStart = (View) overlay.getTag();
                overlay.setTag(null);
            }
            if (viewStart != null && lp != null) {
                // The start scale is window size over view size. Example: a 300 px wide window
                // over a 1080 px view gives 0.278, so the view starts at window size and grows to
                // 1.
                float scaleWidth = (1.0f * lp.width) / (1.0f * viewStart.getMeasuredWidth());
                float scaleHeight = (1.0f * lp.height) / (1.0f * viewStart.getMeasuredHeight());
                // The pivot is placed so that the scaled view's right edge sits at lp.x + lp.width
                // and its top at the window's screen y. Example: width 1080, lp.x 700, lp.width
                // 300 and scale 0.278 give a pivot of 1080 - 80/0.722 ≈ 969. The right edge then
                // lands at 969 + 0.278 × 111 ≈ 1000.
                float extraWidth = viewStart.getMeasuredWidth() - (1.0f * viewStart.getMeasuredWidth() - lp.x - lp.width) / (1.0f - scaleWidth);
                float extraHeight = ((1.0f * getScreenLocation()[1])) / (1.0f - scaleHeight);

                viewStart.setPivotX(extraWidth);
                viewStart.setPivotY(extraHeight);

                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(viewStart, "scaleX", scaleWidth, 1.0f);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(viewStart, "scaleY", scaleHeight, 1.0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewStart, "alpha", 0f, 1f);

                animatorSet.setDuration(500);
                animatorSet.play(xAnimator).with(yAnimator).with(alphaAnimator);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The tag was cleared above, so this hides a view only if one was tagged
                        // again during the animation and the call service is gone.
                        if (VoIPService.getSharedInstance() == null) {
                            if (overlay != null && overlay.getTag() != null) {
                                ((View) overlay.getTag()).setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }

    }

    public void initVideoRenderers(boolean videoCall, EglBase.Context eglBaseContext, PeerConnectionClient peerConnectionClient) {
        if (overlay != null) {
            overlay.setVideoCall(videoCall, eglBaseContext, peerConnectionClient);
        }
    }

    public void setSwappedFeeds(boolean swapFeeds, boolean localCameraIsFront) {
        if (overlay != null) {
            overlay.swapFeeds(swapFeeds, localCameraIsFront);
        }
    }

    /**
     * Only shows the window again; the camera itself is not touched here.
     */
    public void switchCamera() {
        if (overlay != null) {
            overlay.showWindow();
        }
    }

    /**
     * The view is tagged before anything else so that animateViewIn and removeOverlay can find it.
     * With no window or no layout params there is no animation, and the callback is never called.
     */
    public void animateViewOut(View viewEnd, AnimatorListenerAdapter callback) {
        WindowManager.LayoutParams lp = null;
        if (overlay != null) {
            overlay.setTag(viewEnd);
            lp = overlay.getWindowLayoutParams();
        }
        if (lp != null) {
            float scaleWidth = (1.0f * lp.width) / (1.0f * viewEnd.getMeasuredWidth());
            float scaleHeight = (1.0f * lp.height) / (1.0f * viewEnd.getMeasuredHeight());
            // Unlike animateViewIn, the right edge uses the window's measured screen x rather than
            // lp.x. The same pivot formula shrinks the view into the window's corner.
            float extraWidth = viewEnd.getMeasuredWidth() - (1.0f * viewEnd.getMeasuredWidth() - getScreenLocation()[0] - lp.width) / (1.0f - scaleWidth);
            float extraHeight = (1.0f * getScreenLocation()[1]) / (1.0f - scaleHeight);

            viewEnd.setPivotX(extraWidth);
            viewEnd.setPivotY(extraHeight);

            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(viewEnd, "scaleX", 1.0f, 0f);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(viewEnd, "scaleY", 1.0f, 0f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewEnd, "alpha", 1.0f, 0f);

            animatorSet.setDuration(500);
            animatorSet.play(xAnimator).with(yAnimator).with(alphaAnimator);
            animatorSet.start();
            // The callback receives the end of the 500 ms shrink-and-fade.
            animatorSet.addListener(callback);
        }

    }

    /**
     * Only unregisters the listener; the window itself stays until removeOverlay.
     */
    public void detachOverlayFromService(VoIPService service) {
        if (overlay != null && service != null) {
            service.unregisterStateListener(overlay);
        }
    }

}
