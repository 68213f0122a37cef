/*
 * Comment callback that ignores the comment and returns Unit.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CommentDM

private object CommentSinkCallback : Function1<CommentDM, Unit> {
    override fun invoke(`it`: CommentDM): Unit = Unit
}
