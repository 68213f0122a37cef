package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.video.VideoPlayerManager;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.viewholder.MomentAdapter;

/**
 * Adapter delegate for the detail screen. File taps open file actions, image taps open the media
 * viewer, and reply taps go to showCommentBox with the same arguments.
 */
class MomentActionListener implements MomentAdapter.MomentAdapterDelegate {
    final Context context;
    final MomentDetailActivity detailActivity;
    MomentActionListener(MomentDetailActivity detailActivity,Context context){
        this.detailActivity=detailActivity;
        this.context=context;
    }
    /**
     * Used as the file-action callback. It only clears the player's playing flag.
     */
    private static  void stopVideo(){
        VideoPlayerManager.getInstance().setPlaying(false);
    }

    @Override
    public void onFileClick(MomentFileDM fileBean) {
        MomentMediaHelper.getInstance().showMomentFileActions(fileBean, context, detailActivity, MomentActionListener::stopVideo);
    }

    /**
     * The viewer is set to auto-download and auto-play before it opens, and its toolbar is hidden.
     * fileBeanList must be an ArrayList, or the cast fails.
     */
    @Override
    public void onImagesClick(List<BackupImageView> imageViews, List<MomentFileDM> fileBeanList, int index) {
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        MomentMediaViewer.getInstance().show(detailActivity.getParentActivity());
        View v;
        if ((v=MomentMediaViewer.getInstance().getActionBarLayout().getToolbarView()) != null) {
            v.setVisibility(View.GONE);
        }

        MomentMediaViewer.getInstance().open((ArrayList<MomentFileDM>) fileBeanList,
                index, new MediaViewerListener(this, fileBeanList, imageViews));
    }

    @Override
    public void onReplyClick(int visibility, CommentConfig commentConfig) {
        detailActivity.showCommentBox(visibility, commentConfig);
    }

}
