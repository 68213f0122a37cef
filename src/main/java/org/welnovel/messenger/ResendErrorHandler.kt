/*
 * Handles a failed resend of a moment: it bumps the shared error and success counters, then asks
 * the controller to recheck progress against the waiting list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class ResendErrorHandler(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val controller: MomentsProtoController
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    /**
     * The throwable only triggers this handler; its contents are never read or logged.
     */
    fun handleError(it: Throwable) {
        // a failed resend is counted in both totals
        errorResendCount.element++
        successResendCount.element++
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            controller,
            errorResendCount
        )
    }

    override fun invoke(p1: Throwable) {
        handleError(p1)
    }
}
