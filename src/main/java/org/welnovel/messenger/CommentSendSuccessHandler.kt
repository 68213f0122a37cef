/*
 * On a successful send, copies the server's aid and createTime onto the local comment and marks it
 * published. It then saves the comment, bumps the shared counter and calls dispatchEditComments
 * again.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.CommentDM

internal class CommentSendSuccessHandler(
    private val sendingComment: CommentDM,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendComments: List<CommentDM>,
    private val controller: MomentsProtoController,
    private val errorResendCount: Ref.IntRef,
) : Function1<CommentDM, Unit> {
    override fun invoke(`it`: CommentDM) {
    sendingComment.isPublish = true
    sendingComment.aid = it.aid
    sendingComment.createTime = it.createTime
    // save() runs after all three fields are set, so one write stores them together.
    sendingComment.save()
    successResendCount.element++
    MomentsProtoController.dispatchEditComments(
    successResendCount,
    waitingForSendComments,
    controller,
    errorResendCount
    )
    }
}
