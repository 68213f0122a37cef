package org.welnovel.ui.wallet.viewModel

import org.welnovel.ui.wallet.model.WalletInfo

object WalletInfoUtils {

    /**
     * Static for Java callers; index i must have a non-null entry.
     */
    @JvmStatic
    fun getInfoItem(config: WalletInfo.ControlConfig, i: Int, message: String): Any {
        // A missing entry fails with the given expression text
        return config.info[i] ?: throw NullPointerException("$message must not be null")
    }
}
