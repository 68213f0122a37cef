/*
 * Maps an operating stub to the result of running the captured request through its operate call.
 */
package org.welnovel.messenger

import srv.operating.OperatingRequest
import srv.operating.OperatingResult
import srv.operating.OperatingStub

internal class OperatingResultMapper(
    private val req: OperatingRequest,
) : Function1<OperatingStub, OperatingResult> {
    override fun invoke(`it`: OperatingStub): OperatingResult = it.operate(req)
}
