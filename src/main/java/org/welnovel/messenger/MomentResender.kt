/*
 * Records one successful moment resend by posting momentSendStatusChanged with status 1 and the
 * moment, then re-running dispatchHasMoments.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class MomentResender(
    private val owner: MomentsProtoController,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: MutableList<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {
        owner.notificationCenter.postNotification(NotificationCenter.momentSendStatusChanged, 1, it)
        // Both counters are shared Ref.IntRef cells, so dispatchHasMoments already sees this
        // success.
        successResendCount.element++
        MomentsProtoController.dispatchHasMoments(successResendCount, waitingForSendList, owner, errorResendCount)
    }
}
