/*
 * Completes a link moment after its URL has been parsed. The auth label, a text summary and an
 * optional image key and name are copied from the parse result onto the local moment, which is
 * then saved and sent through sendUrlMoment. The success and error callbacks share two IntRef
 * counters and the waiting list with the caller. Each one increments the counters before calling
 * dispatchHasMoments with the counters, the list and the controller.
 */
package org.welnovel.messenger

import android.text.TextUtils
import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.operating.UrlParseResult
import srv.schema.MomentResponse

internal class MomentUrlFillCallback(
    private val sendingMoment: MomentDM,
    private val momentsController: MomentsProtoController,
    private val builder: MomentResponse.MomentBuilder,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : (UrlParseResult) -> Unit {
    override fun invoke(result: UrlParseResult) {
        sendingMoment.authLabel = result.label
        var urlContent = result.meta.description
        // Without a description, fall back to the page title, then to its summary
        if (TextUtils.isEmpty(urlContent)) {
            val title = result.meta.title
            val summary = result.meta.ogTitle
            // If the description is empty and the title is "News", urlContent becomes "News". If
            // the title is also empty, ogTitle is used, even when it is empty too.
            urlContent = if (!TextUtils.isEmpty(title)) title else summary
        }
        sendingMoment.urlContent = urlContent

        // The image key and name are set only when the parse returned image bytes. Otherwise the
        // moment keeps the values it already had, and those are the ones sent.
        if (result.image.data.isNotEmpty()) {
            sendingMoment.urlFileKey = result.image.fileKey
            sendingMoment.urlFileName = result.image.fileName
        }
        sendingMoment.save()

        // Every field is read back from sendingMoment, so the values just saved are exactly the
        // ones sent.
        momentsController.sendUrlMoment(
            builder,
            sendingMoment.url,
            sendingMoment.urlContent,
            sendingMoment.urlFileKey,
            sendingMoment.urlFileName,
            sendingMoment.authLabel,
            NoopMomentCallback,
            MomentSendSuccessCallback(momentsController, successResendCount, waitingForSendList, errorResendCount),
            MomentSendErrorCallback(errorResendCount, successResendCount, waitingForSendList, momentsController),
            true,
            sendingMoment
        )
    }

    /**
     * Progress callback for sendUrlMoment that ignores the moment.
     */
    private object NoopMomentCallback : (MomentDM) -> Unit {
        override fun invoke(moment: MomentDM) = Unit
    }

    private class MomentSendSuccessCallback(
        private val momentsController: MomentsProtoController,
        private val successResendCount: Ref.IntRef,
        private val waitingForSendList: List<MomentDM>,
        private val errorResendCount: Ref.IntRef
    ) : (MomentDM) -> Unit {
        override fun invoke(sent: MomentDM) {
            momentsController.notificationCenter
                .postNotification(NotificationCenter.momentSent, 1, sent)
            // Each successful send adds one before dispatchHasMoments receives the updated counts.
            successResendCount.element += 1
            MomentsProtoController.dispatchHasMoments(
                successResendCount,
                waitingForSendList,
                momentsController,
                errorResendCount
            )
        }
    }

    private class MomentSendErrorCallback(
        private val errorResendCount: Ref.IntRef,
        private val successResendCount: Ref.IntRef,
        private val waitingForSendList: List<MomentDM>,
        private val momentsController: MomentsProtoController
    ) : (Exception) -> Unit {
        override fun invoke(error: Exception) {
            // A failure increments both counters. successResendCount therefore counts every
            // finished send, and errorResendCount counts only failures. For example, three sends
            // with one failure end at success 3 and error 1.
            errorResendCount.element += 1
            successResendCount.element += 1
            MomentsProtoController.dispatchHasMoments(
                successResendCount,
                waitingForSendList,
                momentsController,
                errorResendCount
            )
        }
    }
}
