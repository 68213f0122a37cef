/*
 * Drives the wallet settings screen through two observable values, the selected fiat currency and
 * the selected coin. setCurrencies supplies the currency list and picks a default, and it must run
 * before showCurrencyPicker. With an empty list that picker never shows its dialog. Both pickers
 * inflate the same bottom-sheet wheel layout and preselect the current value. Confirming a
 * currency passes it to WalletSettingActivity.loadCoinDetail. Confirming a coin stores a coin mode
 * and posts walletInfoUpdated.
 */
package org.welnovel.ui.wallet.viewModel

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.ObservableField
import java.util.ArrayList
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.ArrayWheelAdapter
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.BotSquare.BotSquareManager
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.messenger.config.UserSettings
import org.welnovel.ui.wallet.WalletSettingActivity
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.walletactivities.WalletPaySettingFragment

class WalletSettingViewModel(val context: WalletPasswordFragment) {

    private val accountId: Int = context.currentAccount
    /**
     * The mode is read once, when the view model is built. Only mode 1 selects payCoin; every
     * other value, including 2, selects tradeCoin.
     */
    private val walletMode: Int = UserSettings.getInstance(accountId).walletCoinMode
    private var currencies: ArrayList<WalletCurrencyRes.CurrencyListData> = arrayListOf()
    val selectedCurrency: ObservableField<String> = ObservableField("")
    val selectedCoin: ObservableField<String> = when (walletMode) {
        1 -> ObservableField(WalletSettingActivity.settingResources.payCoin)
        else -> ObservableField(WalletSettingActivity.settingResources.tradeCoin)
    }

    /**
     * Matching is by prefix, and the loop does not stop at the first hit, so the last match wins.
     * With ["USD", "USDT"] and default "USD", the wheel ends on index 1.
     */
    private fun selectWheelItem(typeView: WheelView?, typeArray: Array<String>?, defaultName: String) {
        if (TextUtils.isEmpty(defaultName) || typeView == null || typeArray == null) return
        typeArray.forEachIndexed { index, typeItem ->
            if (typeItem.startsWith(defaultName))
                typeView.setCurrentItem(index)
        }
    }

    /**
     * The cast means this works only when the fragment passed in is a WalletSettingActivity. The
     * wheel index must also fall within currencies.
     */
    private fun confirmCurrency(typeView: WheelView, viewModel: WalletSettingViewModel, dialog: AlertDialog3, view: View) {
        val itemIndex = typeView.currentItem
        (viewModel.context as WalletSettingActivity).loadCoinDetail(viewModel.context, viewModel.currencies[itemIndex].currency)
        dialog.dismiss()
    }

    private fun confirmCoin(typeView: WheelView, viewModel: WalletSettingViewModel, supportedCoins: Array<String>, dialog: AlertDialog3, view: View) {
        val itemIndex = typeView.currentItem
        viewModel.selectedCoin.set(supportedCoins[itemIndex])
        // The mode is the wheel index plus one. payCoin at index 0 stores 1 and tradeCoin at index
        // 1 stores 2, which matches how selectedCoin is initialised.
        UserSettings.getInstance(viewModel.accountId).walletCoinMode = itemIndex + 1
        // Posting currentWalletInfo lets observers of walletInfoUpdated refresh for the new coin
        // mode.
        NotificationCenter.getInstance(viewModel.accountId).postNotificationName(NotificationCenter.walletInfoUpdated, currentWalletInfo)
        dialog.dismiss()
    }

    fun showCurrencyPicker() {
        val builder = AlertDialog3.BottomSheetBuilder(context.parentActivity, false, Theme.getColor("dialogBackgroundForWallet"))
        val pickerView = LayoutInflater.from(context.parentActivity).inflate(R.layout.wallet_charge_picker, null)
        pickerView.setBackgroundColor(Theme.getColor("dialogBackgroundForWallet"))
        val dialog = builder.setCustomView(pickerView).create()

        val typeView = pickerView.findViewById<View>(R.id.rpmPayTypeView) as WheelView
        val done = pickerView.findViewById<View>(R.id.sheet_done) as TextView
        done.text = LocaleController.getString("Done", R.string.Done)

        val supportedCurrencies = currencies.map { it.currency }.toTypedArray()

        // With no currencies loaded, the adapter is never set and the dialog is never shown.
        if (supportedCurrencies.isNotEmpty()) {
            val adapter = ArrayWheelAdapter(
                    context.parentActivity,
                    supportedCurrencies,
                    R.layout.item_text_layout_01,
                    R.id.id_tv
            )

            adapter.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
            typeView.setViewAdapter(adapter)

            // A null selection becomes "", which makes selectWheelItem return without moving the
            // wheel.
            val selectedCurrency1 = selectedCurrency.get() ?: ""

            selectWheelItem(typeView, supportedCurrencies, selectedCurrency1)

            typeView.setVisibleItems(5)

            dialog.show()
        }
        done.setOnClickListener { confirmCurrency(typeView, this, dialog, it) }
    }

    fun showCoinPicker() {
        val builder = AlertDialog3.BottomSheetBuilder(context.parentActivity, false, Theme.getColor("dialogBackgroundForWallet"))
        val pickerView = LayoutInflater.from(context.parentActivity).inflate(R.layout.wallet_charge_picker, null)
        val dialog = builder.setCustomView(pickerView).create()

        val typeView = pickerView.findViewById<View>(R.id.rpmPayTypeView) as WheelView
        val done = pickerView.findViewById<View>(R.id.sheet_done) as TextView
        done.text = LocaleController.getString("Done", R.string.Done)

        // The order of this array fixes the index-to-mode mapping used in confirmCoin.
        val supportedCoins = arrayOf(WalletSettingActivity.settingResources.payCoin,
                WalletSettingActivity.settingResources.tradeCoin)

        val adapter = ArrayWheelAdapter(
                context.parentActivity,
                supportedCoins,
                R.layout.item_text_layout_01,
                R.id.id_tv
        )

        adapter.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
        typeView.setViewAdapter(adapter)

        val selectedCoin1 = selectedCoin.get() ?: ""

        selectWheelItem(typeView, supportedCoins, selectedCoin1)

        typeView.setVisibleItems(5)

        dialog.show()
        done.setOnClickListener { confirmCoin(typeView, this, supportedCoins, dialog, it) }
    }

    fun openSettingsPage() {
        context.presentFragment(WalletPaySettingFragment())
    }

    /**
     * The progress dialog is dismissed only inside the callback, so it stays up until
     * loadGroupUser answers. accountId was copied from context.currentAccount when this view model
     * was built.
     */
    fun openServiceChat() {
        context.showLoading()
        BotSquareManager.getBotInfo(context.currentAccount, accountId).loadGroupUser(
                currentWalletInfo.online_service_info.group_id
        ) {
            val args = Bundle()
            args.putInt("user_id", it.user.id)
            args.putBoolean("fromWallet", true)
            // The same user id is sent as both user_id and share_contact_dialog_id, widened to
            // Long for the latter.
            args.putLong("share_contact_dialog_id", it.user.id.toLong())
            context.dismissProgressDialog()
            context.presentFragment(ChatActivity(args))
        }
    }

    fun setCurrencies(currencies: ArrayList<WalletCurrencyRes.CurrencyListData>) {
        this.currencies = currencies
        // The default is the first entry whose state is 1. With states [0, 1, 1], the second entry
        // is chosen; with no such entry, the selection is cleared to "".
        val currency = currencies.firstOrNull { it.state == 1 }?.currency ?: ""
        this.selectedCurrency.set(currency)
    }

    fun setCurrency(currency: String) {
        // Only the displayed selection changes here; the currency list used by the picker stays as
        // it was.
        this.selectedCurrency.set(currency)
    }

}
