/*
 * Full-screen camera dialog for a chat. It hosts a CameraView, a control panel (bottom in
 * portrait, side in landscape) with a shutter, a filter toggle, a camera switch and two stacked
 * flash buttons, plus a recording timer and portrait and landscape filter strips. Camera readiness
 * comes from updateCamera, which checks permissions and starts CameraController, and from the
 * cameraInitialized notification. resetCamera rebuilds the camera view, and showCamera and
 * hideCamera animate it in and out. Touches pass through processTouchEvent and onTouchEvent for
 * pinch zoom, tap to focus and filter swipes. Package fields are shared with
 * CaptureControlListener and the PhotoViewer listeners, which drive capture and hand the chosen
 * media to CameraActionListener.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.messenger.camera.CameraView;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.ShutterButton;
import org.welnovel.ui.components.LayoutHelper;

public class ChatCameraPopup extends AlertDialog3 implements NotificationCenter.NotificationCenterDelegate {

    public final static int ANIMATION_DURATION_MS = 300;
    private static final String TAG = "h";
    /**
     * Thickness of the control panel in dp: its height in portrait and its width in landscape. The
     * panel's onLayout also compares against it to detect the landscape layout.
     */
    private final int PANEL_HEIGHT_DP = 150 + 24;
    BaseFragment parentFragment;
    CameraActionListener actionListener;
    /**
     * Recording limit in seconds; -1 means unlimited.
     */
    int maxSeconds = -1;
    boolean canRecord = true;
    boolean isMoment = false;
    boolean recordingFinished, capturing, cameraOpened, isLandscape;
    ImageView photoButton, filterButton, closeButton;
    ViewGroup filterLayout, landscapeFilterLayout;
    ShutterButton captureButton;
    /**
     * Two flash buttons occupy the same spot. During a mode change, one slides out while the other
     * slides in with the new icon.
     */
    ImageView[] flashButtons = new ImageView[2];
    CameraView cameraView;
    int recordedSeconds;
    TextView timerText;
    ArrayList<Object> mediaList;
    Vibrator vibrator;
    /**
     * Set when recording stops on an error, so that exactly one following shutter click is
     * ignored.
     */
    boolean wasStoppedEarly;
    /**
     * Set while a microphone permission request is pending, so pauseCamera keeps the camera alive.
     */
    boolean audioPermissionRequested;
    /**
     * Non-null only while recording; stopRecording clears it.
     */
    Runnable timerRunnable;
    /**
     * File of the current capture. It is cleared after sending or cancelling, and its null checks
     * guard the preview and send paths.
     */
    File outputFile;
    /**
     * Blocks flash clicks while the swap animation runs; ViewHideAnimatorListener clears it.
     */
    boolean flashSwapping;
    /**
     * Proximity state, passed to recordVideo.
     */
    boolean objectNear;
    private FrameLayout controlsLayout;
    /**
     * Start point of a filter swipe; -1 means no swipe is being tracked.
     */
    private float lastX = -1, lastY = -1;
    private float swipeThresholdDp = 20;
    /**
     * Finger distance at the last two-finger move, compared with the next one to choose the zoom
     * direction.
     */
    private float lastPinchDistance = 1.0f;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.values != null && event.values.length > 0) {
                // Readings below 50 count as near.
                objectNear = event.values[0] < 50;
            }
        }
    };
    private float openProgress;
    /**
     * Slot 0 is the top offset that the hide animation starts from, and slots 1 and 2 are the
     * start width and height used by setCameraOpenProgress.
     */
    private int[] cameraRect = new int[5];
    private int previewMarginX, previewMarginY;
    private boolean animating, tapPending, dragging, touchActive, cameraAvailable;
    /**
     * Screen point where the preview sits at open progress 0.
     */
    private int[] cameraStartPosition = new int[2];
    /**
     * Buffer reused by tap to focus for the view's position on screen.
     */
    private int[] screenLocation = new int[2];
    private DecelerateInterpolator decelerator = new DecelerateInterpolator(1.5f);
    private boolean paused;

    public ChatCameraPopup(Context context, BaseFragment baseFragment) {
        super(context, false);
        parentFragment = baseFragment;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (cameraAvailable)
            CameraController.getInstance().initCamera();
        // Lets a camera init that finishes later trigger updateCamera; releaseCamera removes the
        // observer.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.cameraInitialized);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The listener stays registered until releaseCamera.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);

        // Clears the base dialog's children, so initCamera adds the camera view as the first
        // child, beneath every control added after it.
        containerView.removeAllViews();

        initCamera();

        timerText = new TextView(context);
        timerText.setBackgroundResource(org.welnovel.messenger.web.R.drawable.system);
        // Tints the timer background with translucent black.
        timerText.getBackground().setColorFilter(new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.MULTIPLY));
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        timerText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        timerText.setAlpha(0.0f);
        timerText.setTextColor(0xffffffff);
        timerText.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
        containerView.addView(timerText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, AndroidUtilities.isTablet() ? 30 : 16, 0, 0));

        closeButton = new ImageView(context);
        closeButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_collapse);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        containerView.addView(closeButton, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP, 13, 30, 0, 0));

        // The panel places its children by hand in onLayout, ignoring the gravity in their layout
        // params.
        controlsLayout = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int centerX = getMeasuredWidth() / 2;
                int centerY = getMeasuredHeight() / 2;
                int lc, tc, rc, bc;
                int lcl, tcl, rcl, bcl;
                int lcr, tcr, rcr, bcr;
                int lct, tct, rct, bct;

                // The panel is a vertical strip in landscape
                if (getMeasuredWidth() == AndroidUtilities.dp(PANEL_HEIGHT_DP)) {
                    // In landscape the shutter sits 27dp from the right edge, centred vertically.
                    // The filter button is centred at the left, the camera switch sits 42dp above
                    // the bottom, and the flash buttons sit 42dp below the top.
                    lc = getMeasuredWidth() - AndroidUtilities.dp(27) - captureButton.getMeasuredHeight();
                    rc = lc + captureButton.getMeasuredWidth();
                    tc = centerY - captureButton.getMeasuredWidth() / 2;
                    bc = tc + captureButton.getMeasuredHeight();

                    lcl = 0;
                    rcl = filterButton.getMeasuredWidth();
                    tcl = centerY - filterButton.getMeasuredWidth() / 2;
                    bcl = tcl + filterButton.getMeasuredHeight();

                    lcr = 0;
                    rcr = photoButton.getMeasuredWidth();
                    tcr = getMeasuredHeight() - AndroidUtilities.dp(42) - photoButton.getMeasuredHeight();
                    bcr = tcr + photoButton.getMeasuredHeight();

                    // flash buttons take the photo button's size
                    lct = 0;
                    rct = photoButton.getMeasuredWidth();
                    tct = AndroidUtilities.dp(42);
                    bct = tct + photoButton.getMeasuredHeight();
                } else {
                    lc = centerX - captureButton.getMeasuredWidth() / 2;
                    rc = lc + captureButton.getMeasuredWidth();
                    tc = getMeasuredHeight() - AndroidUtilities.dp(27) - captureButton.getMeasuredHeight();
                    bc = tc + captureButton.getMeasuredHeight();

                    lcl = centerX - filterButton.getMeasuredWidth() / 2;
                    rcl = lcl + filterButton.getMeasuredWidth();
                    tcl = 0;
                    bcl = filterButton.getMeasuredHeight();

                    lcr = getMeasuredWidth() - AndroidUtilities.dp(42) - photoButton.getMeasuredWidth();
                    rcr = lcr + photoButton.getMeasuredWidth();
                    tcr = 0;
                    bcr = photoButton.getMeasuredHeight();

                    lct = AndroidUtilities.dp(42);
                    rct = lct + photoButton.getMeasuredWidth();
                    tct = 0;
                    bct = photoButton.getMeasuredHeight();
                }
                captureButton.layout(lc, tc, rc, bc);
                filterButton.layout(lcl, tcl, rcl, bcl);
                photoButton.layout(lcr, tcr, rcr, bcr);

                // Both flash buttons share one frame so their swap animation overlaps in place.
                for (int a = 0; a < 2; a++) {
                    flashButtons[a].layout(lct, tct, rct, bct);
                }
            }
        };
        // Hidden until animateCameraOpen's end handler shows it.
        controlsLayout.setVisibility(View.INVISIBLE);
        controlsLayout.setAlpha(0.0f);
        containerView.addView(controlsLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, PANEL_HEIGHT_DP, Gravity.LEFT | Gravity.BOTTOM));

        // The filter strips are added after the panel, so they draw above it.
        createFilterLayouts();

        captureButton = new ShutterButton(context);
        controlsLayout.addView(captureButton, LayoutHelper.createFrame(84, 84, Gravity.CENTER));
        // All shutter logic lives in the delegate, which shares this popup's fields.
        captureButton.setDelegate(new CaptureControlListener(ChatCameraPopup.this, baseFragment));

        filterButton = new ImageView(context);
        filterButton.setScaleType(ImageView.ScaleType.CENTER);
        controlsLayout.addView(filterButton, LayoutHelper.createFrame(48, 48, Gravity.CENTER));
        filterButton.setOnClickListener(v -> onFilterClicked(v));

        photoButton = new ImageView(context);
        photoButton.setScaleType(ImageView.ScaleType.CENTER);
        controlsLayout.addView(photoButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        photoButton.setOnClickListener(v -> onPhotoClicked(v));
        // Both flash buttons start invisible; onFirstFrame reveals one when the camera can cycle
        // flash modes.
        for (int a = 0; a < 2; a++) {
            flashButtons[a] = new ImageView(context);
            flashButtons[a].setScaleType(ImageView.ScaleType.CENTER);
            flashButtons[a].setVisibility(View.INVISIBLE);
            controlsLayout.addView(flashButtons[a], LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP));
            flashButtons[a].setOnClickListener(v -> onFlashClicked(v));
        }
    }

    /**
     * Each call adds a new pair of strips, so resetCamera removes the old pair before calling it
     * again.
     */
    private void createFilterLayouts() {
        filterLayout = (ViewGroup) getLayoutInflater().inflate(org.welnovel.messenger.web.R.layout.layout_camera_filter, null);
        landscapeFilterLayout = (ViewGroup) getLayoutInflater().inflate(org.welnovel.messenger.web.R.layout.layout_camera_filter_landscape, null);
        // The 190dp bottom margin matches the offset onCustomLayout uses for the portrait strip.
        containerView.addView(filterLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM,
                0, 0, 0, 190));
        containerView.addView(landscapeFilterLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.BOTTOM));
    }

    /**
     * Acts only while the camera is closed. It clears translation, applies the preview margins as
     * offsets, and sizes the view to the real screen size.
     */
    public void applyCameraLayout() {
        if (cameraView == null) {
            return;
        }

        if (!cameraOpened) {
            cameraView.setTranslationX(0);
            cameraView.setTranslationY(0);
        }

        int width = AndroidUtilities.getRealScreenSize().x;
        int height = AndroidUtilities.getRealScreenSize().y;

        if (!cameraOpened) {
            cameraView.setOffsetBottom(previewMarginX);
            cameraView.setOffsetTop(previewMarginY);

            FrameLayout.LayoutParams cameraParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            // Layout params are reassigned only when the size actually changes, avoiding a
            // needless relayout.
            if (cameraParams.height != height || cameraParams.width != width) {
                cameraParams.width = width;
                cameraParams.height = height;
                cameraView.setLayoutParams(cameraParams);
            }
        }
    }

    /**
     * Slides the camera view up from one screen height below while fading in the view, panel,
     * close button and visible flash button.
     */
    private void animateCameraOpen() {

        if (cameraView == null) {
            return;
        }

        // Start point: 50dp left of the screen centre, at the vertical centre.
        // setCameraOpenProgress uses it at progress 0.
        cameraStartPosition[0] = AndroidUtilities.getRealScreenSize().x / 2 - AndroidUtilities.dp(50);
        cameraStartPosition[1] = AndroidUtilities.getRealScreenSize().y / 2;

        previewMarginX = AndroidUtilities.dp(30);
        previewMarginY = AndroidUtilities.dp(30);

        // With both margins at 30dp, the start width and height both compute to 0.
        cameraRect[0] = 0;
        cameraRect[1] = AndroidUtilities.dp(30) - previewMarginX;
        cameraRect[2] = AndroidUtilities.dp(30) - previewMarginY;

        animating = true;

        ArrayList<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 0.0f, 1.0f));
        animators.add(ObjectAnimator.ofFloat(closeButton, "alpha", 0.0f, 1.0f));

        cameraView.setAlpha(0.0f);
        animators.add(ObjectAnimator.ofFloat(cameraView, "translationY", AndroidUtilities.getRealScreenSize().y, 0));
        animators.add(ObjectAnimator.ofFloat(cameraView, "alpha", 1.0f));

        // Only the first visible flash button fades in; the other stays hidden.
        for (int a = 0; a < 2; a++) {
            if (flashButtons[a].getVisibility() == View.VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 1.0f));
                break;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // Already open: 350ms after a 100ms delay. Otherwise: 450ms after a 200ms delay.
        animatorSet.setDuration(ANIMATION_DURATION_MS + (cameraOpened ? 50 : 150));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // cameraOpened is read before being set below, so onCameraOpened fires only if the
                // camera was already open at the end. actionListener is called without a null
                // check.
                if (cameraOpened) {
                    actionListener.onCameraOpened();
                }
                controlsLayout.setVisibility(View.VISIBLE);
                controlsLayout.setTag(null);
                cameraOpened = true;
            }
        });
        animatorSet.setStartDelay(cameraOpened ? 100 : 200);
        animatorSet.start();
    }

    /**
     * Euclidean distance between the first two pointers, e.g. (0,0) and (3,4) give 5. Callers must
     * ensure two pointers exist.
     */
    private float pinchDistance(MotionEvent events) {
        float x = events.getX(0) - events.getX(1);
        float y = events.getY(0) - events.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Maps the EXIF orientation of outputFile to 90, 180 or 270 degrees. Any other tag, and any
     * read failure, gives 0.
     */
    final int getPhotoRotation() {
        int rotation = 0;
        try {
            ExifInterface ei = new ExifInterface(outputFile.getAbsolutePath());
            switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return rotation;
    }

    /**
     * Creates the camera view once. It returns if a view already exists or the popup was released.
     */
    private void initCamera() {

        if (cameraView != null || parentFragment == null) {
            return;
        }

        cameraView = new CameraView(parentFragment.getParentActivity(), false);
        // The cover is shown until frames arrive.
        cameraView.setCoverVisible(true);
        if (containerView.getChildCount() == 0) {
            containerView.addView(cameraView);
        } else {
            containerView.addView(cameraView, 0);
        }


        cameraView.setDelegate(new CameraView.CameraViewDelegate() {
            @Override
            public void onFirstFrame() {
                // If the next flash mode equals the current one, there is nothing to cycle, so
                // both buttons are hidden. Otherwise button 0 shows the current mode's icon.
                if (cameraView.getCameraSession().getCurrentFlashMode().equals(cameraView.getCameraSession().getNextFlashMode())) {
                    for (int a = 0; a < 2; a++) {
                        flashButtons[a].setVisibility(View.INVISIBLE);
                        flashButtons[a].setAlpha(0.0f);
                        flashButtons[a].setTranslationY(0);
                    }
                } else {
                    setFlashIcon(flashButtons[0], cameraView.getCameraSession().getCurrentFlashMode());
                    for (int a = 0; a < 2; a++) {
                        flashButtons[a].setVisibility(a == 0 ? View.VISIBLE : View.INVISIBLE);
                        flashButtons[a].setAlpha(a == 0 ? 1.0f : 0.0f);
                        flashButtons[a].setTranslationY(0);
                    }
                }
                photoButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_photo);
                // The camera switch button appears only when a front camera exists.
                photoButton.setVisibility(cameraView.hasFrontCamera() ? View.VISIBLE : View.INVISIBLE);
                filterButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_filter);
            }

            @Override
            public void onCameraOpened(Camera camera) {
            }

            @Override
            public void onFocusChanged(boolean focus) {
                // Flash buttons are disabled while focus reports true.
                setFlashEnabled(!focus);
            }
        });
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onFilterClicked(View v) {
        if (cameraView != null)
            cameraView.setUseFilter(!cameraView.isUseFilter(), filterLayout, landscapeFilterLayout, isLandscape);
    }

    private void onPhotoClicked(View v) {
        if (capturing || cameraView == null || !cameraView.isMainSurfaceReady()) {
            return;
        }
        cameraView.switchCamera();
    }

    /**
     * Ignored during a running swap, before the surface is ready, or before the camera opened.
     */
    private void onFlashClicked(final View v) {
        if (flashSwapping || cameraView == null || !cameraView.isMainSurfaceReady() || !cameraOpened) {
            return;
        }

        String current = cameraView.getCameraSession().getCurrentFlashMode();
        String next = cameraView.getCameraSession().getNextFlashMode();
        if (current.equals(next)) {
            return;
        }

        // The session switches mode first; the animation only shows the change.
        cameraView.getCameraSession().setCurrentFlashMode(next);
        flashSwapping = true;

        final View currentImage = v;
        // The hidden button becomes the incoming one, so the two buttons trade roles on every
        // click.
        ImageView nextImage = v == flashButtons[0] ? flashButtons[1] : flashButtons[0];
        nextImage.setVisibility(View.VISIBLE);
        setFlashIcon(nextImage, next);

        AnimatorSet animatorSet = new AnimatorSet();
        // The outgoing button slides 48dp down and fades out while the incoming one slides in from
        // 48dp above, over 200ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(currentImage, "translationY", 0, AndroidUtilities.dp(48)),
                ObjectAnimator.ofFloat(nextImage, "translationY", -AndroidUtilities.dp(48), 0),
                ObjectAnimator.ofFloat(currentImage, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(nextImage, "alpha", 0.0f, 1.0f));
        animatorSet.setDuration(200);
        animatorSet.addListener(new ViewHideAnimatorListener(this, currentImage));
        animatorSet.start();
    }

    /**
     * In filter mode, touches go to onTouchEvent and its result is returned. Otherwise a
     * two-finger move zooms one step in or out, depending on whether the finger distance grew or
     * shrank since the last move.
     */
    private boolean processTouchEvent(MotionEvent event) {
        Log.d(TAG, "processTouchEvent, event:" + event.getAction() + ", getPointerCount:" + event.getPointerCount());
        if (cameraView != null && cameraView.isUseFilter()) {
            return onTouchEvent(event);
        } else if (cameraView != null && !cameraView.isUseFilter()) {
            if (event.getPointerCount() == 2 && event.getAction() == MotionEvent.ACTION_MOVE) {
                float newPinch = pinchDistance(event);
                if (newPinch > lastPinchDistance) {
                    cameraView.zoom(true);
                } else if (newPinch < lastPinchDistance) {
                    cameraView.zoom(false);
                }
                lastPinchDistance = newPinch;
            }
        }
        // A first press, or any extra finger down, starts a tracked touch unless a picture is
        // being taken.
        if ((!touchActive && event.getActionMasked() == MotionEvent.ACTION_DOWN) || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (!capturing) {
                touchActive = true;
                tapPending = true;
            }
        } else if (touchActive && (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            // Release ends the touch. If dragging is set, the view closes when moved more than a
            // sixth of its height (300px for an 1800px view) and springs back otherwise. Without a
            // drag, the release focuses the camera at the touch point.
            touchActive = false;
            if (dragging) {
                dragging = false;

                if (cameraView != null) {
                    if (Math.abs(cameraView.getTranslationY()) > cameraView.getMeasuredHeight() / 6.0f) {
                        hideCamera(true);
                    } else {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(ObjectAnimator.ofFloat(cameraView, "translationY", 0),
                                ObjectAnimator.ofFloat(controlsLayout, "alpha", 1.0f),
                                ObjectAnimator.ofFloat(flashButtons[0], "alpha", 1.0f),
                                ObjectAnimator.ofFloat(flashButtons[1], "alpha", 1.0f));
                        animatorSet.setDuration(250);
                        animatorSet.setInterpolator(decelerator);
                        animatorSet.start();
                        controlsLayout.setTag(null);
                    }
                }
            } else {
                if (cameraView != null) {
                    cameraView.getLocationOnScreen(screenLocation);
                    // Raw screen coordinates become view-local coordinates by subtracting the
                    // view's screen position.
                    float x = event.getRawX() - screenLocation[0];
                    float y = event.getRawY() - screenLocation[1];
                    cameraView.focusAt((int) x, (int) y);
                }
            }
        }
        return true;
    }

    /**
     * Called after a successful camera init, or by updateCamera while the dialog is shown and the
     * camera is closed. cameraView must be nulled before initCamera, which returns early when a
     * view exists.
     */
    final void resetCamera() {

        containerView.removeView(filterLayout);
        containerView.removeView(landscapeFilterLayout);
        createFilterLayouts();

        containerView.removeView(cameraView);
        cameraView = null;
        initCamera();
        markCameraOpened();
    }

    /**
     * Undoes the recording UI and unlocks orientation. It is skipped once the popup is released.
     */
    final void stopRecording() {

        if (parentFragment == null) {
            return;
        }
        for (int a = 0; a < 2; a++) {
            flashButtons[a].setAlpha(1.0f);
        }
        photoButton.setAlpha(1.0f);
        filterButton.setAlpha(1.0f);
        timerText.setAlpha(0.0f);
        // Cancels a queued tick. Clearing the field also makes a tick that is already running
        // return without rescheduling.
        AndroidUtilities.cancelRunOnUIThread(timerRunnable);
        timerRunnable = null;
        AndroidUtilities.unlockOrientation(parentFragment.getParentActivity());
    }

    /**
     * Disabled buttons are shown at 45% alpha.
     */
    private void setFlashEnabled(boolean enabled) {
        if (flashButtons == null || flashButtons.length <= 1 || flashButtons[0] == null || flashButtons[1] == null) {
            return;
        }
        flashButtons[0].setEnabled(enabled);
        flashButtons[1].setEnabled(enabled);
        flashButtons[0].setAlpha(enabled ? 1.0f : 0.45f);
        flashButtons[1].setAlpha(enabled ? 1.0f : 0.45f);
    }

    /**
     * Modes other than on, off and auto leave the icon unchanged.
     */
    private void setFlashIcon(ImageView flashButton, String mode) {
        switch (mode) {
            case Camera.Parameters.FLASH_MODE_ON:
                flashButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_flashlamp);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                flashButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_flashlamp_close);
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                flashButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_shooting_flashlamp_automatic);
                break;
        }
    }

    /**
     * Decides whether the camera can be used and refreshes the view.
     */
    public void updateCamera(boolean requestPermission) {

        if (parentFragment == null) {
            return;
        }
        if (!MediaController.getInstance().canUseCamera()) {
            cameraAvailable = false;
        } else {
            if (parentFragment.getParentActivity() == null) {
                return;
            }
            String[] permissions = AndroidUtilities.getMissingPermissions(parentFragment.getParentActivity());
            // hasCamera is 1 when CAMERA permission is not granted and 0 otherwise.
            int hasCamera = parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ? 1 : 0;
            if (permissions.length > 0 || hasCamera != 0) {
                if (requestPermission) {
                    // The request holds the missing permissions, plus CAMERA at the end when
                    // needed; for example, two missing plus CAMERA gives three slots with CAMERA
                    // at index 2.
                    String[] result;
                    if (hasCamera != 0) {
                        result = new String[permissions.length + 1];
                    } else {
                        result = new String[permissions.length];
                    }
                    for (int a = 0; a < permissions.length; a++) {
                        result[a] = permissions[a];
                    }
                    if (hasCamera != 0) {
                        result[result.length - 1] = Manifest.permission.CAMERA;
                    }
                    // Request code 17; the camera stays unavailable until permission and init
                    // succeed.
                    parentFragment.getParentActivity().requestPermissions(result, 17);
                }
                cameraAvailable = false;
            } else {
                // CameraErrorCallback handles the init result. Availability reflects only whether
                // init has already finished; the cameraInitialized notification calls back here
                // later.
                CameraController.getInstance().setInitListener(new CameraErrorCallback(this));
                CameraController.getInstance().initCamera();
                cameraAvailable = CameraController.getInstance().isCameraInitialized();
            }
        }

        // While shown and closed, the view is rebuilt so it reflects the new state.
        if (isShowing() && parentFragment != null && !cameraOpened) {
            resetCamera();
        }

        applyCameraLayout();
    }

    /**
     * Refused while a picture is being taken. The async path animates the view away; the sync path
     * resets it at once. Both clear cameraOpened.
     */
    public void hideCamera(boolean async) {
        if (capturing || cameraView == null) {
            return;
        }

        if (cameraView.isUseFilter()) {
            cameraView.hideFilters();
        }

        AndroidUtilities.resetScreenState();

        cameraRect[1] = AndroidUtilities.dp(30) - previewMarginX;
        cameraRect[2] = AndroidUtilities.dp(30) - previewMarginY;

        if (async) {
            cameraRect[1] = AndroidUtilities.dp(30) - previewMarginX;
            cameraRect[2] = AndroidUtilities.dp(30) - previewMarginY;

            FrameLayout.LayoutParams cameraParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            // The drag translation moves into topMargin and translation is zeroed, so the slide
            // starts from where the view currently is.
            cameraRect[0] = cameraParams.topMargin = (int) cameraView.getTranslationY();
            cameraView.setLayoutParams(cameraParams);
            cameraView.setTranslationY(0.0f);

            animating = true;

            ArrayList<Animator> animators = new ArrayList<>();
            // Slides one screen height down and fades the controls over 300ms.
            animators.add(ObjectAnimator.ofFloat(cameraView, "translationY", 0, AndroidUtilities.getRealScreenSize().y));
            animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 0.0f));
            animators.add(ObjectAnimator.ofFloat(closeButton, "alpha", 1.0f, 0.0f));
            for (int a = 0; a < 2; a++) {
                if (flashButtons[a].getVisibility() == View.VISIBLE) {
                    animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 0.0f));
                    break;
                }
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(ANIMATION_DURATION_MS);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    cameraOpened = false;
                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.INVISIBLE);
                    }
                    if (cameraView != null) {
                        cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            });
            animatorSet.start();
        } else {
            // Snaps to progress 0, placing the view back at its start point.
            cameraRect[0] = 0;
            setCameraOpenProgress(0.0f);
            for (int a = 0; a < 2; a++) {
                if (flashButtons[a].getVisibility() == View.VISIBLE) {
                    flashButtons[a].setAlpha(0.0f);
                    break;
                }
            }
            cameraOpened = false;
            cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void showCamera() {
        if (cameraView == null) {
            return;
        }
        animateCameraOpen();

    }

    /**
     * Releases the camera view, passing destroy through. It does nothing while the camera is
     * unavailable.
     */
    public void stopPendingCapture(boolean destroy) {
        if (!cameraAvailable || cameraView == null) {
            return;
        }
        cameraView.release(destroy, null);
    }

    /**
     * Tears down the popup: unregisters the sensor listener and notification observer and detaches
     * the camera and filter views.
     */
    public void releaseCamera() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.cameraInitialized);
        if (containerView != null && cameraView != null) {
            containerView.removeView(cameraView);
        }
        if (containerView != null && filterLayout != null) {
            containerView.removeView(filterLayout);
            filterLayout = null;
        }
        if (containerView != null && landscapeFilterLayout != null) {
            containerView.removeView(landscapeFilterLayout);
            landscapeFilterLayout = null;
        }

        // A null parentFragment makes initCamera, stopRecording, updateCamera, a long press and
        // both listeners' send paths return early.
        parentFragment = null;
        cameraView = null;
    }

    /**
     * A normal pause stops any recording, hides an open camera without animation, and destroys the
     * pending capture.
     */
    public void pauseCamera() {
        if (captureButton == null) {
            return;
        }
        // A pause caused by the microphone permission dialog only resets the button and clears the
        // flag, keeping the camera running.
        if (!audioPermissionRequested) {
            if (cameraView != null && captureButton.getState() == ShutterButton.ShutterState.RECORDING) {
                stopRecording();
                CameraController.getInstance().stopVideoRecording(cameraView.getCameraSession(), false);
                captureButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            }
            if (cameraOpened) {
                hideCamera(false);
            }
            stopPendingCapture(true);
        } else {
            if (cameraView != null && captureButton.getState() == ShutterButton.ShutterState.RECORDING) {
                captureButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            }
            audioPermissionRequested = false;
        }
        paused = true;
    }

    /**
     * Restores the backdrop opacity and, if the dialog is still visible, re-checks the camera
     * without asking for permissions.
     */
    public void resumeCamera() {
        backDrawable.setAlpha(255);
        paused = false;
        if (isShowing() && !isDismissed()) {
            updateCamera(false);
        }
    }

    public void markCameraOpened() {
        if (cameraView == null) {
            return;
        }
        cameraOpened = true;
    }

    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    @Override
    protected boolean canDismissWithTouchOutside() {
        // Outside taps dismiss only while the camera is closed.
        return !cameraOpened;
    }

    @Override
    public void dismissWithButtonClick(int item) {
        super.dismissWithButtonClick(item);
        // Items 0 and 2 release without destroying; any other item destroys.
        stopPendingCapture(item != 0 && item != 2);
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    public void setActionListener(CameraActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setMoment(boolean isMoment) {
        this.isMoment = isMoment;
    }

    /**
     * The value is truncated to an int, e.g. 2.7 becomes 2; exceptions are swallowed.
     */
    public void setZoom(float value) {
        try {
            if (cameraView != null)
                cameraView.setZoomLevel((int) value);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // Ignored while an open or close animation runs.
        if (animating) {
            return;
        }
        // Starts the async hide and releases the camera before the dialog closes.
        hideCamera(true);
        stopPendingCapture(true);
        super.dismiss();
    }

    @Override
    protected boolean onContainerTouchEvent(MotionEvent ev) {
        return processTouchEvent(ev);
    }

    /**
     * Places children by hand. It returns true for children it laid out and false to fall back to
     * the default layout.
     */
    @Override
    protected boolean onCustomLayout(View child, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        boolean isPortrait = width < height;
        if (child == controlsLayout) {
            if (isPortrait) {
                // The panel is a bottom strip of PANEL_HEIGHT_DP in portrait and a right-hand
                // strip in landscape.
                controlsLayout.layout(0, bottom - AndroidUtilities.dp(PANEL_HEIGHT_DP), width, bottom);
            } else {
                controlsLayout.layout(right - AndroidUtilities.dp(PANEL_HEIGHT_DP), 0, right, height);
            }
            return true;
        } else if (child == flashButtons[0] || child == flashButtons[1]) {
            int topMargin = AndroidUtilities.dp(10);
            int sideMargin = AndroidUtilities.dp(8);
            if (isPortrait) {
                // Flash buttons go top-right in portrait and top-left in landscape, 8dp from the
                // side and 10dp from the top.
                child.layout(right - child.getMeasuredWidth() - sideMargin, topMargin, right - sideMargin, topMargin + child.getMeasuredHeight());
            } else {
                child.layout(sideMargin, topMargin, sideMargin + child.getMeasuredWidth(), topMargin + child.getMeasuredHeight());
            }
            return true;
        } else if (child == landscapeFilterLayout) {
            if (!isPortrait) {
                // Each filter strip is laid out only in its own orientation. It is 67dp thick and
                // ends 190dp from the panel edge.
                landscapeFilterLayout.layout(width - AndroidUtilities.dp(190) - AndroidUtilities.dp(67), 0, width - AndroidUtilities.dp(190), height);
                return true;
            }

        } else if (child == filterLayout) {
            if (isPortrait) {
                filterLayout.layout(0, height - AndroidUtilities.dp(190) - AndroidUtilities.dp(67), width, height - AndroidUtilities.dp(190));
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onCustomMeasure(View child, int widthSpec, int heightSpec) {
        // isLandscape is refreshed from the specs on every measure pass.
        boolean isPortrait = isLandscape = widthSpec < heightSpec;
        if (child == cameraView) {
            if (cameraOpened && !animating) {
                // The camera view is forced to the full specs only when open and not animating.
                // Otherwise the default measure applies, so animations can size it through layout
                // params.
                cameraView.measure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY));
                return true;
            }
        } else if (child == controlsLayout) {
            if (isPortrait) {
                // The panel gets PANEL_HEIGHT_DP on its short side and the full extent on the
                // other.
                controlsLayout.measure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(PANEL_HEIGHT_DP), View.MeasureSpec.EXACTLY));
            } else {
                controlsLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(PANEL_HEIGHT_DP), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onCustomOpenAnimation() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the camera is open, key codes 24 and 25 act as a shutter click and are consumed.
        if (cameraOpened && (keyCode == 24 || keyCode == 25)) {
            captureButton.getDelegate().onShutterClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tracks one-finger swipes in filter mode: DOWN records the start point, and UP compares the
     * travel against a 20dp threshold along the axis chosen by isLandscape. Any action other than
     * DOWN, UP or MOVE clears the start point.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (cameraView != null && cameraView.isUseFilter() && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Check the direction
                    if (isLandscape) {
                        if (lastX != -1) {
                            if (event.getX() - lastX > AndroidUtilities.dp(swipeThresholdDp)) {
                                // Swiped right
                                cameraView.nextFilter(true);
                            } else if (event.getX() - lastX < -AndroidUtilities.dp(swipeThresholdDp)) {
                                // Swiped left
                                cameraView.nextFilter(false);
                            }
                            // The start point moves to the release point, so it stays set and the
                            // event counts as consumed below.
                            lastX = event.getX();
                        }
                    } else {
                        if (lastY != -1) {
                            if (event.getY() - lastY > AndroidUtilities.dp(swipeThresholdDp)) {
                                // Swiped down
                                cameraView.nextFilter(false);
                            } else if (event.getY() - lastY < -AndroidUtilities.dp(swipeThresholdDp)) {
                                // Swiped up
                                cameraView.nextFilter(true);
                            }
                            lastY = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    // Reset values
                    lastX = -1;
                    lastY = -1;
                    break;
            }
        } else {
            // Outside filter mode the start point is cleared, so stale swipes cannot fire.
            lastX = -1;
            lastY = -1;
        }
        // An event is consumed while a start point is recorded for the current axis; otherwise the
        // dialog's default handling decides.
        if ((isLandscape && lastX != -1) || (!isLandscape && lastY != -1) || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Interpolates the camera view between its start rectangle (progress 0) and the full container
     * (progress 1).
     */
    public void setCameraOpenProgress(float progress) {
        if (cameraView == null) {
            return;
        }
        openProgress = progress;

        float diffWidth = cameraRect[1];
        float diffHeight = cameraRect[2];

        float xdiff, ydiff;

        Point size1 = AndroidUtilities.displaySize;
        boolean isPortrait = size1.x < size1.y;
        if (isPortrait) {
            xdiff = containerView.getWidth();
            ydiff = containerView.getHeight();
        } else {
            xdiff = containerView.getWidth();
            ydiff = containerView.getHeight();
        }
        // At 0 the view sits at the start point through translation, with full preview offsets;
        // above 0 the translation is cleared.
        if (progress == 0.0f) {
            cameraView.setOffsetBottom(previewMarginX);
            cameraView.setOffsetTop(previewMarginY);

            cameraView.setTranslationX(cameraStartPosition[0]);
            cameraView.setTranslationY(cameraStartPosition[1]);
        } else if (cameraView.getTranslationX() != 0.0f || cameraView.getTranslationY() != 0.0f) {
            cameraView.setTranslationX(0.0f);
            cameraView.setTranslationY(0.0f);
        }

        FrameLayout.LayoutParams cameraParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
        // Size is start + (container - start) * progress; for example, start 0, container 1080 and
        // progress 0.5 give 540.
        cameraParams.width = (int) ((xdiff - diffWidth) * progress + diffWidth);
        cameraParams.height = (int) ((ydiff - diffHeight) * progress + diffHeight);

        if (progress != 0.0f) {
            cameraView.setOffsetBottom((int) (previewMarginX * (1.0f - progress)));
            cameraView.setOffsetTop((int) (previewMarginY * (1.0f - progress)));

            // Margins move from the start point toward left 0 and top cameraRect[0] as progress
            // rises, while the offsets shrink to 0.
            cameraParams.leftMargin = (int) (cameraStartPosition[0] * (1.0f - progress));
            cameraParams.topMargin = (int) (cameraRect[0] + (cameraStartPosition[1] - cameraRect[0]) * (1.0f - progress));
        } else {
            cameraParams.leftMargin = 0;
            cameraParams.topMargin = 0;
        }

        cameraView.setLayoutParams(cameraParams);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Re-checks the camera, without prompting, once initialization finishes.
        if (id == NotificationCenter.cameraInitialized) {
            updateCamera(false);
        }
    }

    /**
     * Implemented by the host. onMediaSelected receives the captured entry, and onCameraOpened is
     * called from the open animation's end.
     */
    public interface CameraActionListener {
        void onMediaSelected(MediaController.PhotoEntry photo, VideoEditedInfo video);

        void onCancelled();

        void onCameraOpened();
    }
}
