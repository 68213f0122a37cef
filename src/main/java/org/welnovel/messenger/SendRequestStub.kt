package org.welnovel.messenger

import srv.operating.OperatingMessages
import srv.operating.OperatingGrpc.OperatingStub

/**
 * Sends the album request fixed at construction each time it is invoked.
 */
internal class SendRequestStub(
    private val req: OperatingMessages.AlbumRequest
) : (OperatingStub) -> OperatingMessages.AlbumResponse {

    override fun invoke(it: OperatingStub): OperatingMessages.AlbumResponse = it.getAlbum(req)
}
