/*
 * Handles the popup's shutter button. A click takes a picture or stops a running recording, a long
 * press starts video recording, and cancel discards an unfinished recording. All state lives in
 * the shared ChatCameraPopup fields, which these handlers read and write: outputFile,
 * recordingFinished, capturing, wasStoppedEarly and timerRunnable. A recording runs a one-second
 * timer chain that updates the timer text and stops at maxSeconds. After a capture, the file is
 * wrapped in a one-item media list and opened in PhotoViewer, with a listener that later sends or
 * discards it.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.ShutterButton;

class CaptureControlListener implements ShutterButton.ShutterButtonDelegate {

    final BaseFragment parentFragment;
    final ChatCameraPopup popup;

    CaptureControlListener(final ChatCameraPopup popup, final BaseFragment parentFragment) {
        this.popup = popup;
        this.parentFragment = parentFragment;
    }

    /**
     * Returns at once after stopRecording has cleared timerRunnable, so a tick that was already
     * queued ends the chain. Each tick adds one second; for example, 75 seconds is shown as 01:15.
     */
    private void onTimerTick() {
        if (popup.timerRunnable == null) {
            return;
        }
        popup.recordedSeconds++;
        popup.timerText.setText(String.format("%02d:%02d", popup.recordedSeconds / 60, popup.recordedSeconds % 60));
        popup.captureButton.setRecordTime(popup.recordedSeconds, popup.maxSeconds);

        // A maxSeconds of -1 means no limit, so the tick just reschedules itself. With a limit of
        // 30, the tick that reaches 30 marks recordingFinished and stops recording instead of
        // rescheduling.
        if (popup.maxSeconds != -1) {
            if (popup.recordedSeconds >= popup.maxSeconds) {
                popup.recordingFinished = true;
                popup.stopRecording();
                CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
                popup.captureButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            } else {
                AndroidUtilities.runOnUIThread(popup.timerRunnable, 1000);
            }
        } else {
            AndroidUtilities.runOnUIThread(popup.timerRunnable, 1000);
        }
    }

    /**
     * Invoked by recordVideo's bitmap callback. It does nothing if the file was already cleared or
     * the popup was released. In moment mode, PhotoViewer is reset to a single-item moment view
     * first.
     */
    private void onPhotoCaptured(final Bitmap bitmap) {
        if (popup.outputFile == null || popup.parentFragment == null) {
            return;
        }
        PhotoViewer.getInstance().setParentActivity(popup.parentFragment.getParentActivity());
        if (popup.isMoment) {
            PhotoViewer.getInstance().resetMomentState();
            PhotoViewer.getInstance().setMomentMode(true);
            PhotoViewer.getInstance().setSingleMode(true);
        }
        // A fresh one-item list; the listeners later send entry 0 of it.
        popup.mediaList = new ArrayList<>();
        popup.mediaList.add(new MediaController.PhotoEntry(0, 0, 0, popup.outputFile.getAbsolutePath(), 0, true));
        // The parent is passed as a ChatActivity only when it is one; otherwise null is passed.
        PhotoViewer.getInstance().openPhotoForSelect(popup.mediaList, 0, 2, new ThumbnailPhotoListener(this, bitmap),
                popup.parentFragment instanceof ChatActivity ? (ChatActivity) popup.parentFragment : null);
    }

    /**
     * Started by recordVideo's second callback; from then on onTimerTick reschedules itself each
     * second.
     */
    private void scheduleTimer() {
        AndroidUtilities.runOnUIThread(popup.timerRunnable, 1000);
    }

    /**
     * Runs when recording reports error code 1. If the button still shows RECORDING, the recording
     * is stopped and wasStoppedEarly is set, so the next shutter click is swallowed instead of
     * taking a picture.
     */
    private void onVideoStopped() {
        if (popup.closeButton != null)
            popup.closeButton.setVisibility(View.VISIBLE);
        if (popup.captureButton.getState() == ShutterButton.ShutterState.RECORDING) {
            popup.stopRecording();
            CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
            popup.captureButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            popup.wasStoppedEarly = true;
        }
        // Cleared in every case so the shutter accepts a new capture.
        popup.recordingFinished = false;
    }


    /**
     * Only error code 1 is handled; other codes are ignored. The handler is posted to the UI
     * thread because onVideoStopped changes views.
     */
    private void onRecordError(int error) {
        if (error == 1) {
            AndroidUtilities.runOnUIThread(() -> {
                onVideoStopped();
            });
        }
    }

    /**
     * Runs once takePicture completes. capturing is cleared before the early return, so input is
     * unblocked even when no preview opens.
     */
    private void openVideoPreview(boolean disableRotation) {
        popup.capturing = false;
        if (popup.outputFile == null || popup.parentFragment == null) {
            return;
        }
        PhotoViewer.getInstance().setParentActivity(popup.parentFragment.getParentActivity());
        popup.mediaList = new ArrayList<>();
        // Rotation comes from the saved file's EXIF orientation, e.g. 90 for a rotate-90 tag.
        int orientation = popup.getPhotoRotation();
        popup.mediaList.add(new MediaController.PhotoEntry(0, 0, 0, popup.outputFile.getAbsolutePath(), orientation, false));
        PhotoViewer.getInstance().setInCaptureMode(true);
        PhotoViewer.getInstance().openPhotoForSelect(popup.mediaList, 0, 2, new RotationPhotoListener(this, disableRotation),
                popup.parentFragment instanceof ChatActivity ? (ChatActivity) popup.parentFragment : null);
    }

    /**
     * If recordingFinished is already set, the recording completed and its file is kept. Otherwise
     * the partial file is deleted and recording stops with true passed to stopVideoRecording,
     * unlike the other stop paths, which pass false.
     */
    @Override
    public void onShutterCancel() {
        popup.closeButton.setVisibility(View.VISIBLE);
        if (popup.recordingFinished) {
            return;
        }

        popup.outputFile.delete();
        popup.stopRecording();
        CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), true);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean onShutterLongPress() {
        // A long press is refused, returning false, while recording is disabled, a capture is
        // finished or in progress, or the activity or camera view is missing.
        if (!popup.canRecord || popup.recordingFinished || popup.capturing || popup.parentFragment == null || popup.parentFragment.getParentActivity() == null || popup.cameraView == null) {
            return false;
        }

        // Without microphone permission, the permission is requested with code 21 and this press
        // is refused. The flag makes the next pauseCamera only reset the button instead of
        // stopping the camera.
        if (popup.parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            popup.audioPermissionRequested = true;
            popup.parentFragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 21);

            return false;
        }

        if (popup.vibrator != null && popup.vibrator.hasVibrator()) {
            popup.vibrator.vibrate(50);
        }

        popup.closeButton.setVisibility(View.GONE);
        // Recording always runs without filters: the filter is reset with applyFilter(0, false),
        // and filter mode is then toggled off.
        if (popup.cameraView.isUseFilter()) {
            popup.cameraView.applyFilter(0, false);
            popup.cameraView.setUseFilter(!popup.cameraView.isUseFilter(), popup.filterLayout, popup.landscapeFilterLayout, popup.isLandscape);
        }

        // The controls are hidden while recording; stopRecording restores their alpha.
        for (int a = 0; a < 2; a++) {
            popup.flashButtons[a].setAlpha(0.0f);
        }
        popup.photoButton.setAlpha(0.0f);
        popup.filterButton.setAlpha(0.0f);
        // Each recording gets a new output file and starts the timer at 00:00.
        popup.outputFile = AndroidUtilities.generateVideoPath();
        popup.timerText.setAlpha(1.0f);
        popup.timerText.setText(String.format("%02d:%02d", 0, 0));
        popup.recordedSeconds = 0;
        popup.captureButton.setRecordTime(popup.recordedSeconds, popup.maxSeconds);
        // A new runnable is made for each recording. Its being non-null is what tells onTimerTick
        // the recording is still running.
        popup.timerRunnable = () -> {
            onTimerTick();
        };
        // Orientation stays locked for the whole recording and is unlocked in stopRecording.
        AndroidUtilities.lockOrientation(parentFragment.getParentActivity());
        // The callbacks are, in order: a bitmap handler that opens the preview, a start handler
        // that begins the timer, and an error handler. objectNear carries the proximity sensor
        // state.
        CameraController.getInstance().recordVideo(popup.cameraView.getCameraSession(), popup.outputFile, (bitmap) -> {
            onPhotoCaptured(bitmap);
        }, () -> {
            scheduleTimer();
        }, (err) -> {
            onRecordError(err);
        }, false, popup.objectNear);
        popup.captureButton.setState(ShutterButton.ShutterState.RECORDING, true);
        return true;
    }

    @Override
    public void onShutterClick() {
        // A click is ignored while a picture is being taken, after a capture has finished, or
        // without a camera session. wasStoppedEarly swallows exactly one click after an error stop
        // and is cleared here.
        if (popup.capturing || popup.cameraView == null || popup.recordingFinished || popup.cameraView.getCameraSession() == null || popup.wasStoppedEarly) {
            if (popup.wasStoppedEarly) {
                popup.wasStoppedEarly = false;
            }
            return;
        }

        // Set before either branch so further clicks are ignored until a PhotoViewer listener
        // clears the flag in willHidePhotoViewer.
        popup.recordingFinished = true;
        // While recording, a click stops the recording the same way the time limit does; otherwise
        // it takes a picture.
        if (popup.captureButton.getState() == ShutterButton.ShutterState.RECORDING) {
            popup.stopRecording();
            CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
            popup.captureButton.setState(ShutterButton.ShutterState.DEFAULT, true);
        } else {
            popup.outputFile = AndroidUtilities.generatePicturePath();
            // Read at capture time and forwarded to the preview's rotation rule.
            boolean disableRotation = popup.cameraView.getCameraSession().isSameTakePictureOrientation();
            // capturing holds takePicture's result, so it stays set only if a picture was actually
            // started; openVideoPreview clears it.
            popup.capturing = CameraController.getInstance().takePicture(popup.outputFile, popup.cameraView.getCameraSession(), () -> {
                openVideoPreview(disableRotation);
            });
        }
    }

}
