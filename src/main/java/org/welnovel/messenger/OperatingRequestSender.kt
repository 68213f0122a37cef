package org.welnovel.messenger

import srv.operating.model.OperatingRequest
import srv.operating.model.OperatingResponse
import srv.operating.grpc.OperatingStub

class OperatingRequestSender (
    private val request : OperatingRequest
) : (OperatingStub) -> OperatingResponse {
    /**
     * The same prebuilt request is sent on every invocation.
     */
    override operator fun invoke(stub: OperatingStub): OperatingResponse = stub.send(request)
}
