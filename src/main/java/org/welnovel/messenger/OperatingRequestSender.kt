/*
 * Sends the held OperatingRequest through operate on whatever stub it receives and returns the
 * OperatingResult.
 */
package org.welnovel.messenger

import srv.operating.OperatingRequest
import srv.operating.OperatingResult
import srv.operating.OperatingStub

class OperatingRequestSender (
    private val request : OperatingRequest
) : (OperatingStub) -> OperatingResult {
    override operator fun invoke(stub: OperatingStub): OperatingResult = stub.operate(request)
}
