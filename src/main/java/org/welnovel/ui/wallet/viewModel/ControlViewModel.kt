/*
 * Places up to four configured controls into four fixed slots. bindControls resets visibility,
 * then picks which slots to fill based on how many controls there are. Each ControlWrapper holds
 * an observable visibility, image URL, target URL and click action, and bindInfo replaces all of
 * them. The click action runs a different path depending on the control's type.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import androidx.core.util.Consumer
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.checkWalletAndOpen
import org.welnovel.ui.wallet.model.openWalletUrl

class ControlViewModel(val context: BaseFragment) {
    val firstSlot = ControlWrapper(context)
    val secondSlot = ControlWrapper(context)
    val thirdSlot = ControlWrapper(context)
    val fourthSlot = ControlWrapper(context)

    fun bindControls(control: WalletInfo.ControlConfig) {
        firstSlot.visible.set(false)
        secondSlot.visible.set(false)
        thirdSlot.visible.set(false)
        fourthSlot.visible.set(false)
        //根据WalletInfo动态数据，选择对应模式展示
        when (control.info.size) {
            // Every slot is hidden first and only the used ones are shown again, so a count of 0
            // or above 4 leaves all slots hidden.
            1 -> {
                firstSlot.visible.set(true)
                firstSlot.bindInfo(control.info[0])
            }
            // The fill order is first, third, fourth, then second: two controls use the first and
            // third slots, three add the fourth, and only four use the second.
            2 -> {
                firstSlot.visible.set(true)
                firstSlot.bindInfo(control.info[0])
                thirdSlot.visible.set(true)
                thirdSlot.bindInfo(control.info[1])
            }
            3 -> {
                firstSlot.visible.set(true)
                firstSlot.bindInfo(control.info[0])
                thirdSlot.visible.set(true)
                thirdSlot.bindInfo(control.info[1])
                fourthSlot.visible.set(true)
                fourthSlot.bindInfo(control.info[2])
            }
            4 -> {
                firstSlot.visible.set(true)
                firstSlot.bindInfo(control.info[0])
                thirdSlot.visible.set(true)
                thirdSlot.bindInfo(control.info[1])
                secondSlot.visible.set(true)
                secondSlot.bindInfo(control.info[2])
                fourthSlot.visible.set(true)
                fourthSlot.bindInfo(control.info[3])
            }
        }
    }

    /**
     * As a data class, its equality and hash come from every constructor property, including the
     * fragment.
     */
    data class ControlWrapper(
        private val context: BaseFragment,
        var visible: ObservableBoolean = ObservableBoolean(false),
        var img: ObservableField<String?> = ObservableField(""),
        var url: ObservableField<String?> = ObservableField(""),
        var click: ObservableField<Consumer<View>?> = ObservableField(
            Consumer<View> { }
        )
    ) {
        fun bindInfo(controlInfo: WalletInfo.ControlConfig.ControlInfo) {
            // The url is read when the click happens, not when it is bound, so it sees the value
            // set at the end of bindInfo; a null url falls back to the fixed portal address.
            // "donothing", "xchg_transfer" and unknown types do nothing.
            click.set(Consumer<View> {
                when (controlInfo.type) {
                    "buycoins" -> {
                        context.presentFragment(BuyCoinFragment())
                    }
                    "common" -> {
                        openWalletUrl(url.get()?:"https://portal.example", context)
                    }
                    "donothing" -> {

                    }
                    "xchg_transfer" -> {

                    }
                    "xiaobai_otc" -> {
                        checkWalletAndOpen(context)
                    }
                    else -> {

                    }
                }
            })
            // "{mode}" is filled in from the theme at bind time, so a later theme change shows up
            // only after the slot is bound again.
            img.set(controlInfo.pic_url.replace("{mode}", if (Theme.isDarkTheme()) "night" else "day"))
            url.set(controlInfo.web_url)
        }
    }
}
