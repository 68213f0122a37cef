/*
 * Fills four fixed button slots from a server-side control config and turns a tap on each slot
 * into a wallet action. bindControls hides every slot, then hands each config entry to one
 * ControlWrapper through bindControlInfo. That call stores an image URL, a target URL and a click
 * Consumer in observable fields. The Consumer dispatches on the entry's type when the button is
 * tapped.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import androidx.core.util.Consumer
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.openWalletUrl
import org.welnovel.ui.wallet.utils.WalletDappHelper

class WalletControlsHolder(val context: MainActivity_V2) {

    /**
     * The four wrappers are created once and never replaced, so rebinding only changes the values
     * inside their observable fields.
     */
    val firstControl = ControlWrapper(context)
    val secondControl = ControlWrapper(context)
    val thirdControl = ControlWrapper(context)
    val fourthControl = ControlWrapper(context)

    /**
     * 绑定按钮配置数据
     */
    fun bindControls(control: WalletInfo.ControlConfig) {
        // Slots fill in the order first, third, fourth, second. With three entries the third one
        // lands in fourthControl, but with four entries it lands in secondControl. Every slot is
        // hidden first, so any other size, including 0, leaves every slot hidden.
        firstControl.visible.set(false)
        secondControl.visible.set(false)
        thirdControl.visible.set(false)
        fourthControl.visible.set(false)
        when (control.info.size) {
            1 -> {
                firstControl.visible.set(true)
                firstControl.bindControlInfo(control.info[0])
            }
            2 -> {
                firstControl.visible.set(true)
                firstControl.bindControlInfo(control.info[0])
                thirdControl.visible.set(true)
                thirdControl.bindControlInfo(control.info[1])
            }
            3 -> {
                firstControl.visible.set(true)
                firstControl.bindControlInfo(control.info[0])
                thirdControl.visible.set(true)
                thirdControl.bindControlInfo(control.info[1])
                fourthControl.visible.set(true)
                fourthControl.bindControlInfo(control.info[2])
            }
            4 -> {
                firstControl.visible.set(true)
                firstControl.bindControlInfo(control.info[0])
                thirdControl.visible.set(true)
                thirdControl.bindControlInfo(control.info[1])
                secondControl.visible.set(true)
                secondControl.bindControlInfo(control.info[2])
                fourthControl.visible.set(true)
                fourthControl.bindControlInfo(control.info[3])
            }
        }
    }

    /**
     * 单个按钮数据包装类
     */
    data class ControlWrapper(
        private val context: MainActivity_V2,
        /**
         * 是否显示
         */
        var visible: ObservableBoolean = ObservableBoolean(false),
        var img: ObservableField<String> = ObservableField(""),
        var url: ObservableField<String> = ObservableField(""),
        var click: ObservableField<Consumer<View>> = ObservableField(Consumer<View> { })
    ) {

        /**
         * 绑定按钮配置数据
         */
        fun bindControlInfo(controlInfo: WalletInfo.ControlConfig.ControlInfo) {
            // The lambda captures this controlInfo, so each rebind replaces the click action along
            // with the image and URL.
            click.set(Consumer<View> { handleControlClick(controlInfo, it) })

            // The theme is read only at bind time, so a later day/night switch keeps the old image
            // until bindControlInfo runs again.
            val isNightTheme = if (Theme.isCurrentThemeNight()) "night" else "day"

            // Every "{mode}" in pic_url is replaced. For example, "icon_{mode}.png" becomes
            // "icon_night.png" under a night theme.
            img.set(controlInfo.pic_url.replace(oldValue = "{mode}", newValue = isNightTheme))
            url.set(controlInfo.web_url)
        }

        /**
         * 配置按钮点击方法处理
         */
        private fun handleControlClick(controlInfo: WalletInfo.ControlConfig.ControlInfo, view: View) {
            // Types not listed here do nothing, just like "xchg_transfer" and "donothing".
            when (controlInfo.type) {
                // 通用的web打开
                "common" -> openWalletUrl(url.get() ?: "https://messenger.example", context)
                // 购买币
                "buycoins" -> context.presentFragment(BuyCoinFragment2())
                // 跨链转账（暂无操作）
                "xchg_transfer" -> {
                }
                // 小白otc逻辑
                "xiaobai_otc" -> {
                    // This is checked on every click, so the control needs no rebinding once OTC
                    // is enabled. Until then the set-wallet-password dialog is shown instead.
                    if (UserConfig.getInstance(UserConfig.selectedAccount).isWalletActivated()) {
                        WalletDappHelper.requestDappList(context)
                    } else {
                        AndroidUtilities.showSetWalletPasswordDialog(context, null)
                    }
                }
                // do nothing
                "donothing" -> {
                }
            }
        }

    }
}
