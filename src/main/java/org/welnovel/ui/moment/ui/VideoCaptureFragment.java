/*
 * The fragment and its nested listener classes share state through fields on the fragment. Each
 * nested class reaches those fields through a back-reference: the tasks and preview listeners hold
 * the ShutterListener, and the ShutterListener holds the fragment. createView opens the camera,
 * inflates the layout and installs a ShutterListener on the shutter button. A long press starts
 * recording with RecordCallback, TimerStartTask and a RecordTimerTask chain that counts seconds. A
 * click either stops that recording or takes a picture handled by PhotoCaptureTask. Either result
 * opens a PhotoViewer preview whose listener posts it, deletes it or clears isStopRequested when
 * the viewer hides.
 */
package org.welnovel.ui.moment.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.messenger.camera.CameraView;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.ShutterButton;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

/**
 * Capture screen: a long press records a video and a release takes a photo or ends the recording.
 * Each result is previewed in PhotoViewer and, once saved, posted as momentVideoRecorded or
 * momentPhotoTaken.
 */
public class VideoCaptureFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Tag used only for the cameraInitied debug log.
     */
    private final static String LOG_TAG = "VideoAndPictureActivity";
    private View contentView;
    CameraView cameraView;
    ShutterButton shutterButton;
    /**
     * True from a successful takePicture call until PhotoCaptureTask runs; while set, the shutter
     * and camera switch ignore input.
     */
    boolean isTakingPicture;
    /**
     * Set by a click or by the 60-second limit, and cleared when a preview hides or takePicture
     * fails to start. While set, cancel, click and long press are ignored.
     */
    boolean isStopRequested;
    /**
     * True once the camera is open and available, either right after initCamera or when
     * cameraInitied arrives; the shutter and camera switch need it.
     */
    boolean cameraReady;
    /**
     * Cleared by hideCameraView(false); both preview cancel handlers skip deleting the file while
     * it is false.
     */
    boolean isCameraVisible;
    ImageView revertButton;
    TextView cancelButton;
    TextView timeView;
    /**
     * Path of the current video or photo. It is replaced on each capture and set to null after a
     * send or a preview cancel, which makes later callbacks for it return early.
     */
    File outputFile;
    /**
     * Count of timer ticks for the current recording; it is posted with the video as its length.
     */
    int recordSeconds;
    /**
     * Read from the hasPhoto argument; when true, long press never records.
     */
    boolean hasPhoto;
    /**
     * Filled only when the video preview asks for a thumbnail; the video send needs it.
     */
    Bitmap thumbnail;
    /**
     * The live timer tick. Null means no recording timer is running, and a queued tick checks this
     * before doing anything.
     */
    Runnable timerRunnable;
    /**
     * Single-entry list given to PhotoViewer; the photo send reads entry 0 back from it.
     */
    ArrayList<Object> pendingMedia;


    private void initCamera() {
        // Without camera permission it asks with request code 17 and leaves cameraReady false. On
        // that path cameraReady becomes true only through cameraInitied in
        // didReceivedNotification.
        if(getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 17);
            cameraReady = false;
        }else {
            CameraController.getInstance().openCamera();
            // Availability is read right after openCamera. If the camera is not available yet,
            // cameraReady stays false until cameraInitied is received.
            cameraReady = CameraController.getInstance().isAvailable();
        }
    }

    /**
     * Clearing timerRunnable makes a tick that is already queued return early in RecordTimerTask.
     * It also undoes the orientation lock taken in onShutterLongPress.
     */
    final void resetRecordingState() {
        revertButton.setAlpha(1.0f);
        cancelButton.setAlpha(1.0f);
        // The timer is hidden through alpha only; its visibility stays VISIBLE as
        // onShutterLongPress left it.
        timeView.setAlpha(0.0f);
        AndroidUtilities.cancelRunOnUIThread(timerRunnable);
        timerRunnable = null;
        AndroidUtilities.unlockOrientation(getParentActivity());
    }

    /**
     * This observer must be removed in onFragmentDestroy. When hasPhoto is true, onShutterLongPress
     * refuses to record video.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.cameraInitied);
        // Capture mode is turned on here and off again in onFragmentDestroy.
        PhotoViewer.getInstance().setInCaptureMode(true);
        BaseBundle args = getArguments();
        if (args != null) {
            // Without arguments hasPhoto keeps its default false, so recording is allowed.
            hasPhoto = args.getBoolean("hasPhoto");
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        PhotoViewer.getInstance().setInCaptureMode(false);
        // A recording still running is stopped before the camera view is released, which also
        // cancels the timer and restores orientation through resetRecordingState.
        if (shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
            resetRecordingState();
            CameraController.getInstance().stopRecording(cameraView.getCameraSession(), false);
            shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
        }
        cameraView.setVisibility(View.GONE);
        cameraView.release(true,null);
        // Matches the addObserver call in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.cameraInitied);
    }

    @Override
    public View createView(Context context) {
        // initCamera runs before the layout exists and only sets cameraReady. The camera view is
        // shown below only if the controller already reports it available; otherwise it appears
        // when cameraInitied arrives.
        initCamera();
        actionBar.setAddToContainer(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_video_and_picture,null);
        fragmentView = contentView;
        cameraView = contentView.findViewById(R.id.camera);
        if(CameraController.getInstance().isAvailable()){
            cameraView.setVisibility(View.VISIBLE);
            isCameraVisible = true;
        }
        cancelButton = contentView.findViewById(R.id.cancle);
        cancelButton.setText(LocaleController.getString("Cancel",R.string.Cancel));
        // Moves the button below the status bar with a top margin equal to statusBarHeight; the
        // cast needs the view's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cancelButton.getLayoutParams();
        layoutParams.setMargins(0,AndroidUtilities.statusBarHeight,0,0);
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        revertButton = contentView.findViewById(R.id.revert);
        FrameLayout.LayoutParams revertButtonParams = (FrameLayout.LayoutParams) revertButton.getLayoutParams();
        revertButtonParams.setMargins(0,AndroidUtilities.statusBarHeight,0,0);
        revertButton.setLayoutParams(revertButtonParams);
        revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is ignored during a photo capture or before the surface and camera are
                // ready, so switchCamera is never called on a half-open session.
                if (isTakingPicture || cameraView == null || !cameraView.isMainSurfaceReady() || !cameraReady) {
                    return;
                }
                cameraView.switchCamera();
                // Flip effect: scaleX shrinks to 0 over 100 ms, then the icon is changed to match
                // the face now in use, then scaleX grows back to 1 over 100 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(revertButton, "scaleX", 0).setDuration(100);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        revertButton.setImageResource(cameraView.isFrontFace() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                        ObjectAnimator.ofFloat(revertButton, "scaleX", 1).setDuration(100).start();
                    }
                });
                animator.start();
            }
        });

        timeView = contentView.findViewById(org.litepal.R.id.time);
        // Rounded-rectangle background with corner value 4 in black at alpha 0x7f, about half
        // opacity, behind the 00:SS text.
        timeView.setBackgroundDrawable(Theme.createRoundRectDrawable(4, 0x7f000000));
        timeView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(1), AndroidUtilities.dp(2), AndroidUtilities.dp(1));

        shutterButton = contentView.findViewById(R.id.shutter);
        // The listener keeps this fragment and reads and writes its fields directly.
        shutterButton.setDelegate(new ShutterListener(this));
        return contentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for request codes 17 (camera) and 21 (microphone) are passed to the base class
        // unchanged.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @TargetApi(16)
    public void hideCameraView(boolean animated) {
        // Does nothing while a photo is being taken or when there is no camera view.
        if (isTakingPicture || cameraView == null) {
            return;
        }
        if (!animated) {
            // Clearing isCameraVisible makes the preview cancel handlers leave outputFile on disk
            // from now on.
            isCameraVisible = false;
            cameraView.setVisibility(View.GONE);
            cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // This is the only notification registered here. It makes the camera usable even when
        // initCamera found it unavailable.
        if(id == NotificationCenter.cameraInitied){
            Log.d(LOG_TAG,"cameraInitied");
            cameraView.setVisibility(View.VISIBLE);
            isCameraVisible = true;
            cameraReady = true;
        }
    }

    /**
     * Static nested class holding an explicit fragment reference. Its nested tasks and preview
     * listeners reach the fragment's fields through it.
     */
    static class ShutterListener implements ShutterButton.ShutterButtonDelegate {

        final VideoCaptureFragment fragment;

        ShutterListener(final VideoCaptureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onShutterCancel() {
            // Once a click or the time limit has asked to stop, a cancel is ignored, so the
            // finished recording is not deleted.
            if (fragment.isStopRequested) {
                return;
            }
            // The partial file is deleted before the session is stopped; this is the only
            // stopRecording call here that passes true.
            fragment.outputFile.delete();
            fragment.resetRecordingState();
            CameraController.getInstance().stopRecording(fragment.cameraView.getCameraSession(), true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public boolean onShutterLongPress() {
            PhotoViewer.getInstance().setInCaptureMode(true);
            // Recording is refused while a stop is pending, during a photo capture, with no camera
            // view, when hasPhoto was passed, or before the camera is ready.
            if (fragment.isStopRequested || fragment.isTakingPicture || fragment.cameraView == null || fragment.hasPhoto || !fragment.cameraReady) {
                return false;
            }
            // Without microphone permission it asks with request code 21 and returns false, so
            // recording needs a new long press after the grant.
            if(fragment.getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 21);
                return false;
            }
            fragment.revertButton.setAlpha(0.0f);
            fragment.cancelButton.setAlpha(0.0f);
            // Each recording gets a fresh video path, which RecordCallback and the video preview
            // read later.
            fragment.outputFile = AndroidUtilities.generateVideoPath();
            fragment.timeView.setVisibility(View.VISIBLE);
            fragment.timeView.setAlpha(1.0f);
            fragment.timeView.setText("00:00");
            fragment.recordSeconds = 0;
            // The tick is created here but not posted. TimerStartTask, which is passed to
            // startRecording, posts it with a 1000 ms delay.
            fragment.timerRunnable = new RecordTimerTask(this);
            // Orientation is locked and a wake lock is taken for the recording.
            // resetRecordingState unlocks orientation, and RecordCallback.onCaptured releases the
            // wake lock.
            AndroidUtilities.lockOrientation(fragment.getParentActivity());
            MomentMediaHelper.getInstance().acquireWakeLock();
            CameraController.getInstance().startRecording(fragment.cameraView.getCameraSession(),
                    fragment.outputFile, new RecordCallback(this), new TimerStartTask(this), false);
            fragment.shutterButton.setState(ShutterButton.ShutterState.RECORDING, true);
            return true;
        }

        @Override
        public void onShutterClick() {

            if (fragment.isTakingPicture || fragment.cameraView == null || fragment.isStopRequested || !fragment.cameraReady) {
                return;
            }
            // Set before either branch runs, so cancel, long press and further clicks are blocked
            // until the preview hides or takePicture fails to start.
            fragment.isStopRequested = true;
            // A click during recording ends it instead of taking a photo; the code passes false
            // here, as the 60-second limit does.
            if (fragment.shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
                fragment.resetRecordingState();
                CameraController.getInstance().stopRecording(fragment.cameraView.getCameraSession(), false);
                fragment.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
                return;
            }
            fragment.outputFile = AndroidUtilities.generatePhotoPath();
            // Read now, before the shot; allowRotation in the photo preview uses it later.
            boolean sameTakePictureOrientation = fragment.cameraView.getCameraSession().isSameOrientation();
            fragment.isTakingPicture = CameraController.getInstance().takePicture(fragment.outputFile, fragment.cameraView.getCameraSession(), new PhotoCaptureTask(this, sameTakePictureOrientation));
            // takePicture reports whether capture started. If it did not, the stop flag is cleared
            // so the shutter responds again.
            if (!fragment.isTakingPicture) {
                fragment.isStopRequested = false;
            }

        }

        static class RecordTimerTask implements Runnable {

            final ShutterListener listener;

            RecordTimerTask(final ShutterListener listener) {
                this.listener = listener;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Null means resetRecordingState already ran, so this tick neither updates the
                // text nor posts another tick.
                if (listener.fragment.timerRunnable == null) {
                    return;
                }
                listener.fragment.recordSeconds++;
                long delay = 1000;
                // Ticks 1 to 59 schedule the next one after 1000 ms, and tick 60 schedules it
                // after 900 ms.
                if (listener.fragment.recordSeconds < 60) {
                    delay = 1000;
                } else {
                    delay = 900;
                }
                // The tick that raises the count to 61 stops the recording the same way a click
                // does. The text shows 00:60, and 61 is the value later posted as the length.
                if(listener.fragment.recordSeconds > 60 && listener.fragment.shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
                    listener.fragment.isStopRequested = true;
                    listener.fragment.timeView.setText("00:60");
                    listener.fragment.resetRecordingState();
                    CameraController.getInstance().stopRecording(listener.fragment.cameraView.getCameraSession(), false);
                    listener.fragment.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
                    return;
                }
                // Shown as 00:SS with a leading zero below 10: 7 gives 00:07, 42 gives 00:42 and
                // 60 gives 00:60. The minutes part is always 00.
                listener.fragment.timeView.setText("00:" + (listener.fragment.recordSeconds < 10 ? ("0" + listener.fragment.recordSeconds) : listener.fragment.recordSeconds));
                // Posts this same runnable again, because timerRunnable is this task.
                AndroidUtilities.runOnUIThread(listener.fragment.timerRunnable, delay);
            }
        }

        static class RecordCallback implements CameraController.CaptureCallback{

            final ShutterListener listener;

            RecordCallback(final ShutterListener listener) { this.listener = listener; }

            @Override
            public void onCaptured(final Bitmap thumb) {
                // The wake lock is released before the null check, so it is let go even when the
                // capture was already dropped.
                MomentMediaHelper.getInstance().releaseWakeLock();
                // A null path means a preview cancel or send has already cleared it, so no preview
                // opens.
                if (listener.fragment.outputFile == null) {
                    return;
                }

                // One video entry (last argument true) for the recorded file, with zero ids and
                // zero orientation.
                listener.fragment.pendingMedia = new ArrayList<>();
                listener.fragment.pendingMedia.add(
                        new MediaController.PhotoEntry(0, 0, 0, listener.fragment.outputFile.getAbsolutePath(), 0, true));

                AndroidUtilities.runOnUIThread(() -> showPreview(thumb));
            }

            /**
             * If the fragment has no activity any more, isStopRequested is cleared first.
             * Otherwise onShutterCancel would return early instead of deleting the file and stopping.
             */
            private void showPreview(Bitmap thumb) {
                FragmentActivity activity = (FragmentActivity) listener.fragment.getParentActivity();
                if (activity == null) {
                    listener.fragment.isStopRequested = false;
                    listener.onShutterCancel();
                    return;
                }
                // The shared viewer is reset and switched to single, capture mode before it opens
                // on item 0.
                PhotoViewer.getInstance().setParentActivity(activity);
                PhotoViewer.getInstance().resetMomentState();
                PhotoViewer.getInstance().setInCaptureMode(true);
                PhotoViewer.getInstance().setSingleMode(true);
                PhotoViewer.getInstance().openPhotoForSelect(
                        listener.fragment.pendingMedia, 0,2,
                        new VideoPreviewListener(this, thumb), null);
            }

            /**
             * The fragment's thumbnail is set only in getThumbForPhoto. If the viewer never asks for
             * it, sendButtonPressed posts nothing.
             */
            static class VideoPreviewListener extends PhotoViewer.PhotoViewerListener {
                final RecordCallback callback;
                final Bitmap thumb;

                VideoPreviewListener(final RecordCallback callback, final Bitmap thumb) {
                    this.callback = callback;
                    this.thumb = thumb;
                }

                @Override
                public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {

                    // The file must still exist and have a non-empty path before it is added to
                    // the gallery and posted.
                    if (callback.listener.fragment.outputFile == null || callback.listener.fragment.thumbnail == null || !callback.listener.fragment.outputFile.exists() || TextUtils.isEmpty(callback.listener.fragment.outputFile.getAbsolutePath())) {
                        return;
                    }

                    AndroidUtilities.addMediaToGallery(callback.listener.fragment.outputFile.getAbsolutePath());
                    // Listeners receive the thumbnail, the file path and recordSeconds as the
                    // length.
                    callback.listener.fragment.getNotificationCenter().postNotificationName(
                            NotificationCenter.momentVideoRecorded,
                            callback.listener.fragment.thumbnail,
                            callback.listener.fragment.outputFile.getAbsolutePath(),
                            callback.listener.fragment.recordSeconds);
                    // After the fragment is finished, the camera view is hidden and the path and
                    // thumbnail are cleared, so a later cancel or capture callback does nothing
                    // with this file.
                    callback.listener.fragment.finishFragment();
                    callback.listener.fragment.hideCameraView(false);
                    callback.listener.fragment.outputFile = null;
                    callback.listener.fragment.thumbnail = null;
                }

                @Override
                public void willHidePhotoViewer() {
                    // Clearing the stop flag when the viewer hides makes cancel, click and long
                    // press work again.
                    callback.listener.fragment.isStopRequested = false;
                }

                @TargetApi(16)
                @Override
                public boolean cancelButtonPressed() {
                    // The file is deleted and the capture cancelled only while the camera view is
                    // still visible and a file is pending.
                    if (callback.listener.fragment.isCameraVisible && callback.listener.fragment.cameraView != null && callback.listener.fragment.outputFile != null) {
                        callback.listener.fragment.outputFile.delete();
                        CameraController.getInstance().cancelCapture(callback.listener.fragment.cameraView.getCameraSession());
                        callback.listener.fragment.outputFile = null;
                        callback.listener.fragment.thumbnail = null;
                    }
                    return true;
                }

                @Override
                public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation thumbLocation, int thumbSize) {
                    callback.listener.fragment.thumbnail = thumb;
                    return thumb;
                }

            }
        }

        static class TimerStartTask implements Runnable {

            final ShutterListener listener;

            TimerStartTask(final ShutterListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Posts whatever timerRunnable holds, with a 1000 ms delay, so the first tick
                // shows 00:01 about one second later.
                AndroidUtilities.runOnUIThread(listener.fragment.timerRunnable, 1000);
            }
        }

        static class PhotoCaptureTask implements Runnable {

            final ShutterListener listener;
            final boolean sameOrientation;

            PhotoCaptureTask(final ShutterListener listener, final boolean sameOrientation) {
                this.listener = listener;
                this.sameOrientation = sameOrientation;
            }

            @Override
            public void run() {
                // Cleared first, so the shutter and camera switch accept input again even when the
                // result is dropped below.
                listener.fragment.isTakingPicture = false;
                if (listener.fragment.outputFile == null) {
                    return;
                }
                PhotoViewer.getInstance().setParentActivity(listener.fragment.getParentActivity());
                PhotoViewer.getInstance().setSingleMode(true);
                listener.fragment.pendingMedia = new ArrayList<>();
                int orientation;
                try {
                    ExifInterface exif = new ExifInterface(listener.fragment.outputFile.getAbsolutePath());
                    // A missing tag gives the default 1. The switch maps ROTATE_90, ROTATE_180 and
                    // ROTATE_270 to 90, 180 and 270 degrees; every other value, including flips,
                    // gives 0.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                        default:
                            orientation = 0;
                            break;
                    }
                } catch (Exception e) {
                    // A file or EXIF read failure is logged and treated as no rotation.
                    orientation = 0;
                    FileLog.logException(e);
                }

                // Photo entry, marked false in the last argument where the video entry uses true,
                // carrying the EXIF degrees.
                listener.fragment.pendingMedia.add(new MediaController.PhotoEntry(0, 0, 0,
                        listener.fragment.outputFile.getAbsolutePath(), orientation, false));
                PhotoViewer.getInstance().openPhotoForSelect(
                        listener.fragment.pendingMedia,
                        0, 2, new PhotoPreviewListener(this), null);
                // Auto-rotate is switched off after openPhotoForSelect has run.
                PhotoViewer.getInstance().setAutoRotate(false);
            }

            static class PhotoPreviewListener extends PhotoViewer.PhotoViewerListener {

                final PhotoCaptureTask task;

                PhotoPreviewListener(final PhotoCaptureTask task) { this.task = task; }

                @Override
                public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
                    if (task.listener.fragment.outputFile == null) {
                        return;
                    }
                    // Here the fragment is finished before the notification is sent; the video
                    // path posts first.
                    task.listener.fragment.finishFragment();
                    MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) task.listener.fragment.pendingMedia
                            .get(0);
                    // The posted path comes from the entry's imagePath, or its thumbPath when that
                    // is null, while the gallery is always given outputFile.
                    String path = photoEntry.imagePath;
                    if (path == null) {
                        path = photoEntry.thumbPath;
                    }
                    AndroidUtilities.addMediaToGallery(task.listener.fragment.outputFile.getAbsolutePath());
                    task.listener.fragment.getNotificationCenter().postNotificationName(NotificationCenter.momentPhotoTaken, path);
                    task.listener.fragment.hideCameraView(false);
                    task.listener.fragment.outputFile = null;
                }

                @Override
                public void willHidePhotoViewer() {
                    task.listener.fragment.isStopRequested = false;
                }

                @Override
                public boolean allowRotation() {
                    // ACCELEROMETER_ROTATION is read with default 0. Rotation is allowed when the
                    // shot matched the session orientation or the setting equals 1.
                    int screenLocked = Settings.System.getInt(task.listener.fragment.getParentActivity().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    return task.sameOrientation || screenLocked == 1;
                }

                @Override
                public boolean isEditingEnabled() {
                    // The photo preview never offers editing.
                    return false;
                }

                @Override
                public boolean cancelButtonPressed() {
                    // Same rule as the video cancel: the file is deleted only while the camera
                    // view is visible. There is no thumbnail to clear for a photo.
                    if (task.listener.fragment.isCameraVisible && task.listener.fragment.cameraView != null && task.listener.fragment.outputFile != null) {
                        task.listener.fragment.outputFile.delete();
                        CameraController.getInstance().cancelCapture(task.listener.fragment.cameraView.getCameraSession());
                        task.listener.fragment.outputFile = null;
                    }
                    return true;
                }
            }
        }
    }
}
