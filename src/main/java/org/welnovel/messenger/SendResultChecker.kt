/*
 * Unwraps a send response into its moment and throws an exception with the code and message for
 * any code other than 200, such as 500, which fails the stream.
 */
package org.welnovel.messenger

import srv.operating.SendResponse
import srv.schema.MomentResponse

internal object SendResultChecker : (SendResponse) -> MomentResponse {
    override fun invoke(it: SendResponse): MomentResponse {
        if (it.code != 200) {
            throw Exception("sendFailed, code:" + it.code + " msg:" + it.msg)
        }
        return it.moment
    }
}
