/*
 * Receives the actions a bound moment cell reports, for the one moment, cell and adapter position
 * captured when MomentAdapter2.bindItem created it. Votes go to the adapter's toggleLike and
 * toggleDislike, profile taps to ProfileNavigator, comment and item events to the adapter's
 * delegate, and dialogs to the adapter's fragment. The more button opens a like/comment popup
 * stored in adapter.popupWindow. onMoreClick and PopupDismissListener use adapter.lastClickTime
 * together as a 200 ms reopen guard. Own comments get a delete/cancel sheet handled by
 * DeleteCommentClickListener and CancelCommentClickListener.
 */
package org.welnovel.ui.moment.viewholder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.NullProvider;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.ui.PrivacyAllowListFragment;

class MomentCellListenerImpl implements MomentItemView.MomentActionDelegate {

    final  MomentAdapter2 adapter;

    final MomentDM moment;
    final MomentItemView cell;
    /**
     * Adapter position at bind time. CommentConfig objects and onItemClick use it as it stands; it
     * is not updated when the row moves without a rebind.
     */
    final int position;

    MomentCellListenerImpl(final MomentAdapter2 adapter, final MomentDM moment, final MomentItemView cell, final int position) {
        this.adapter = adapter;
        this.moment = moment;
        this.cell = cell;
        this.position = position;
    }

    public static Unit logErrorTrace(Exception error) {
        error.printStackTrace();
        return null;
    }

    public static Unit nullSuccess() {
        return null;
    }

    private static Unit nullSuccessQuiet() { return null; }

    private static Unit logError(Exception error) {
        error.printStackTrace();
        return null;
    }


    /**
     * Runs when the user confirms in onDeleteMoment. momentDeleted is posted before the server
     * request. Audio is stopped only when audioFile's absolute path equals that of the file
     * currently loaded in the player.
     */
    private void deleteMoment(long mid, File audioFile, DialogInterface v1, int v2) {
        NotificationCenter.getInstance(adapter.currentAccount).postNotificationName(NotificationCenter.momentDeleted, mid);
        if (audioFile != null) {
            File playFile = AudioPlayer.getInstance().getPlayingFile();
            if (playFile != null && audioFile.getAbsolutePath().equals(playFile.getAbsolutePath())) {
                AudioPlayer.getInstance().stopPlayback();
            }
        }
        // The request's success is ignored, and errors go to ExceptionPrinterCopy.
        MomentsProtoController.Companion.getInstance(adapter.currentAccount).deleteMoment(mid, new NullProvider(), new ExceptionPrinterCopy());
    }

    @Override
    public void onDeleteMoment(long mid, File audioFile) {
        // Only the positive button deletes; the negative button has no listener of its own.
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(adapter.fragment.getParentActivity());
        builder.setTitle("Potato");
        builder.setMessage(LocaleController.getString("AreSureDelete", R.string.AreSureDelete));
        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (v1, v2)-> this.deleteMoment(mid,audioFile, v1,v2));
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        adapter.fragment.showDialog(builder.create());
    }

    @Override
    public void onUpvoteUserClick(int uid) {
    	// Opens a profile only when the user is in MessagesController's cache. onAvatarClick does
    	// the same, while onCommentUserClick opens by id without that lookup.
    	MessagesController controller=MessagesController.getInstance(adapter.currentAccount);
        TLRPC.User user = controller.getUser(uid);
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", user.id);
            ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), bundle);
        }
    }

    @Override
    public void onMomentSelected(long mid) {
        // A PUBLIC comment on the moment at this cell's position, sent as action 0 with the moment
        // id.
        CommentConfig mCommentConfig = new CommentConfig(position, CommentConfig.CommentType.PUBLIC);
        if (adapter.delegate != null) {
            adapter.delegate.onCommentAction(0, mCommentConfig, mid);
        }
    }

    @Override
    public void onCommentUserClick(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), bundle);
    }

    @Override
    public void onUpvoteToggled(MomentDM momentDM, boolean publish, MomentItemView cell) {
        // publish arrives as toggleLike's actived flag: true undoes the like and false adds one.
        adapter.toggleLike(momentDM, publish, cell);
    }

    @Override
    public void onAvatarClick(int uid) {
        TLRPC.User user = MessagesController.getInstance(adapter.currentAccount).getUser(uid);
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", user.id);
            ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), bundle);
        }
    }

    @Override
    public void onUserNameClick(TLRPC.User user) {
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", user.id);
            ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), bundle);
        }
    }

    /**
     * Reporting is handed to the delegate's onUserClick with the uid.
     */
    @Override
    public void onReportUser(int uid) {
        if (adapter.delegate != null)
            adapter.delegate.onUserClick(uid);
    }

    @Override
    public void onDownvoteToggled(MomentDM momentDM, boolean publish, MomentItemView cell) {
        adapter.toggleDislike(momentDM, publish, cell);
    }

    @Override
    public void onRefreshRequested() {
    }

    /**
     * Ignores taps within 200 ms of the last popup close. Each tap builds a new popup and replaces
     * adapter.popupWindow, and the undo list is shown when the moment is already upvoted. The
     * popup sits at the button's screen top with its left edge 165 dp left of the button: a button
     * at x 500 px on a 2x screen puts the popup at x 170.
     */
    @Override
    public void onMoreClick(View v, long mid) {
        if (System.currentTimeMillis() - adapter.lastClickTime < 200) {
            return;
        }
        adapter.popupWindow = MomentMediaHelper.createLikeCommentPopup(adapter.context, moment.isUpvote() ? adapter.dislikeMenuItems : adapter.likeMenuItems, new VoteMenuClickListener( this,mid));
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        adapter.popupWindow.setOnDismissListener(new PopupDismissListener(this));
        adapter.popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, location[0] - AndroidUtilities.dp(165), location[1]);
    }

    @Override
    public void onStateClick(String state, String allowList) {
        BaseFragment allowListFragment = new PrivacyAllowListFragment();
        Bundle args = new Bundle();
        args.putString("state", state);
        args.putString("allowList", allowList);
        allowListFragment.setArguments(args);
        adapter.presentFragment(allowListFragment);
    }

    @Override
    public void onCommentClick(int commentPositioin, CommentDM commentDM, long mid) {
        // A comment by the signed-in user offers delete or cancel, and any other comment starts a
        // reply.
        if (UserConfig.getInstance(adapter.currentAccount).getClientUserId() == commentDM.getUid()) {
            AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(adapter.context);
            LinearLayout linearLayout = new LinearLayout(adapter.context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView deleteView = new TextView(adapter.context);
            deleteView.setTextSize(AndroidUtilities.dp(5));
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setTextColor(Color.RED);
            deleteView.setText(LocaleController.getString("Delete", R.string.Delete));
            // The delete listener closes the visible dialog, posts commentDeleted and asks the
            // server to delete the comment.
            deleteView.setOnClickListener(new DeleteCommentClickListener(this, mid, commentDM));
            linearLayout.addView(deleteView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            TextView cancelView = new TextView(adapter.context);
            cancelView.setTextSize(AndroidUtilities.dp(5));
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setText(LocaleController.getString("Cancel", R.string.Cancel));
            cancelView.setTextColor(Theme.getColor("moment_itemContentText"));
            cancelView.setOnClickListener(new CancelCommentClickListener(this));
            linearLayout.addView(cancelView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            builder.setCustomView(linearLayout);
            adapter.fragment.showDialog(builder.create());

        } else {
            // The reply config carries the cell position, the comment position and the comment id.
            // The reply name is "Unknow" when the author is not cached and the display name
            // otherwise, and the delegate gets the comment's aid as mid.
            CommentConfig mCommentConfig = new CommentConfig(position, commentPositioin, CommentConfig.CommentType.REPLY, commentDM.getId());
            TLRPC.User user = MessagesController.getInstance(adapter.currentAccount).getUser(commentDM.getUid());
            String name = "";
            if (user != null) {
                name = MomentMediaHelper.getInstance().getUserDisplayName(user);
            }
            mCommentConfig.replyName = user == null ? "Unknow" : name;

            if (adapter.delegate != null) {
                adapter.delegate.onCommentAction(0, mCommentConfig, commentDM.getAid());
            }
        }
    }

    @Override
    public void onContentCollapsed() {
        if (adapter.delegate != null) {
            // A content collapse reports the bind-time position as an item click.
            adapter.delegate.onItemClick(position);
        }
    }

    @Override
    public void onHideUserMoments(int uid) {
        if (adapter.delegate != null) {
            // Forwards the uid to the delegate's onLikeCountClick.
            adapter.delegate.onLikeCountClick(uid);
        }
    }

    /**
     * The like/comment popup of one moment cell (MomentCellListenerImpl.onMoreClick). Menu ids as
     * MomentAdapter2's lists: 1 likes, 2 undoes the like, 3 opens the comment field. The popup is
     * closed first; its close stamps the adapter's reopen guard (PopupDismissListener).
     */
    static class VoteMenuClickListener implements MomentMediaHelper.PopupListener {

        final MomentCellListenerImpl owner;
        final long mid;

        VoteMenuClickListener(final MomentCellListenerImpl owner, final long mid) {
            this.owner = owner;
            this.mid = mid;
        }

        @Override
        public void onItemSelected(int itemId) {
            if (owner.adapter.popupWindow != null) {
                owner.adapter.popupWindow.dismiss();
            }
            if (itemId == 1) {
                // Item 1 adds a like and item 2 undoes one. Both pass through toggleLike's 500 ms
                // guard and may be dropped.
                owner.adapter.toggleLike(owner.moment, false, owner.cell);
            } else if (itemId == 2) {
                owner.adapter.toggleLike(owner.moment, true, owner.cell);
            } else if (itemId == 3) {
                // The comment item takes the same path as tapping the moment: a PUBLIC comment
                // with the mid given to onMoreClick.
                owner.onMomentSelected(mid);
            }
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Stamps MomentAdapter2.lastClickTime whenever the like/comment popup closes, so a tap that closes
     * it on the more button does not reopen it within 200 ms.
     */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {

        final MomentCellListenerImpl owner;

        PopupDismissListener(final MomentCellListenerImpl owner) {
            this.owner = owner;
        }

        @Override
        public void onDismiss() {
            owner.adapter.lastClickTime = System.currentTimeMillis();
        }
    }
}
