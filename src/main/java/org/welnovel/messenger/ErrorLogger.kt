/*
 * Logs any throwable with its exception details under the owner's tag.
 */
package org.welnovel.messenger

internal class ErrorLogger(private val owner: MomentsProtoController) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FileLog.logException(owner.tag, e)
    }
}
