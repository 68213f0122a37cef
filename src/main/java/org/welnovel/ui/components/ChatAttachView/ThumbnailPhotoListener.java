/*
 * PhotoViewer listener for the preview opened with the bitmap from the recording callback. Sending
 * adds the file to the gallery, forwards the single entry plus the viewer's VideoEditedInfo to the
 * action listener, dismisses the popup and clears outputFile. Cancelling restores the close
 * button, deletes the file and restarts the camera preview. The stored bitmap is returned as the
 * thumbnail for every requested item.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.graphics.Bitmap;
import android.view.View;

import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.PhotoViewer;

class ThumbnailPhotoListener extends PhotoViewer.PhotoViewerListener {

    final CaptureControlListener captureListener;
    final Bitmap thumbnail;

    ThumbnailPhotoListener(final CaptureControlListener captureListener, final Bitmap thumbnail) {
        super();
        this.captureListener = captureListener;
        this.thumbnail = thumbnail;
    }

    @Override
    public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
        // Skipped if the file was already handled or the popup was released.
        if (captureListener.popup.outputFile == null || captureListener.popup.parentFragment == null) {
            return;
        }
        AndroidUtilities.addMediaToGallery(captureListener.popup.outputFile.getAbsolutePath());
        if (captureListener.popup.actionListener != null) {
            captureListener.popup.actionListener.onMediaSelected((MediaController.PhotoEntry) captureListener.popup.mediaList.get(0), videoEditedInfo);
        }
        captureListener.popup.dismiss();
        captureListener.popup.outputFile = null;
    }

    @Override
    public void willHidePhotoViewer() {
        // The shutter works again once the viewer hides.
        captureListener.popup.recordingFinished = false;
    }

    @Override
    public boolean scaleToFill() {
        return false;
    }

    @Override
    public boolean cancelButtonPressed() {
        // Shows the close button that the long press hid when recording started.
        captureListener.popup.closeButton.setVisibility(View.VISIBLE);
        if (captureListener.popup.cameraOpened && captureListener.popup.cameraView != null && captureListener.popup.outputFile != null) {
            captureListener.popup.outputFile.delete();
            CameraController.getInstance().startPreview(captureListener.popup.cameraView.getCameraSession());
            captureListener.popup.outputFile = null;
        }
        return true;
    }

    @Override
    public Bitmap getThumbForPhoto(MessageObject message, TLRPC.FileLocation fileLocation, int index) {
        return thumbnail;
    }
}
