/*
 * Unwraps a request result into its WalletInfo payload, which may be null.
 */
package org.welnovel.ui.wallet.model

internal object DataExtractor : ((RequestResult<WalletInfo>) -> WalletInfo?) {
	override fun invoke(it: RequestResult<WalletInfo>) = it.data
}
