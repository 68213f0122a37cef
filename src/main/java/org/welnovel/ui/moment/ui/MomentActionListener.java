/*
 * Routes taps from the moments adapters to whichever host built this listener: the timeline
 * fragment or the detail activity. The other reference stays null, so each callback is only valid
 * for the host whose field it reads. Timeline callbacks work the fragment's comment bar, privacy
 * update, cover dialog, profile navigation and scrolling through its package-visible members.
 * Detail callbacks pass the detail activity to the media helper and viewer. Both image paths set
 * up the shared MomentMediaViewer singleton before openPhoto, so the settings they make stay on it
 * for later openings.
 */
package org.welnovel.ui.moment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.video.VideoPlayerManager;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.viewholder.MomentAdapter;
import org.welnovel.ui.moment.viewholder.MomentAdapter2;

/**
 * Adapter callbacks for the moments screen, forwarded to the fragment it was created with; and,
 * made for the detail screen, its adapter delegate: file taps open file actions, image taps open
 * the media viewer, and reply taps go to showCommentBox with the same arguments.
 */
class MomentActionListener implements MomentAdapter2.MomentAdapterListener, MomentAdapter.MomentAdapterDelegate {
    /**
     * Exactly one of fragment and detailActivity is non-null, depending on the constructor used;
     * context is handed to the file menus.
     */
    final MomentFragment fragment;
    final MomentDetailActivity detailActivity;
    final Context context;

    MomentActionListener(final MomentFragment fragment, final Context context) {
        this.fragment = fragment;
        this.detailActivity = null;
        this.context = context;
    }

    MomentActionListener(MomentDetailActivity detailActivity,Context context){
        this.fragment = null;
        this.detailActivity=detailActivity;
        this.context=context;
    }

    /**
     * Marks the shared video player as not playing; passed as the callback of the file menu opened
     * from the detail screen.
     */
    private static  void stopVideo(){
        VideoPlayerManager.getInstance().setPlaying(false);
    }

    @Override
    public void onFileClick(MomentFileDM fileBean) {
        // The detail activity is passed as the menu's host; with the timeline constructor that
        // argument is null.
        MomentMediaHelper.getInstance().showMomentFileMenu(fileBean, context, detailActivity, MomentActionListener::stopVideo);
    }

    @Override
    public void onImagesClick(List<BackupImageView> imageViews, List<MomentFileDM> fileBeanList, int index) {
        // The viewer is a singleton, so these flags and the parent activity remain set for every
        // later opening until changed again.
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        MomentMediaViewer.getInstance().setParentActivity(detailActivity.getParentActivity());
        View v;
        // The viewer's own action bar is hidden only if it already exists; otherwise there is
        // nothing to hide yet.
        if ((v=MomentMediaViewer.getInstance().getActionBar()) != null) {
            v.setVisibility(View.GONE);
        }

        // The cast requires the adapter to pass an ArrayList; any other List implementation fails
        // here with a ClassCastException.
        MomentMediaViewer.getInstance().openPhoto((ArrayList<MomentFileDM>) fileBeanList,
                index, new MediaViewerListener(this, fileBeanList, imageViews));
    }

    @Override
    public void onReplyClick(int visibility, CommentConfig commentConfig) {
        detailActivity.showCommentBox(visibility, commentConfig);
    }

    /**
     * Click handler for the cover dialog's single title: presents the cover screen, then dismisses
     * the dialog the title belongs to.
     */
    private void openChangeCover(android.app.AlertDialog dialog, View v1) {
        fragment.presentFragment(new ChangeCoverFragment());
        dialog.dismiss();
    }

    /**
     * Closes the shared media viewer; passed as the callback of the file menu opened from the
     * timeline.
     */
    private static void closeMediaViewer() {
        org.welnovel.ui.MomentMediaViewer.getInstance().close(false);
    }

    @Override
    public void onMediaClick(MomentFileDM file) {
        MomentMediaHelper.getInstance().showMomentFileMenu(file, context, fragment, MomentActionListener::closeMediaViewer);
    }

    @Override
    public void onCommentAction(int visibility, CommentConfig commentConfig, long uid) {
        // Acts as a toggle: a visible bar is fully closed (keyboard, emoji popup, then hidden),
        // otherwise it opens for this comment.
        if (fragment.commentBarView.getVisibility() == View.VISIBLE) {
            fragment.commentBarView.closeKeyboard();
            fragment.commentBarView.hidePopup(false);
            fragment.commentBarView.setVisibility(View.GONE);
        } else {
            // Typed text survives reopening only for the same user: for example, type for uid 7,
            // close, then reopen for 7 and the text stays; reopen for 9 and the input is cleared
            // and 9 is remembered.
            if (uid != fragment.lastCommentUid) {
                fragment.commentBarView.clearInput();
                fragment.lastCommentUid = uid;
            }
            fragment.showCommentBar(visibility, commentConfig);
        }
    }

    @Override
    public void onLikeCountClick(int uid) {
        // The blocking dialog is dismissed by either privacy error callback or by the refresh that
        // follows a saved setting.
        fragment.showLoading();
        fragment.updatePrivacy(uid);
    }

    @Override
    public void onMoreClick() {
        // Builds a dialog whose only content is a centred "change cover" title; tapping the title
        // opens the cover screen.
        AlertDialog.Builder widonAlert = new AlertDialog.Builder(fragment.getParentActivity());
        TextView titlele = new TextView(fragment.getParentActivity());
        titlele.setGravity(Gravity.CENTER);
        titlele.setText(LocaleController.getString("ChangeCover", R.string.ChangeCover));
        titlele.setTextColor(Color.BLACK);
        titlele.setMinHeight(AndroidUtilities.dpInt(50.0F));
        widonAlert.setView(titlele);
        final android.app.AlertDialog dialg = widonAlert.create();
        fragment.showDialog(dialg);
        // The lambda captures the created dialog so openChangeCover can dismiss it after
        // presenting the cover screen.
        titlele.setOnClickListener(v2 -> openChangeCover(dialg, v2));
    }

    /**
     * Same viewer setup as the detail path, but it also clears items left in the viewer's cached
     * action bar menu and uses MomentPhotoViewerProvider for thumbnails, hiding and long-press.
     */
    @Override
    public void onImagesClick(final List<BackupImageView> imageViewList, final ArrayList<MomentFileDM> photos, int index) {
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        View actionBarLayout = MomentMediaViewer.getInstance().getActionBar();
        if (actionBarLayout != null) {
            actionBarLayout.setVisibility(View.GONE);
        }
        ActionBarMenu cachedActionBar = MomentMediaViewer.getInstance().getActionBarMenu();
        if (cachedActionBar != null) {
            cachedActionBar.clearItems();
        }

        MomentMediaViewer.getInstance().openPhoto(photos, index, new MomentPhotoViewerProvider(this, photos, imageViewList));
    }

    @Override
    public void onUserClick(int uid) {
        android.os.Bundle args = new android.os.Bundle();
        // The profile screen reads the user from the "user_id" key of this bundle.
        args.putInt("user_id", uid);
        org.welnovel.ui.chat.ProfileNavigator.openProfileInLayout(fragment.getParentLayout(), args);
    }

    @Override
    public void onItemClick(int position) {
        // Acts only when the tapped item is the first visible one; it is then scrolled so its top
        // sits half the display height down, e.g. an offset of 1000 px on a 2000 px display.
        if (fragment.layoutManager != null && fragment.layoutManager.findFirstVisibleItemPosition() == position) {
            fragment.layoutManager.scrollToPositionWithOffset(position, AndroidUtilities.displayMetrics.heightPixels / 2);
        }
    }

}
