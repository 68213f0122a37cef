/*
 * Builds the stored URL parse request when invoked and runs parseUrl on the given OperatingStub,
 * returning its result.
 */
package org.welnovel.messenger

import srv.operating.UrlParseRequest
import srv.operating.UrlParseResult
import srv.operating.OperatingStub

internal class MomentUrlParseRequest(
    private val req: UrlParseRequest.Builder
) : (OperatingStub) -> UrlParseResult {
    override fun invoke(operationStub: OperatingStub): UrlParseResult = operationStub.parseUrl(req.build())
}
