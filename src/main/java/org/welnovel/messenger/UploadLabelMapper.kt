/*
 * Sends the captured upload request through a blocking stub and returns the label from its result.
 */
package org.welnovel.messenger

import srv.upload.UploadRequest
import srv.upload.UploadBlockingStub

internal class UploadLabelMapper(
    private val req: UploadRequest,
) : Function1<UploadBlockingStub, String> {
    override fun invoke(`it`: UploadBlockingStub): String = it.upload(req).result().label
}
