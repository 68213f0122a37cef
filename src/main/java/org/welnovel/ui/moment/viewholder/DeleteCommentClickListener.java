/*
 * Deletes the user's own comment when Delete is tapped on the sheet that
 * MomentCellListenerImpl.onCommentClick builds. It closes the visible dialog, posts commentDeleted
 * with the moment id, the comment's aid and its task id, and then asks MomentsProtoController to
 * retry the comment's task with operation value 1. When analytics is on, both outcomes are only
 * logged.
 */
package org.welnovel.ui.moment.viewholder;

import android.view.View;

import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;

class DeleteCommentClickListener implements View.OnClickListener {

    final MomentCellListenerImpl owner;

    final long mid;
    final CommentDM commentDM;

    DeleteCommentClickListener(final MomentCellListenerImpl owner, final long mid, final CommentDM commentDM) {
        this.owner = owner;
        this.mid = mid;
        this.commentDM = commentDM;
    }


    @Override
    public void onClick(View v) {
        if (owner.adapter.fragment.getVisibleDialog() != null)
            owner.adapter.fragment.getVisibleDialog().dismiss();

        // Posted before the request starts, so it is sent even if the request later fails.
        NotificationCenter.getInstance(owner.adapter.currentAccount).postNotificationName(NotificationCenter.commentDeleted, mid, commentDM.getAid(), commentDM.getTaskId());
        if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("deletecomment outparam " + mid + " " + commentDM.getAid() + " " + commentDM.getMUid() + " " + commentDM.getTaskId());
        MomentsProtoController.Companion.getInstance(owner.adapter.currentAccount).retryTask(mid, commentDM.getAid(), commentDM.getMUid(), 1, commentDM.getTaskId(), new DeleteCommentSuccessCallback(this),new DeleteCommentErrorCallback(this));
    }

}
