package org.welnovel.ui.wallet.viewModel

import org.welnovel.ui.wallet.model.WalletInfo

object WalletInfoUtils {

    /**
     * Static for Java callers; index must have a non-null entry.
     */
    @JvmStatic
    fun getInfoItem(config: WalletInfo.ControlConfig, index: Int, message: String): Any {
        // A missing entry fails with the given expression text
        return config.info[index] ?: throw NullPointerException("$message must not be null")
    }
}
