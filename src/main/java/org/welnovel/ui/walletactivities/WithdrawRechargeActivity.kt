/*
 * Runs a wallet screen where the user types an amount and, in withdrawal mode, picks a bound
 * Alipay or bank account, confirms with a six-digit pay password and sends an encrypted withdrawal
 * request. readArguments sets the mode, bound-account details and cached recharge limits, and
 * registers the notification observers. createView builds the views, picks the starting method and
 * queries the withdrawal flags. Those flags arrive in didReceivedNotification and fill the limits,
 * fee, balance, daily counts and account list that the text watcher checks before it enables the
 * button. Button, password dialog and requestWithdraw run in that order. onFragmentDestroy cancels
 * pending requests and removes the observers.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.math.BigDecimal
import java.security.KeyPair
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.ArrayWheelAdapter
import org.appspot.apprtc.DebugLog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.PaymentMethod
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.WithdrawLimitData
import org.welnovel.messenger.WithdrawRequest
import org.welnovel.messenger.WithdrawResult
import org.welnovel.messenger.wallet.WalletInputHelper
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.EditTextBoldCursor
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.myviews.pwlib.PayPasswordDialog
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

/**
 * Fragment that also receives NotificationCenter events. All wallet results reach it through
 * didReceivedNotification rather than direct callbacks.
 */
class WithdrawRechargeActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    private lateinit var amount: EditTextBoldCursor
    private lateinit var rechargeButton: Button
    private lateinit var moneyMethodLayout: LinearLayout
    private lateinit var rechargeMethodName: TextView
    private lateinit var limitDesView: TextView
    private lateinit var typeViewText: TextView
    /**
     * Read from the "type" argument, which defaults to 0. Only the value 1 turns on the withdrawal
     * branches in this class. It stays -1 until readArguments runs.
     */
    private var type = -1
    /**
     * In withdrawal mode, 0 selects Alipay and 1 selects the bank card. hasBoundAccount matches
     * these to PaymentMethod types 1 and 2. In mode 0, createView may set it from 0 to 3. -1 means
     * no method.
     */
    private var methodIndex = -1
    /**
     * Set from the loaded limits. The value 1 skips the per-withdrawal maximum check in the text
     * watcher.
     */
    private var userType: Int = 0
    /**
     * Stays null until withdrawFlagsLoaded. While it is null, hasBoundAccount returns false.
     */
    private var withdrawList: ArrayList<PaymentMethod>? = null
    private var context: Context? = null

    /**
     * Two-decimal strings from WalletUtils.formatCents, parsed back into BigDecimal by the text
     * watcher. Both stay empty until withdrawFlagsLoaded fills them.
     */
    private var withdrawMin = ""
    private var withdrawMax = ""
    private var rechargeMin = ""
    private var rechargeMax = ""
    /**
     * Balance from the limits, handled as cents. The text watcher formats it with formatCents, and
     * withdrawSuccess subtracts amount × 100 from it.
     */
    private var accountMoney: Long = 0
    private var payType = 1
    /**
     * One dialog is reused across showAlert calls. Its errorCode is fixed when it is first built,
     * and dismissAlert clears it so the next call builds a new one.
     */
    private var alertDialog: AlertDialog2? = null
    private var bankBind: Boolean = false
    /**
     * readArguments cuts this to its last four characters before it is shown as
     * "bankName(bankNum)".
     */
    private var bankNum: String = ""
    private var bankName: String = ""
    /**
     * Ids of payment requests sent by requestWithdraw, all cancelled in onFragmentDestroy.
     */
    private var requestIds = ArrayList<Int>()

    /**
     * Caps input at two decimal places: an edit whose result would have more than two characters
     * after the point is refused. For example, with "12.34" typing 5 after the point is refused and
     * before it accepted. Deleting still works, because its source is already empty.
     */
    private class AmountInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            if (dest != null) {
                // Builds the text the edit would produce by replacing dstart..dend with
                // source[start, end). The digit count after the point is checked on that result,
                // not on the current text.
                val text = dest.replaceRange(dstart, dend, source?.subSequence(start, end) ?: "").toString()
                if (text.contains(".") && text.substring(text.indexOf('.') + 1).length > 2) {
                    return ""
                }
            }
            // Returning the source unchanged accepts the edit as typed.
            return source ?: ""
        }

    }
    /**
     * Inflates the layout and wires the button, method picker and amount watcher. It reads type,
     * so readArguments must run first. It also writes to views that updateMethodName and the
     * notification handler use later, so createView calls it before either of them.
     */
    private fun initViews(context : Context?) {
        fragmentView = View.inflate(context, R.layout.activity_recharge_amount_new, null)
        amount = fragmentView.findViewById(R.id.amountView)
        moneyMethodLayout = fragmentView.findViewById(R.id.moneyMethodLayout)
        rechargeButton = fragmentView.findViewById(R.id.rechargeView)
        rechargeMethodName = fragmentView.findViewById(R.id.methodNameView)
        limitDesView = fragmentView.findViewById(R.id.limitDesView)
        typeViewText = fragmentView.findViewById(R.id.typeViewText)
        typeViewText.text = LocaleController.getString("RechargeMethod", R.string.RechargeMethod)
        amount.background = null
        // The button starts disabled. Only the text watcher enables it, after every limit check
        // passes.
        rechargeButton.isEnabled = false
        rechargeButton.background = AndroidUtilities.createRoundRectDrawable(4f, Theme.getColor("key_rechargeButtonBg"))
        WalletInputHelper.setAmountFilter(amount)
        moneyMethodLayout.visibility = View.VISIBLE
        val des = LocaleController.getString("TopupRange", R.string.TopupRange)
        // The recharge range is shown first. In withdrawal mode, withdrawFlagsLoaded replaces this
        // hint with the withdrawal range.
        amount.hint = String.format(des, rechargeMin + "-" + rechargeMax)

        if(type == 1){
            rechargeButton.text = LocaleController.getString("WithDraw", R.string.WithDraw)
            val des = LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange)
            // Shows the withdrawals left today, such as 5 − 2 = "3". Both counts are still 0 here,
            // so "0" is shown until withdrawFlagsLoaded rewrites this text.
            limitDesView.text = String.format(des, (withdrawDailyCountMax - withdrawDailyCount).toString())
        }
        AndroidUtilities.showKeyboard(amount)
        rechargeButton.setOnClickListener {


            val value = amount.text.toString()
            val parsed = value.toBigDecimalOrNull()
            // Rejects text that does not parse, and any amount of zero or less, before any account
            // or password step.
            if (parsed == null || parsed <= BigDecimal.valueOf(0)) {
                Toast.makeText(parentActivity, LocaleController.getString("IllegalAmount", R.string.IllegalAmount), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (type == 1) {
                // hasBoundAccount also stores the matching account id in bankCardId, which
                // requestWithdraw sends. This check must therefore come before the password
                // dialog.
                if (!hasBoundAccount()) {
                    val message = if (methodIndex == 0) LocaleController.getString("UnBindAliPay", R.string.UnBindAliPay) else LocaleController.getString("UnBindBank", R.string.UnBindBank)
                    // Mode 1 with positive set gives the dialog an OK button that opens the bind
                    // screen for the missing account type.
                    showAlert(message, 1, 0, true, true)
                    return@setOnClickListener
                }
                showPasswordDialog()
            }
        }
        moneyMethodLayout.setOnClickListener {
            showMethodPicker()
        }

        // Assigning the array replaces every filter set earlier on this field, so after this line
        // only AmountInputFilter is active.
        val inputFilter = AmountInputFilter()
        amount.filters = arrayOf(inputFilter)
        amount.requestFocus()

        amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Checks run in a fixed order, and the first failure wins: daily count reached, empty
            // field, balance too low, below the minimum, then above the maximum unless userType is
            // 1. Only when all of them pass is the button enabled and the fee text shown. Recharge
            // mode is not handled here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // A text that is no number yet, such as ".", counts as 0.
                val rechargeValue = amount.text.toString().toBigDecimalOrNull() ?: BigDecimal.valueOf(0)

                if (type == 1) {
                    // Once today's count equals the maximum, the button stays disabled whatever
                    // amount is typed.
                    if (withdrawDailyCount == withdrawDailyCountMax) {
                        setRechargeEnabled(false)
                        limitDesView.setTextColor(Color.RED)
                    } else {
                        if (amount.text.toString().isEmpty()) {
                            setRechargeEnabled(false)
                            val des = LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange)
                            limitDesView.text = String.format(des, (withdrawDailyCountMax - withdrawDailyCount).toString())
                            limitDesView.setTextColor(Color.GRAY)
                        } else {
                            // Both sides go through the same formatCents call, so they compare at
                            // the same scale. Typing 12.5 gives 1250 cents → "12.50". A balance of
                            // 1000 cents gives "10.00", so BalanceLow is shown.
                            val centValue = rechargeValue.multiply(BigDecimal.valueOf(100))
                            val rechargeValueStr = WalletUtils.formatCents(centValue)
                            val maxStr = WalletUtils.formatCents(BigDecimal.valueOf(accountMoney))
                            if (BigDecimal(rechargeValueStr) > BigDecimal(maxStr)) {
                                setRechargeEnabled(false)
                                limitDesView.text = LocaleController.getString("BalanceLow", R.string.BalanceLow)
                                limitDesView.setTextColor(Color.RED)
                            } else
                                if (rechargeValue < BigDecimal(withdrawMin)) {
                                    setRechargeEnabled(false)
                                    val des = LocaleController.getString("WithdrawLimtHint", R.string.WithdrawLimtHint)
                                    limitDesView.text = String.format(des, withdrawMin)
                                    limitDesView.setTextColor(Color.RED)
                                } else {
                                    // Users with userType 1 have no upper limit per withdrawal.
                                    if (rechargeValue > BigDecimal(withdrawMax) && userType != 1) {
                                        setRechargeEnabled(false)
                                        val des = LocaleController.getString("WithdrawMaxHint", R.string.WithdrawMaxHint)
                                        limitDesView.text = String.format(des, withdrawMax)
                                        limitDesView.setTextColor(Color.RED)
                                    } else {
                                        setRechargeEnabled(true)
                                        limitDesView.setTextColor(Color.GRAY)
                                        // Builds a message with the fee amount, the rate as a
                                        // percent and the amount that arrives. With 100 and a fee
                                        // of 0.01, the fee is 1.00 and 99.00 arrives. Inside this
                                        // block the local amount hides the field and holds the fee
                                        // text.
                                        if (withdrawFee != 0f) {
                                            val feeStr = formatAmount((withdrawFee * 100).toString())
                                            val amount = formatAmount((rechargeValue * BigDecimal(withdrawFee.toString())).toString())
                                            val fee = (rechargeValue * BigDecimal(withdrawFee.toString())).toString()
                                            val feeValue = formatAmount(fee)
                                            // The arriving amount subtracts the fee after it is
                                            // rounded to two places, so it matches what
                                            // showPasswordDialog displays.
                                            val arriveAmount = rechargeValue - BigDecimal(feeValue)
                                            val des = "提现需收取" + amount + " 元的手续费(费率" + feeStr + "%),实际到帐" + arriveAmount + " 元 "
                                            limitDesView.text = des
                                        } else {
                                            // With no fee, the limit line is cleared instead of
                                            // showing the count or range.
                                            limitDesView.text = ""
                                        }
                                    }
                                }
                        }
                    }
                }


            }

        })
    }
    companion object{
        private const val LOG_TAG  = "WithdrawAmountActivity "
        private const val MODE_NONE = 0
        private const val MODE_ALI  = 1
        private const val MODE_BANK = 2
        private const val MODE_YSF = 3
    }

    private var rechargeFee: Double = 0.0
    /**
     * Fraction of the amount charged as a fee, filled from withdrawFlagsLoaded. The value 0 hides
     * the fee text and leaves the arriving amount equal to the amount.
     */
    private var withdrawFee  = 0.0f
    private var ysfEnabled  = false
    private var aliEnabled  = false
    private var wxEnabled   = false
    /**
     * From the arguments. Together with bankBind, it decides the starting methodIndex and which
     * entries the method picker lists.
     */
    private var aliBind     = false
    private var unionEnabled = false
    private var ysfRechargeMin = ""
    private var ysfRechargeMax = ""

    /**
     * Shows the amount that will arrive, which is the typed amount minus the fee rounded to two
     * places. For example, 100 with a fee of 0.01 shows 99.00. The click handler has already
     * checked that the text parses, so the BigDecimal calls get a number.
     */
    private fun showPasswordDialog(){
          val message = LocaleController.getString("ArriveAmount", R.string.ArriveAmount)

          val amountValue = BigDecimal(amount.text.toString()).multiply(BigDecimal(withdrawFee.toString())).toString()
          val feeValue = formatAmount(amountValue)
          val totalValue = (BigDecimal(amount.text.toString()) - BigDecimal(feeValue)).toString()
          val amountVal = formatAmount(totalValue)

          // Declared before the builder so the listeners can capture it. They dismiss it only
          // after build() assigns it below.
          var transferDialog: PayPasswordDialog? = null
          val builder = PayPasswordDialog.Builder(parentActivity).setPasswordLength(6).setCancelable(false)
                  .setAmount(amountVal)
                  .setMessage(message)
                  .showAmountView()
                  .setOnTextChangeListener { _, _, _ ->
                  }
                  .setOnEditorActionListener { text, actionId ->
                      if (actionId == 6) {
                          // The dialog closes right after the password is handed over. The request
                          // goes on asynchronously, and its outcome returns as a notification.
                          requestWithdraw(text.toString())
                          transferDialog?.dismiss()
                      }
                  }

        // Forgetting the password opens email verification and closes the password dialog.
        builder.setOnForgetPasswordListener {
             presentFragment(WalletEmailVerifyFragment(),true)
             transferDialog?.dismiss()
         }

        transferDialog  = builder.build()
        transferDialog.show()

    }

    /**
     * Rounds to two decimals with half-even rounding: "0.125" becomes "0.12" and "0.135" becomes
     * "0.14". Text that is not a number makes the BigDecimal constructor throw.
     */
    private fun formatAmount(fee:String):String {
        return BigDecimal(fee).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()
    }

    /**
     * Clearing the field makes the next showAlert create a fresh dialog rather than reuse this
     * one.
     */
    private fun dismissAlert(){
        alertDialog?.dismiss()
        alertDialog = null
    }
    /**
     * Sets the message and, by mode, the buttons. Mode 1 applies only in withdrawal mode with
     * positive set: OK opens WalletBindFragment with type -1 for Alipay or -2 for the bank card.
     * Mode 2 offers a retry query, and Cancel closes the screen when finish is set. Mode 3's OK
     * closes the screen when finish is set. Other modes set no buttons in this call. The dialog
     * can never be cancelled by back press or by touching outside.
     */
    private fun showAlert(message: String, mode: Int = -1, errorCode: Int = 1, positive: Boolean = false, finish: Boolean = true) {

        if (alertDialog == null) {
            alertDialog = AlertDialog2(parentActivity, errorCode)
        }
        alertDialog?.setMessage(message)
        alertDialog?.setCancelable(false)
        alertDialog?.setCanceledOnTouchOutside(false)
        if (mode == 1 && type == 1 && positive) {
            alertDialog?.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK), DialogInterface.OnClickListener { dialog, which ->
                if (methodIndex == 0) {
                    val args = Bundle()
                    args.putInt("type", -1)
                    presentFragment(WalletBindFragment(args))
                } else if (methodIndex == 1) {
                    val args = Bundle()
                    args.putInt("type", -2)
                    presentFragment(WalletBindFragment(args))
                }
                alertDialog?.dismiss()
            })
            alertDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), DialogInterface.OnClickListener { dialog, which -> alertDialog?.dismiss() })
        } else if (mode == 2 && positive) {
            alertDialog?.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK), DialogInterface.OnClickListener { dialog, which ->
                if (type == 1) {
                    // Retries the query this screen depends on: flags for withdrawal, limits for
                    // mode 0. The answer comes back through didReceivedNotification.
                    walletRequestManager.sendFlagQuery()
                } else if (type == 0) {
                    walletRequestManager.sendLimitQuery()
                }
                alertDialog?.dismiss()
            })
            alertDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), DialogInterface.OnClickListener { dialog, which ->
                alertDialog?.dismiss()
                if (finish) {
                    finishFragment()
                }
            })
        } else if (mode == 3 && positive) {
            alertDialog?.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK), DialogInterface.OnClickListener { dialog, which ->
                alertDialog?.dismiss()
                if (finish) {
                    finishFragment()
                }
            })
        }
        alertDialog?.show()
    }

    /**
     * A disabled button is drawn at 30% opacity so its state is visible.
     */
    private fun setRechargeEnabled(isEnable: Boolean) {
        rechargeButton.isEnabled = isEnable
        if (isEnable) {
            rechargeButton.alpha = 1.0f
        } else {
            rechargeButton.alpha = 0.3f
        }
    }

    /**
     * Does nothing for an empty value or a null wheel or array. Every entry whose text is
     * contained in value sets the current item in turn. return@forEach only leaves that one lambda
     * call, so the loop goes on and the last match stays selected.
     */
    private fun selectWheelItem(wheelView :WheelView? , values: Array<out String>?, value: String?) {


        if (!TextUtils.isEmpty(value)) {
            if(values == null) return
            if(wheelView == null) return

            values.withIndex().forEach {

                if (value!!.contains(values.get(it.index))) {
                    wheelView.setCurrentItem(it.index)
                    return@forEach
                }
            }
        }
    }

    /**
     * Sets the label for the method at the given index. Outside withdrawal mode the label is
     * cleared. For index 0 the Alipay label is shown whether or not it is bound, and the call to
     * hasBoundAccount only refreshes bankCardId. Any other index leaves methodIndex unchanged and
     * the label empty.
     */
    private fun updateMethodName(selectedItem:Int) {
        var method = ""
        if (type == 1) {
            typeViewText.text = LocaleController.getString("WithdrawMethod", R.string.WithdrawMethod)
            if (selectedItem == 0) {
                method = LocaleController.getString("Ali", R.string.Ali)
                methodIndex = 0
                hasBoundAccount()
            } else if (selectedItem == 1) {
                methodIndex = 1
                if(!hasBoundAccount()){
                    method = LocaleController.getString("BankPay", R.string.BankPay)
                } else {
                    // A bound bank card shows its name with the last four digits kept by
                    // readArguments, such as "Bank(7890)".
                    method = "$bankName($bankNum)"
                }
            }
        }

        rechargeMethodName.text = method
    }

    /**
     * Generates an EC key pair and sends the compressed public point as hex. The reply carries a
     * server key id and public key, which getAesPwdKey uses with the local pair to encrypt the
     * password. The request is then built and sent as JSON. If the reply's errno is not "ERR_OK",
     * nothing further happens here.
     */
    private fun requestWithdraw(password: String) {
        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.v("Wallet-> generate pubkey error 01")
                return
            }
        } catch (ex: Exception) {
            FileLog.v("Wallet-> generate pubkey error 02$ex")
            ex.printStackTrace()
        }


        val pubKey = keyPair?.public as BCECPublicKey
        // getEncoded(true) gives the compressed form of the public point, which is then turned
        // into hex text.
        val pub = Utilities.bytesToHex(pubKey.q.getEncoded(true))

        walletRequestManager.exchangePublicKey(pub) {
            // The reply is handled on the UI thread because it reads the amount field and can show
            // a toast.
            AndroidUtilities.runOnUIThread {

                val exchgPubKey = it[0] as ExchgPubKey
                if (exchgPubKey.errno == "ERR_OK") {

                    val publicKeyId = exchgPubKey.data.pubkeyid
                    val publicKey = exchgPubKey.data.publickey
                    val pwd = password

                    val encryptPwd = Utilities.getAesPwdKey(pwd, publicKey, keyPair)
                    // An empty result stands for failed encryption, and the request is abandoned.
                    if (encryptPwd == "") {
                        Toast.makeText(parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                        return@runOnUIThread
                    }
                    // didReceivedNotification compares walletRequestError against this same id to
                    // decide whether to show a full alert.
                    val sendFun = WalletRequestFactory.create(1731575203L)
                    // The time is in seconds × 1000, and the amount is in cents. The input filter
                    // allows at most two decimals, so 12.34 becomes exactly 1234. bankCardId must
                    // already be set by hasBoundAccount.
                    val requestWithdraw = WithdrawRequest(connectionsManager.authKeyId,publicKeyId,connectionsManager.currentTime.toLong() * 1000L,encryptPwd,bankCardId,(BigDecimal(amount.text.toString()) * BigDecimal.valueOf(100)).toLong(),Build.DEVICE)
                    val data = Gson().toJson(requestWithdraw)

                    // Ids are kept so onFragmentDestroy can release them when the screen
                    // closes.
                    requestIds.add(walletRequestManager.sendPaymentRequest(sendFun, data))

                }
            }
        }
    }

    /**
     * Stays -1 until hasBoundAccount finds a match. When a later lookup finds nothing, it keeps
     * its previous value.
     */
    private var bankCardId = -1L
    /**
     * Returns true at the first list entry whose type fits methodIndex (0 with type 1, 1 with type
     * 2) and stores that entry's id in bankCardId. A null list or any other methodIndex returns
     * false.
     */
    private fun hasBoundAccount(): Boolean {
        withdrawList?.forEach {
            if(methodIndex == 0 && it.type == 1){
                bankCardId = it.id
                return true
            }

            if (methodIndex == 1 && it.type == 2) {
                bankCardId = it.id
                return true
            }

        }
        return false
    }

    private fun initActionBar() {
        actionBar.setTitle(LocaleController.getString("WithdrawAmount", R.string.WithdrawAmount))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Menu item id -1 is handled as back and closes the screen, just like the back
                // button below.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        actionBar.backButton?.setOnClickListener { finishFragment() }
    }


    /**
     * The answer arrives as withdrawFlagsLoaded or withdrawFlagsLoadFailed. Until then, the
     * withdrawal limits and account list stay empty.
     */
    private fun requestFlags() {
        walletRequestManager.sendFlagQuery()
    }

    private var rechargeDailyCountMax = 0
    /**
     * Filled by withdrawFlagsLoaded. When the count equals the maximum, the text watcher blocks
     * any further withdrawal.
     */
    private var withdrawDailyCountMax = 0

    private var rechargeDailyCount = 0
    private var withdrawDailyCount = 0


    /**
     * Lists only bound accounts, Alipay first and then the bank card. With both bound, wheel index
     * 0 or 1 maps straight to methodIndex. With one bound, Done only closes the sheet and keeps
     * the current method. With none bound, Done does nothing.
     */
    private fun showMethodPicker() {
        val builder = AlertDialog3.BottomSheetBuilder(context)
        val contentView = LayoutInflater.from(context).inflate(R.layout.money_method_picker_layout, null)
        val sheetDialog = builder.setCustomView(contentView).create()
        val wheelView: WheelView = contentView.findViewById(R.id.moneyMethodView)
        val cancelView: TextView = contentView.findViewById(R.id.sheet_cancel)
        val doneView: TextView = contentView.findViewById(R.id.sheet_done)
        cancelView.text = LocaleController.getString("Cancel", R.string.Cancel)
        doneView.text = LocaleController.getString("Done", R.string.Done)

        var methodData: Array<String> = arrayOf()
        if (type == 1) {

            if(aliBind){
                methodData = arrayOf(LocaleController.getString("Ali", R.string.Ali))
            }
            if(bankBind){
                methodData = arrayOf("$bankName($bankNum)")
            }
            if(aliBind && bankBind){
                methodData = arrayOf(LocaleController.getString("Ali", R.string.Ali),"$bankName($bankNum)")
            }
        }

        wheelView.setViewAdapter(ArrayWheelAdapter(context, methodData, R.layout.item_text_layout_01, R.id.id_tv))
        wheelView.setVisibleItems(4)
        var currentMethod = ""
        if (type == 1) {
            currentMethod = when (methodIndex) {
                0 -> LocaleController.getString("Ali", R.string.Ali)
                1 -> "$bankName($bankNum)"
                else -> ""
            }
        }

        // Preselects the wheel row whose text appears in the current method label.
        selectWheelItem(wheelView, methodData, currentMethod)
        sheetDialog.show()
        cancelView.setOnClickListener { sheetDialog.dismiss() }
        doneView.setOnClickListener {

            if(methodData.isEmpty()){
                return@setOnClickListener
            }

            // With one entry, the wheel index is always 0, which would wrongly mean Alipay when
            // only the bank card is bound. So the method is left as createView chose it.
            if(methodData.size != 1){
                updateMethodName(if (type == 1) wheelView.currentItem else -1)
            }
            sheetDialog.dismiss()
        }
    }

    /**
     * Observers are added here and must stay paired with the removals in onFragmentDestroy.
     */
    override fun readArguments(): Boolean {
        // A missing "type" argument means mode 0, which leaves every withdrawal branch off.
        type = arguments.getInt("type", 0)
        ysfEnabled = arguments.getBoolean("ysfEnabled", false)
        aliEnabled = arguments.getBoolean("aliEnabled", false)
        wxEnabled = arguments.getBoolean("wxEnabled", false)
        aliBind = arguments.getBoolean("aliBind", false)
        unionEnabled = arguments.getBoolean("unEnabled", false)
        bankBind = arguments.getBoolean("bankBind", false)
        bankNum = arguments.getString("bankNum","")
        bankName = arguments.getString("bankName","")

        // Keeps the last four characters, so "6222001234567890" becomes "7890". Values of four
        // characters or fewer stay as they are.
        if(bankNum.isNotEmpty() && bankNum.length > 4){
            bankNum = bankNum.substring(bankNum.length - 4)
        }

        // Only the presence of the key matters here, not its value.
        if(arguments["AlipayBind"] != null){
            payType = 0
        }


        // Recharge limits come from the cached wallet. Missing values become formatCents of zero,
        // so later parsing sees a number.
        rechargeFee = walletRequestManager.getCachedWallet()?.rechargeSingleFee ?: 0.0

        rechargeMin = if (walletRequestManager.getCachedWallet()?.rechargeSingleMin == null) {
            WalletUtils.formatCents(BigDecimal.valueOf(0.0))
        } else {
            WalletUtils.formatCents(BigDecimal.valueOf(walletRequestManager.getCachedWallet()?.rechargeSingleMin!!))
        }
        rechargeMax = if (walletRequestManager.getCachedWallet()?.rechargeSingleMax == null) {
            WalletUtils.formatCents(BigDecimal.valueOf(0.0))
        } else {
            WalletUtils.formatCents(BigDecimal.valueOf(walletRequestManager.getCachedWallet()?.rechargeSingleMax!!))
        }
        ysfRechargeMin = if (walletRequestManager.getCachedWallet()?.ysfRechargeSingleMin == null) {
            WalletUtils.formatCents(BigDecimal.valueOf(0.0))
        } else {
            WalletUtils.formatCents(BigDecimal.valueOf(walletRequestManager.getCachedWallet()?.ysfRechargeSingleMin!!))
        }
        ysfRechargeMax = if (walletRequestManager.getCachedWallet()?.ysfRechargeSingleMax == null) {
            WalletUtils.formatCents(BigDecimal.valueOf(0.0))
        } else {
            WalletUtils.formatCents(BigDecimal.valueOf(walletRequestManager.getCachedWallet()?.ysfRechargeSingleMax!!))
        }


        // Daily counts change only when the cached wallet has them. Otherwise they stay at 0.
        if (walletRequestManager.getCachedWallet()?.rechargeDailyCount != null) {
            rechargeDailyCount = walletRequestManager.getCachedWallet()?.rechargeDailyCount!!
        }
        if (walletRequestManager.getCachedWallet()?.rechargeDailyCountMax != null) {
            rechargeDailyCountMax = walletRequestManager.getCachedWallet()?.rechargeDailyCountMax!!
        }

        notificationCenter.addObserver(this, NotificationCenter.withdrawStarted)
        notificationCenter.addObserver(this, NotificationCenter.withdrawError)
        notificationCenter.addObserver(this, NotificationCenter.withdrawSuccess)
        notificationCenter.addObserver(this, NotificationCenter.withdrawFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestError)
        notificationCenter.addObserver(this, NotificationCenter.withdrawFlagsLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.withdrawFlagsLoaded)
        notificationCenter.addObserver(this, NotificationCenter.rechargeFlagsLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.rechargeFlagsLoaded)

        // Returning true lets the fragment go on to create its view.
        return true
    }

    /**
     * Cancels every request id collected by requestIds, then removes the nine observers that
     * readArguments added.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        walletRequestManager.cancelRequests(requestIds)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawStarted)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawError)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestError)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawFlagsLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawFlagsLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeFlagsLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeFlagsLoaded)
    }

    /**
     * Keeps the context for the method picker. It builds the views, picks the starting method and
     * only then queries the flags, because updateMethodName and the later notifications write to
     * those views.
     */
    override fun createView(context: Context): View {
        this.context = context

        initActionBar()
        initViews(context)
        when(type){
            1 -> {
                if(aliBind){
                    methodIndex = 0
                } else
                    if(bankBind){
                    methodIndex = 1
                } else {
                    methodIndex = -1
                }
            }
            // Later checks override earlier ones, so Alipay wins over WeChat, WeChat over union
            // and union over ysf. For example, with WeChat and union both enabled, the index is 1.
            0 -> {
                methodIndex = -1
                if(ysfEnabled) methodIndex = 3
                if(unionEnabled) methodIndex = 2
                if(wxEnabled) methodIndex = 1
                if(aliEnabled) methodIndex = 0
            }
            else -> methodIndex = -1
        }
        updateMethodName(methodIndex)
        requestFlags()

        return fragmentView
    }

    /**
     * Handles results of the flag query and the withdrawal request. walletRequestError carries the
     * error code in args[2] and the request id in args[3]. withdrawFailed and withdrawError carry
     * a WithdrawResult or a code in args[0]. withdrawFlagsLoaded carries WithdrawLimitData in
     * args[0].
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletRequestError) {
            dismissAlert()
            var productID = args[3] as? Long
            // Only the withdrawal request id gets a full alert. The toast below is shown for every
            // request error.
            if(productID !=null && productID == 1731575203L) {
                WalletUtils.showAlert(parentActivity, null, WalletUtils.getErrorMsg(args[2] as? Int))
            }
            Toast.makeText(parentActivity, WalletUtils.getErrorMsg(args[2] as Int), Toast.LENGTH_SHORT).show()
            // Makes the button usable again after any request error, whatever the amount checks
            // last decided.
            rechargeButton.isEnabled = true
            rechargeButton.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
            limitDesView.setTextColor(Color.GRAY)
        } else if (id == NotificationCenter.withdrawSuccess) {

            Toast.makeText(parentActivity, LocaleController.getString("PotatoWithdrawSuccess", R.string.PotatoWithdrawSuccess), Toast.LENGTH_SHORT).show()
            // Updates the local balance in cents without a new query. With a balance of 10000 and
            // an amount of 50, the result is 10000 - 5000 = 5000; the fee comes out of the amount.
            val currentMoney = BigDecimal.valueOf(accountMoney)
            val currentAmount = BigDecimal(amount.text.toString()).multiply(BigDecimal.valueOf(100))
            val last = currentMoney - currentAmount
            walletRequestManager.getCurrentUserInfo()?.money = last.toDouble()
            notificationCenter.postNotificationName(NotificationCenter.walletBalanceUpdated)
            finishFragment()
        } else if (id == NotificationCenter.withdrawFailed) {
            dismissAlert()
            var status = args[0] as WithdrawResult
            var code = status.code
            // Code 17 with no freeze time shows the wrong-password message with the error count.
            // Code 17 with a freeze time set shows nothing.
            if (code == 17) {
                if (status.data.freezeTime == 0) {
                    val message = LocaleController.getString("WrongPwd", R.string.WrongPwd)
                    showConfirmDialog(String.format(message, status.data.errortimes),
                        LocaleController.getString("RetryLater", R.string.RetryLater),
                        DialogInterface.OnClickListener { dialog, which -> visibleDialog.dismiss() },
                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                        DialogInterface.OnClickListener { dialog, which ->   presentFragment(WalletEmailVerifyFragment(),true)  })
                }
            } else if (code == 27) {
                    val message = LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)
                    showConfirmDialog(String.format(message, status.data.errortimes, status.data.freezeTime),
                        LocaleController.getString("RetryLater", R.string.RetryLater),
                        DialogInterface.OnClickListener { dialog, which -> visibleDialog.dismiss() },
                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                        DialogInterface.OnClickListener { dialog, which ->   presentFragment(WalletEmailVerifyFragment(),true)  })
            } else {
                // Any other code is mapped to a message and shown as a toast.
                AndroidUtilities.showToast(WalletUtils.getErrorMsg(code))
            }

        } else if (id == NotificationCenter.withdrawError) {
            dismissAlert()
            AndroidUtilities.showToast(WalletUtils.getErrorMsg(args[0] as Int))
        } else if (id == NotificationCenter.withdrawFlagsLoaded) {
            // Fills every withdrawal limit that the text watcher reads. Missing values become 0 or
            // formatCents of zero. The watcher is not re-run here, so the button keeps its state
            // until the next edit.
            dismissAlert()
            val limits = args[0] as? WithdrawLimitData
            withdrawFee = limits?.withdrawSingleFee ?: 0.0f
            withdrawMin = if (limits?.withdrawSingleMin == null) {
                WalletUtils.formatCents(BigDecimal.valueOf(0.0))
            } else {
                WalletUtils.formatCents(BigDecimal.valueOf(limits.withdrawSingleMin))
            }
            withdrawMax = if (limits?.withdrawSingleMax == null) {
                WalletUtils.formatCents(BigDecimal.valueOf(0.0))
            } else {
                WalletUtils.formatCents(BigDecimal.valueOf(limits.withdrawSingleMax))
            }
            val des = LocaleController.getString("WithdrawRange", R.string.WithdrawRange)
            amount.hint = String.format(des, withdrawMin + "-" + withdrawMax)
            withdrawList = limits?.withdrawList
            accountMoney = limits?.money ?: 0
            withdrawDailyCount = limits?.withdrawDailyCount ?: 0
            withdrawDailyCountMax = limits?.withdrawDailyCountMax ?: 0
            userType = limits?.userType ?: 0

            val limitDesResId = LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange)
            limitDesView.text = String.format(limitDesResId, (withdrawDailyCountMax - withdrawDailyCount).toString())

            // Refreshes bankCardId now that the account list exists, then redraws the method label
            // with the bound account name.
            hasBoundAccount()
            updateMethodName(methodIndex)
        } else if (id == NotificationCenter.withdrawFlagsLoadFailed) {
            dismissAlert()
            val message = LocaleController.getString("LoadingFail", R.string.LoadingFail)
            // Mode 2 with positive set offers a retry of the flag query. Cancel closes the screen.
            showAlert(message, 2, 0, true, true)
        }
    }


    /**
     * Shows one row per payTypes entry. Each entry is a drawable resource id set on imgIcon.
     * payTypeNames is stored but not bound to any view.
     */
    inner class PaymentMethodAdapter(context: Context, payTypes: List<Int>, payTypeNames: List<String>) : RecyclerListView.SelectionAdapter() {
        private val payTypeNames: List<String>
        private val payTypes: List<Int>
        private val context: Context

        /**
         * Returning true lets the recycler reuse views that still hold transient state.
         */
        override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun getItemCount(): Int {
            return payTypes.size
        }

        /**
         * Every row uses the same layout, so one view type is enough.
         */
        override fun getItemViewType(i: Int): Int {
            return 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            holder.itemView.findViewById<ImageView>(R.id.imgIcon).setImageResource(payTypes[i])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.payment_bottom_item_layout, parent, false)
            val holder: RecyclerView.ViewHolder = RecyclerListView.ListHolder(view)
            return holder
        }

        init {
            this.payTypeNames = payTypeNames
            this.payTypes = payTypes
            this.context = context
        }
    }
}
