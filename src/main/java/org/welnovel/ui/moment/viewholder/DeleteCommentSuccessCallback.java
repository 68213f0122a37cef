package org.welnovel.ui.moment.viewholder;

import kotlin.Unit;

import n7.a_2;

import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;

/**
 * Success callback for the comment-delete retryTask; it only logs when analytics is on.
 */
class DeleteCommentSuccessCallback implements  a_2<Unit> {

    final DeleteCommentClickListener owner;

    DeleteCommentSuccessCallback(final DeleteCommentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("deletecomment 1");
        return null;
    }
}
