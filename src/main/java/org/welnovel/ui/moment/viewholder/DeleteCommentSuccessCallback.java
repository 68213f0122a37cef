/*
 * Success callback for a comment delete request: it only logs a marker when analytics is on, then
 * returns null as Kotlin's Unit.
 */
package org.welnovel.ui.moment.viewholder;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;

class DeleteCommentSuccessCallback implements  Function0<Unit> {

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
