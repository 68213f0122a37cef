/*
 * Passes a URL parse result to onSuccess first, then logs its label, page metadata and image key
 * and name under the controller's account id. Because onSuccess runs first, an exception thrown
 * from it skips the log.
 */
package org.welnovel.messenger

import srv.operating.UrlParseResult

internal class MomentUrlParseSuccessCallback(
    private val onSuccess: (UrlParseResult) -> Unit,
    private val momentsController: MomentsProtoController
) : (UrlParseResult) -> Unit {
    override fun invoke(result: UrlParseResult) {
        onSuccess(result)
        FileLog.info(
            momentsController.accountId,
            "Moment parse url result \n" +
                "label:\n${result.label}\n" +
                " page:\n${result.meta}\n" +
                "photoKey:\n${result.image.fileKey}\n" +
                "photoName:\n${result.image.fileName}"
        )
    }
}
