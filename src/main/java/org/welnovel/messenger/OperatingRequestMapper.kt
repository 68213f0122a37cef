/*
 * Applies a fixed OperatingRequest to whatever OperatingStub it is given and returns the operate
 * result; the same request object is reused on every call.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.operating.OperatingRequest
import srv.operating.OperatingResult
import srv.operating.OperatingStub

internal class OperatingRequestMapper(
    private val req: OperatingRequest
) : Lambda<OperatingResult>(1), Function1<OperatingStub, OperatingResult> {

    override fun invoke(it: OperatingStub): OperatingResult {
        return it.operate(req)
    }
}
