/*
 * PhotoViewer listener for the preview opened after a still picture is taken. Sending adds the
 * file to the gallery, passes the single media entry to the popup's action listener without edit
 * info, dismisses the popup and clears outputFile. Cancelling deletes the file and restarts the
 * camera preview. Rotation in the viewer is allowed when the capture session reported the same
 * orientation or the system auto-rotate setting is on.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.provider.Settings;

import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.ui.PhotoViewer;

class RotationPhotoListener extends PhotoViewer.PhotoViewerListener {

    final CaptureControlListener captureListener;
    final boolean sameTakePictureOrientation;

    RotationPhotoListener(final CaptureControlListener captureListener, final boolean sameTakePictureOrientation) {
        super();
        this.captureListener = captureListener;
        this.sameTakePictureOrientation = sameTakePictureOrientation;
    }

    @Override
    public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
        // Skipped if the file was already handled or the popup was released.
        if (captureListener.popup.outputFile == null || captureListener.popup.parentFragment == null) {
            return;
        }
        AndroidUtilities.addMediaToGallery(captureListener.popup.outputFile.getAbsolutePath());
        if (captureListener.popup.actionListener != null) {
            captureListener.popup.actionListener.onMediaSelected((MediaController.PhotoEntry) captureListener.popup.mediaList.get(0), null);
        }
        captureListener.popup.dismiss();
        captureListener.popup.outputFile = null;
    }

    @Override
    public void willHidePhotoViewer() {
        // Clears the flag that onShutterClick set, so the shutter works again once the viewer
        // closes.
        captureListener.popup.recordingFinished = false;
    }

    @Override
    public boolean allowRotation() {
        if (captureListener.popup.parentFragment == null || captureListener.popup.parentFragment.getParentActivity() == null) {
            return false;
        }
        // Reads 0 when the setting is absent; a value of 1 counts as auto-rotate on.
        int autoRotation = Settings.System.getInt(captureListener.popup.parentFragment.getParentActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return sameTakePictureOrientation || autoRotation == 1;
    }

    @Override
    public boolean scaleToFill() {
        return false;
    }

    @Override
    public boolean cancelButtonPressed() {
        // Cleanup happens only while the camera is open and a file exists; returning true lets the
        // viewer close either way.
        if (captureListener.popup.cameraOpened && captureListener.popup.cameraView != null && captureListener.popup.outputFile != null) {
            captureListener.popup.outputFile.delete();
            CameraController.getInstance().startPreview(captureListener.popup.cameraView.getCameraSession());
            captureListener.popup.outputFile = null;
        }
        return true;
    }
}
