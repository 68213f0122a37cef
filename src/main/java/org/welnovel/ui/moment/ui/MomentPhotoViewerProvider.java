/*
 * Supplies MomentMediaViewer with thumbnails and callbacks for photos opened from the timeline.
 * Index i in photos matches index i in imageViews, the on-screen views the viewer animates from. A
 * thumbnail comes from its view when that view holds a bitmap, otherwise from the moments
 * controller. Hiding and long-press act through the listener's fragment, so the listener must be
 * the one built by the timeline constructor.
 */
package org.welnovel.ui.moment.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

class MomentPhotoViewerProvider extends MomentMediaViewer.EmptyMediaProvider {
    final MomentActionListener actionListener;
    final ArrayList photos;
    final List imageViews;

    MomentPhotoViewerProvider(final MomentActionListener actionListener
            , final ArrayList photos
            , final List imageViews) {
        this.actionListener = actionListener;
        this.photos = photos;
        this.imageViews = imageViews;
    }

    @Override
    public void willHideViewer() {
        // Hiding the viewer closes the dialog (the long-press sheet) of the fragment that owns the
        // listener, as the album's viewer does; the timeline itself stays open.
        actionListener.fragment.dismissCurrentDialog();
    }

    @Override
    public MomentMediaViewer.ThumbInfo getThumbInfo(int index) {
        // A photo with no shown view returns null.
        if (index >= imageViews.size()) {
            return null;
        }
        int[] location = new int[2];
        BackupImageView cell = (BackupImageView) imageViews.get(index);
        cell.getLocationInWindow(location);
        MomentMediaViewer.ThumbInfo object = new MomentMediaViewer.ThumbInfo();
        object.viewX = location[0];
        object.viewY = location[1] - 0;
        object.parentView = cell;
        object.imageReceiver = cell.getImageReceiver();
        object.thumb = object.imageReceiver.getBitmap();
        object.radius = -1;
        object.orientation = cell.getImageOrientation();
        object.scale = cell.getScaleX();
        return object;
    }

    @Override
    public Bitmap getThumbBitmap(int index) {
        Bitmap bitmap = null;
        // Falls back to the controller's bitmap when the index has no view or its view has no
        // bitmap; photos.get(index) must still be in range.
        if (index >= 0 && index < imageViews.size()) {
            BackupImageView currentImage = (BackupImageView) (imageViews.get(index));
            bitmap = currentImage.getImageReceiver().getBitmap();
        }
        if (bitmap == null) {
            bitmap = actionListener.fragment.getMomentsController().resolveFileBitmap((MomentFileDM) photos.get(index));
        }
        return bitmap;
    }

    @Override
    public void onLongPress(int index) {
        MomentFileDM file = (MomentFileDM) photos.get(index);
        // null is passed because this menu needs no callback when it closes.
        MomentMediaHelper.getInstance().showMomentFileMenu(file, actionListener.context, actionListener.fragment, null);
    }
}
