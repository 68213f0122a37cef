/*
 * Error callback for a comment delete request: when analytics is on it logs the exception message,
 * otherwise it does nothing, and it returns null as Kotlin's Unit.
 */
package org.welnovel.ui.moment.viewholder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;

class DeleteCommentErrorCallback implements  Function1<Exception, Unit> {

    final DeleteCommentClickListener owner;

    DeleteCommentErrorCallback(final DeleteCommentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public Unit invoke(Exception e) {
        if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("deletecomment 2 " + e.getMessage());
        return null;
    }
}
