/*
 * Wraps an ExchgPubKeyData payload in a type that extends ErrorInfo.
 */
package org.welnovel.messenger

data class ExchgPubKey(val data: ExchgPubKeyData) : ErrorInfo()
