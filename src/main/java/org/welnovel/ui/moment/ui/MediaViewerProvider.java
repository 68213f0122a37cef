/*
 * Feeds the moment media viewer the window position, image receiver, bitmap, orientation and scale
 * of one BackupImageView, so the viewer can animate from that thumbnail. Both methods ignore the
 * index argument, so every index maps to the same image view.
 */
package org.welnovel.ui.moment.ui;

import android.graphics.Bitmap;

import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.BackupImageView;

class MediaViewerProvider extends MomentMediaViewer.EmptyMediaProvider {
    final MomentsSendActivity activity;
    final BackupImageView imageView;

    MediaViewerProvider(final MomentsSendActivity activity, final BackupImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public MomentMediaViewer.ThumbInfo getThumbInfo(int index) {
        // Coordinates come from getLocationInWindow, i.e. relative to the window, not the parent.
        // The view's current scaleX is passed on as the scale.
        int[] coords = new int[2];
        imageView.getLocationInWindow(coords);
        MomentMediaViewer.ThumbInfo object = new MomentMediaViewer.ThumbInfo();
        object.viewX = coords[0];
        object.viewY = coords[1];
        object.parentView = imageView;
        object.imageReceiver = imageView.getImageReceiver();
        object.thumb = object.imageReceiver.getBitmap();
        object.radius = -1;
        object.orientation = imageView.getImageOrientation();
        object.scale = imageView.getScaleX();
        return object;
    }

    @Override
    public Bitmap getThumbBitmap(int index) {
        return imageView.getImageReceiver().getBitmap();
    }
}
