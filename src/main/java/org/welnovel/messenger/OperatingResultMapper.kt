package org.welnovel.messenger

import srv.operating.proto.OperatingRequest
import srv.operating.proto.OperatingResult
import srv.operating.service.OperatingStub

private class OperatingResultMapper(
    private val req: OperatingRequest,
) : Function1<OperatingStub, OperatingResult> {
    /**
     * Runs the request on the given stub and returns its result unchanged.
     */
    override fun invoke(`it`: OperatingStub): OperatingResult = it.execute(req)
}
