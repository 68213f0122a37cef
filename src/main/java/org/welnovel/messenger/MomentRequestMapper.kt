package org.welnovel.messenger

import srv.operating.model.SendRequest
import srv.operating.service.OperatingStub
import srv.schema.model.MomentResponse

internal class MomentRequestMapper(
    private val req: SendRequest.SendRequestBuilder
) : (OperatingStub) -> MomentResponse {
    override fun invoke(it: OperatingStub): MomentResponse {
        // Builds a fresh send request on each call and returns the stub's response directly.
        return it.send(req.build())
    }
}
