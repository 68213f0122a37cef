package org.welnovel.ui.wallet.model

/**
 * The wallet's settings (header 30).
 */
data class WalletSettingRes(var currency: String = "", var color_mode: Int = 0) : BaseResponse()
