package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CommentDM

/**
 * Accepts a CommentDM and does nothing; one shared instance serves every caller.
 */
internal object NoopCommentHandler : (CommentDM) -> Unit {
    override fun invoke(it: CommentDM) {
    }
}
