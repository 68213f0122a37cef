package org.welnovel.messenger

import srv.operating.model.UrlParseRequest
import srv.operating.model.UrlParseResult
import srv.operating.service.OperatingStub

internal class MomentUrlParseRequest(
    private val req: UrlParseRequest.Builder
) : (OperatingStub) -> UrlParseResult {
    /**
     * The builder is built on every call, so any change made to it before the call is sent.
     */
    override fun invoke(operationStub: OperatingStub): UrlParseResult = operationStub.parseUrl(req.build())
}
