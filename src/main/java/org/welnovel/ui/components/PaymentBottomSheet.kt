/*
 * Shows a PayMethodView in a full-width dialog with no top or bottom padding and no show
 * animation. The sheet acts as a facade that passes every call to that view: password input,
 * fingerprint cancellation, lock mode, the callback, errors, and one bind method per payment kind.
 * contentView is assigned only in init, so after construction its null-safe calls only guard the
 * nested passwordView.
 */
package org.welnovel.ui.components

import android.content.Context
import androidx.annotation.RequiresApi
import org.welnovel.messenger.pwdRp.PwdRpOrder
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.myviews.PasswordInputView
import org.welnovel.ui.redpacket.jsondata.RedPacketData
import org.welnovel.ui.transfer.PayMethodView
import org.welnovel.ui.wallet.model.CurrencyIconRes
import org.welnovel.ui.wallet.model.OrderDetailRes
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.Symbols
import org.welnovel.ui.wallet.model.TransferConfigRes

class PaymentBottomSheet(context: Context, private val parentFragment: BaseFragment) : AlertDialog3(context, true) {
    private var contentView: PayMethodView? = null

    init {
        setApplyTopPadding(false)
        setApplyBottomPadding(false)

        // The view has to exist before setCustomView, and every later method forwards to this same
        // instance.
        contentView = PayMethodView(context, parentFragment)
        setCustomView(contentView)

        setUseFullWidth(true)
        setShowWithoutAnimation(true)
    }

    fun refreshContent() {
        contentView?.passwordView?.refresh()
    }

    @RequiresApi(23)
    fun resetView() {
        // Callers must check for API 23 themselves; onPause shows the guarded form.
        contentView?.cancelFingerprint()
    }

    fun getInputText(): String? {
        return contentView?.passwordView?.getPassword()
    }

    fun getInputView(): PasswordInputView? {
        return contentView?.passwordView
    }

    /** The screen under the sheet pauses: fingerprint listening stops with it. */
    fun onPause() {
        // Fingerprint cancellation exists only from API 23, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            contentView?.cancelFingerprint()
        }
    }

    fun setSecureMode(secure: Boolean) {
        contentView?.setLocked(secure)
    }

    fun setDelegate(delegate: PayMethodView.PayCallback) {
        // Callbacks from the pay view go to whatever listener was set last.
        contentView?.listener = delegate
    }

    fun showError(err: String) {
        // An empty string is passed as the title argument, so only the error text carries content.
        contentView?.showMessage(context, "", err)
    }

    fun showTransferResult(data: OrderDetailRes.OrderData?, currencyIcon: CurrencyIconRes?, payConfig: PayConfigRes?) {
        contentView?.bindPayAmount(data, currencyIcon, payConfig)
    }

    fun showPasswordResult(order: PwdRpOrder?, payConfig: PayConfigRes?) {
        contentView?.bindPwdRedpacket(order, payConfig)
    }

    fun showRedPacketResult(redPacketData: RedPacketData?, payConfig: PayConfigRes?) {
        contentView?.bindRedpacket(redPacketData, payConfig)
    }

    fun showWithdrawResult(user: TLRPC.User?, from_amount: String, symbols: Symbols?, payConfig: PayConfigRes?) {
        contentView?.bindGuaranteeTransaction(user, from_amount, symbols, payConfig)
    }

    fun showTransactionResult(user: TLRPC.User?, amount: String, result: TransferConfigRes.CoinData?, payConfig: PayConfigRes?) {
        contentView?.bindTransfer(user, amount, result, payConfig)
    }

    /**
     * This override only calls super and adds no behaviour.
     */
    override fun show() {
        super.show()
    }
}
