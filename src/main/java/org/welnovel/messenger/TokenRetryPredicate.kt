/*
 * Retry rule: an error whose message contains "Token" clears the controller's token and allows
 * retries while retryCount is below 2.
 */
package org.welnovel.messenger

class TokenRetryPredicate(
    private val controller: MomentsProtoController
) : (Int, Throwable) -> Boolean {
    override fun invoke(retryCount: Int, throwable: Throwable): Boolean {
        val shouldRetry = throwable.message?.contains("Token") == true
        if (shouldRetry) {
            controller.token = ""
        }
        // For example, a Token error at retryCount 0 or 1 retries, while at 2 it stops even though
        // the token is still cleared.
        return shouldRetry && retryCount < 2
    }
}
