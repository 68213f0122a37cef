/*
 * Builds a vertical form with an amount field, a remark field and an OK button. On OK it checks
 * the amount, writes both values into the constructor's bundle and closes the page. The page
 * returns no result object: whoever else holds that same Bundle instance reads the values after
 * the page finishes. An invalid amount shows a toast and leaves the page open with nothing
 * written.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.wallet.WalletInputHelper
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

/**
 * The amount (and remark) a receive-money QR code asks for. They are written into the bundle the
 * QR page handed over (ReceiveMoneyQrFragment.KEY_AMOUNT, KEY_REMARK), which that page reads when
 * it shows again.
 */
class AmountSettingFragment(private val bundle: Bundle) : BaseFragment(bundle) {

    /**
     * Both fields are set in createView and read in onConfirm, so onConfirm only works once the
     * view exists. The button that calls it is built in that same method, which guarantees this.
     */
    private lateinit var amountView: EditText
    private lateinit var remarkView: EditText

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("AmountSetting", R.string.AmountSetting))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Item id -1 only closes the page. Nothing is written to the bundle, so a value
                // stored there earlier is kept unchanged.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("background_global"))
        amountView = EditText(context)
        amountView.id = R.id.etAmount
        amountView.hint = LocaleController.getString("PleaseEnterAmount", R.string.PleaseEnterAmount)
        WalletInputHelper.setAmountFilter(amountView)
        layout.addView(amountView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 16f, 16f, 0f))
        remarkView = EditText(context)
        remarkView.id = R.id.etReason
        remarkView.inputType = InputType.TYPE_CLASS_TEXT
        remarkView.hint = LocaleController.getString("PleaseEnterNote", R.string.PleaseEnterNote)
        layout.addView(remarkView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 8f, 16f, 0f))
        val confirmView = TextView(context)
        confirmView.id = R.id.tvConfirm
        confirmView.text = LocaleController.getString("OK", R.string.OK)
        confirmView.gravity = Gravity.CENTER
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        confirmView.setTextColor(Theme.getColor("key_rechargeButtonText"))
        confirmView.background = AndroidUtilities.createRoundRectDrawable(4f, Theme.getColor("key_rechargeButtonBg"))
        confirmView.setOnClickListener { onConfirm() }
        layout.addView(confirmView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 16f, 24f, 16f, 0f))
        fragmentView = layout
        return layout
    }

    /** A positive amount is kept with the remark; the QR page then shows the code for it. */
    private fun onConfirm() {
        // Text that does not parse as a float, such as "" or "1.2.3", falls back to 0f and is
        // refused like a zero. A negative value such as "-3" is refused too. "12.5" passes as
        // 12.5f.
        val amount = amountView.text.toString().toFloatOrNull() ?: 0f
        if (amount <= 0f) {
            AndroidUtilities.showToast(LocaleController.getString("IllegalAmount", R.string.IllegalAmount))
            return
        }
        // The amount is stored as a float, so a value like 0.1 is kept as the nearest float, not
        // as an exact decimal.
        bundle.putFloat(ReceiveMoneyQrFragment.KEY_AMOUNT, amount)
        bundle.putString(ReceiveMoneyQrFragment.KEY_REMARK, remarkView.text.toString())
        // The page is closed only on this path, after both values are written.
        finishFragment()
    }
}
