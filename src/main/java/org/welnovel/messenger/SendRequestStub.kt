/*
 * Sends the held AlbumRequest through an OperatingStub's getAlbum and returns the AlbumResponse,
 * reusing the same request on each call.
 */
package org.welnovel.messenger

import srv.operating.AlbumRequest
import srv.operating.AlbumResponse
import srv.operating.OperatingStub

internal class SendRequestStub(
    private val req: AlbumRequest
) : (OperatingStub) -> AlbumResponse {

    override fun invoke(it: OperatingStub): AlbumResponse = it.getAlbum(req)
}
