/*
 * Gives the full-screen media viewer what it needs for each item of one moment's files. The index
 * i chosen by the viewer picks matching entries from fileBeanList and imageViews. Thumbnail data
 * comes from the thumbnail view at that index. Hiding the viewer makes the detail screen rebind
 * its rows, and a long press opens the file menu using the context and screen held by the action
 * listener.
 */
package org.welnovel.ui.moment.ui;

import android.graphics.Bitmap;

import java.util.List;

import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

class MediaViewerListener extends MomentMediaViewer.EmptyMediaProvider {
     /**
      * Index-aligned with imageViews: a viewer position must refer to the same file in both lists.
      */
     final List<MomentFileDM> fileBeanList;
     final List<BackupImageView> imageViews;


    MediaViewerListener(MomentActionListener listener, List<MomentFileDM> fileBeanList, List<BackupImageView> imageViews){
        this.listener = listener;
        this.fileBeanList = fileBeanList;
        this.imageViews = imageViews;
    }
    final MomentActionListener listener;

    @Override
    public void willHideViewer() {
        listener.detailActivity.onMediaViewerClosed();
    }

    @Override
    public MomentMediaViewer.ThumbInfo getThumbInfo(int i) {
        // getLocationInWindow fills slot 0 with the view's x and slot 1 with its y, in window
        // coordinates.
        int[] task = new int[2];
        BackupImageView iv = imageViews.get(i);
        iv.getLocationInWindow(task);
        MomentMediaViewer.ThumbInfo thumbInfo = new MomentMediaViewer.ThumbInfo();
        thumbInfo.viewX = task[0];
        thumbInfo.viewY = task[1] - 0;
        thumbInfo.parentView = iv;
        thumbInfo.imageReceiver=iv.getImageReceiver();
        thumbInfo.thumb = thumbInfo.imageReceiver.getBitmap();
        thumbInfo.size = -1;
        thumbInfo.orientation = iv.getImageOrientation();
        thumbInfo.scale = iv.getScaleX();
        return thumbInfo;
    }

    @Override
    public Bitmap getThumbBitmap(int i) {
        BackupImageView iv = imageViews.get(i);
        return iv.getImageReceiver().getBitmap();
    }

    /**
     * A long press runs the same file-action flow as a tap, with no completion callback.
     */
    @Override
    public void onLongPress(int i) {
        MomentFileDM fileBean = fileBeanList.get(i);
        MomentMediaHelper.getInstance().showMomentFileMenu(fileBean, listener.context, listener.detailActivity,null);
    }
}
