/*
 * Last step of the cover chain: it builds the held cover request only when the operating stub
 * arrives and returns the changeCover response.
 */
package org.welnovel.messenger

import srv.operating.OperatingStub
import srv.operating.CoverRequest
import srv.operating.CoverResponse

internal class CoverRequestMapper(
    private val req: CoverRequest.Builder
) : (OperatingStub) -> CoverResponse {
    override fun invoke(it: OperatingStub): CoverResponse {
        return it.changeCover(req.build())
    }
}
