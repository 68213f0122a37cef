/*
 * Logs the error as a warning with a red-point prefix on the tag, then forwards it to
 * onTimeoutError.
 */
package org.welnovel.messenger

internal class RedPointErrorLogger(private val owner: MomentsProtoController) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FileLog.w("UserMomentsRedPoint:" + owner.tag, e)
        owner.onTimeoutError(e)
    }
}
