package org.welnovel.messenger

import srv.operating.service.OperatingStub
import srv.schema.model.CoverResponse

internal class CoverRequestMapper(
    private val req: CoverResponse.CoverRequestBuilder
) : (OperatingStub) -> CoverResponse {
    override fun invoke(it: OperatingStub): CoverResponse {
        // The request is built when this runs, not when the mapper is created.
        return it.changeCover(req.build())
    }
}
