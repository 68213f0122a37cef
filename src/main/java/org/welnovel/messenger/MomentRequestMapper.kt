/*
 * Maps an operating stub to a send response by building the held send request at call time and
 * passing it to send.
 */
package org.welnovel.messenger

import srv.operating.SendRequest
import srv.operating.SendResponse
import srv.operating.OperatingStub

internal class MomentRequestMapper(
    private val req: SendRequest.SendRequestBuilder
) : (OperatingStub) -> SendResponse {
    override fun invoke(it: OperatingStub): SendResponse {
        return it.send(req.build())
    }
}
