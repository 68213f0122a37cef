package org.welnovel.ui.wallet.model

import org.welnovel.messenger.UserConfig

/**
 * Caches precision and currency configs by key into the shared maps and whether the wallet has
 * its pay password, then returns main unchanged.
 */
internal object MainInfoProcessor : ((WalletInfo) -> WalletInfo) {
	override fun invoke(main: WalletInfo): WalletInfo {
		main.precision.forEach { precision ->
			PRECISION_CONFIG[precision.coin_type] = precision
		}
		main.currency_conf.forEach { currencyConfig ->
			COIN_CURRENCY_CONFIG[currencyConfig.currency] = currencyConfig
		}
		UserConfig.getInstance(UserConfig.selectedAccount).setWalletActivated(main.password_state == 1)
		return main
	}
}
