/*
 * Maps an operating stub to a send response by delegating to owner.buildMoment with the held
 * moment builder and auth label. The result may be null.
 */
package org.welnovel.messenger

import srv.operating.SendResponse
import srv.operating.OperatingStub
import srv.schema.MomentResponse

internal class MomentSender(
    private val owner: MomentsProtoController,
    private val momentBuilder: MomentResponse.MomentBuilder,
    private val authLabel: String
) : (OperatingStub) -> SendResponse? {
    override fun invoke(stub: OperatingStub): SendResponse? {
        return owner.buildMoment(momentBuilder, stub, authLabel)
    }
}
