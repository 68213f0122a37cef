/*
 * Builds and sends a password red packet for the current account. Config from PwdRpStore fills the
 * type, scope and coin choices and the USD limits. Text watchers on the amount and count fields
 * rewrite bad input and show or hide one limit error. Sending builds a PwdRpOrder, requests a pay
 * config and, on the payConfigLoaded notification, opens the payment sheet. Confirming password
 * pay exchanges EC public keys, derives a shared secret, AES-encrypts the hashed payment password
 * with it, and submits the order. pendingOrder and sharedKey carry state between these
 * asynchronous steps.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.messenger.databinding.PwdRpSendBinding
import org.welnovel.messenger.pwdRp.PwdRpOrder
import org.welnovel.messenger.pwdRp.PwdRpStore
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.PwdRpHistoryActivity
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.PaymentBottomSheet
import org.welnovel.ui.redpacket.jsondata.CoinInfo
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult
import org.welnovel.ui.transfer.PayMethodView
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import java.math.BigDecimal
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature

/**
 * Observes NotificationCenter.payConfigLoaded from onFragmentCreate until onFragmentDestroy. The
 * starting packet type comes from the "rpType" argument and defaults to 2.
 */
class PwdRpSendActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned in createView; every method that touches a view depends on createView having run
     * first.
     */
    private lateinit var binding: PwdRpSendBinding

    /**
     * The type codes used here: 2 is labelled PwdRpNormal and treats the amount as a per-share
     * value multiplied by the count; 3 is labelled PwdRpLucky and treats the amount as the total.
     */
    private var rpType = 2
    /**
     * Index into scopes. The order gets scope 1 when the selected entry equals the
     * PwdRpScopeContact string, otherwise 0.
     */
    private var scopeIndex = 0
    /**
     * The red packet password shown in passwordView. It starts as
     * AndroidUtilities.getRandomNumber(8) and is replaced by a value set in PwdRpSetPwdDialog.
     */
    private var password: String = ""
    /**
     * Keeps the generated password so onCustomClick can restore it after a custom one was set.
     */
    private var defaultPassword: String = ""

    /**
     * True while the generated password is in use and the button offers a custom one;
     * showPasswordDialog's listener sets it to false.
     */
    private var isCustomMode: Boolean = true
    private var coinInfo: CoinInfo? = null
    /**
     * Upper bound on the number of characters before the decimal point, applied by both amount
     * watchers.
     */
    private var decimalPlaces: Int = 6
    /**
     * Maximum digits after the decimal point. setCoinInfo sets it to the coin's limit string
     * length minus 2, so a limit of "0.01" gives 2.
     */
    private var amountScale: Int = 2

    /**
     * Maximum share count. It and the three USD limits below keep these defaults unless loadConfig
     * finds a limitConfig.
     */
    private var countLimit: Int = 100
    /**
     * Compared with the whole packet's USD value in both modes.
     */
    private var groupLimit: BigDecimal = BigDecimal(1000)
    /**
     * Compared with the USD value of one share: the entered amount in normal mode, the
     * rounded-down average in lucky mode.
     */
    private var signalLimit: BigDecimal = BigDecimal(200)
    /**
     * Compared with the packet's USD value in both modes, before groupLimit, so it wins when both
     * are exceeded.
     */
    private var dayLimit: BigDecimal = BigDecimal(3000)
    /**
     * Multiplier from the selected coin's amount to USD, used for every limit check.
     */
    private var usdRate: BigDecimal = BigDecimal.ONE
    private var currencySymbol: String = "USD"
    /**
     * Parsed from the selected coin in setCoinInfo; onSendClick offers recharging when the total
     * exceeds it.
     */
    private var balance: BigDecimal = BigDecimal.ZERO

    /**
     * Shared secret from the key exchange in startPayment. encryptPassword takes its first 16
     * bytes as the AES key and its last 16 as the IV.
     */
    private var sharedKey: ByteArray? = null
    /**
     * Delivered as args[0] of payConfigLoaded and passed to the payment sheet along with
     * pendingOrder.
     */
    private var payConfig: PayConfigRes? = null
    /**
     * Built in onSendClick, shown in the payment sheet, and submitted in submitPacket after its
     * password property is overwritten.
     */
    private var pendingOrder: PwdRpOrder? = null
    /**
     * Created on the first showPasswordDialog call and reused afterwards, so its listener is
     * attached only once.
     */
    private var passwordDialog: PwdRpSetPwdDialog? = null
    /**
     * Created in applyTheme. Many error paths dismiss it through the null-safe call.
     */
    private var payDialog: PaymentBottomSheet? = null

    /**
     * Default labels until loadConfig rebuilds the list from the config. onRpTypeClick reads
     * entries 0 and 1, so the list needs two entries when tapped.
     */
    private val payTypes = arrayListOf(
        LocaleController.getString(R.string.PwdRpLucky),
        LocaleController.getString(R.string.PwdRpNormal)
    )

    /**
     * Same defaults-then-rebuild pattern as payTypes; onScopeClick also reads entries 0 and 1.
     */
    private val scopes = arrayListOf(
        LocaleController.getString(R.string.PwdRpScopeAll),
        LocaleController.getString(R.string.PwdRpScopeContact)
    )

    private val dismissListener = DialogInterface.OnDismissListener {
        DialogInterface.OnDismissListener { if (parentLayout != null) payDialog?.dismiss() }
    }

    /**
     * Generates the default password once per fragment instance, so returning to this screen keeps
     * the same default.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.payConfigLoaded)
        this.rpType = arguments.getInt("rpType", 2)
        password = AndroidUtilities.getRandomNumber(8)
        defaultPassword = this.password
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.payConfigLoaded)
        super.onFragmentDestroy()
    }

    /**
     * applyTheme runs before loadConfig because it adds the action bar, sets default labels and
     * creates payDialog. loadConfig, when the config is ready, then overwrites the labels with
     * config values.
     */
    override fun createView(context: Context?): View {
        binding = PwdRpSendBinding.inflate(LayoutInflater.from(context))

        initActionBar()
        applyTheme()
        initEvents()
        loadConfig()

        this.fragmentView = binding.root
        return fragmentView
    }

    /**
     * Reached after onSendClick calls requestPayConfig. It clears the loading view and opens the
     * payment sheet for pendingOrder. args[0] has to be a PayConfigRes or the cast throws.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.payConfigLoaded) {
            binding.loadingView.hide()
            payConfig = args[0] as PayConfigRes
            showPayDialog(pendingOrder)
        }
    }


    /**
     * Menu item -1 is the back button and closes the screen; item 1 opens the history screen.
     */
    private fun initActionBar() {
        with(actionBar) {
            setTitle(LocaleController.getString(R.string.PwdRpSend))
            setBackButtonImage(R.drawable.icon_nav_close)
            setTitleColor(Theme.getColor(Theme.key_rpmHeaderText))
            setItemsBackgroundColor(Theme.getColor(Theme.key_rpmHeaderText))
            setCastShadows(false)
            setBackgroundColor(Color.TRANSPARENT)

            createMenu().addItem(1, LocaleController.getString(R.string.RpmRecord)).textView.setTextColor(Color.WHITE)

            this.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> finishFragment()
                        1 -> {
                            presentFragment(PwdRpHistoryActivity())
                        }
                    }
                }
            })
        }
    }

    /**
     * Until the config is ready, this requests it and calls itself again on the UI thread. On
     * failure, an error alert is shown, and closing it closes this screen.
     */
    private fun loadConfig() {
        // The config's type codes map to labels in the order the config lists them; codes other
        // than 2 and 3 add nothing. Label order does not matter, because onRpTypeClick maps the
        // chosen label back to a code by comparing strings.
        if (config.isConfigReady()) {
            val limitConfig = config.getLimitConfig()

            payTypes.clear()
            config.getTypes().forEach {
                when (it.toInt()) {
                    2 -> payTypes.add(LocaleController.getString(R.string.PwdRpNormal))
                    3 -> payTypes.add(LocaleController.getString(R.string.PwdRpLucky))
                }
            }

            scopes.clear()
            // Scope codes 0 and 1 map to the all and contact labels; other codes are skipped.
            config.getScopes().forEach {
                when (it.toInt()) {
                    0 -> scopes.add(LocaleController.getString(R.string.PwdRpScopeAll))
                    1 -> scopes.add(
                        LocaleController.getString(
                            R.string.PwdRpScopeContact
                        )
                    )
                }
            }

            // Forced so the labels are set and the amount cleared even when the type is already
            // the default.
            setRpType(rpType, true)
            setScopeIndex(scopeIndex)
            // setCoinInfo returns early on null, leaving the previous coin fields in place.
            setCoinInfo(config.getSelectedCoin())
            setPasswordText(password)

            // Each limit becomes its value converted to Int or BigDecimal; with no limitConfig,
            // the field defaults stay.
            limitConfig?.let {
                countLimit = it.countLimit.toInt()
                groupLimit = it.groupLimit.toBigDecimal()
                signalLimit = it.signalLimit.toBigDecimal()
                dayLimit = it.dayLimit.toBigDecimal()
            }

        } else {
            // The success callback re-enters loadConfig on the UI thread, which requests again if
            // the config is still not ready.
            this.config.requestConfig({ AndroidUtilities.runOnUIThread { loadConfig() } }, {
                AndroidUtilities.runOnUIThread {
                    showAlertWithDismiss(
                        LocaleController.getString("InternetError", R.string.InternetError),
                        createErrorDismissListener()
                    )
                }
            })
        }
    }

    /**
     * Wires the clicks, plus the watchers for amount and count input.
     */
    private fun initEvents() {
        with(binding) {
            rpTypeText.setOnClickListener(this@PwdRpSendActivity::onRpTypeClick)
            customPwdButton.setOnClickListener(this@PwdRpSendActivity::onCustomClick)
            passwordView.setOnClickListener(this@PwdRpSendActivity::onPasswordFieldClick)

            // coin
            rpAmountEditTextView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Runs on every amount change and may call setText, which runs the watchers again
                // with the shortened text. The formatCoinAmount result in the try block is not
                // assigned. If the call throws NumberFormatException, the last typed character is
                // removed.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    val coinInput = charSequence.toString()
                    run {
                        try {
                            if (TextUtils.isEmpty(coinInput)) {
                                redPacketController.formatCoinAmount(currencySymbol, "0")
                            } else {
                                redPacketController.formatCoinAmount(currencySymbol, coinInput)
                            }
                        } catch (e: NumberFormatException) {
                            rpAmountEditTextView.setText(coinInput.substring(0, coinInput.length - 1))
                            rpAmountEditTextView.setSelection(rpAmountEditTextView.length())
                        }

                        var temp = charSequence.toString()
                        /// limit total numbers
                        if (temp.contains(".")) {
                            // Too many digits before the dot. With decimalPlaces 6, "1234567.5"
                            // has the dot at index 7, so it becomes "123456" + ".5" = "123456.5",
                            // with the cursor at index 6.
                            if (temp.indexOf(".") > decimalPlaces) {
                                temp = StringBuilder(temp).substring(
                                    0,
                                    decimalPlaces
                                ) + temp.substring(
                                    temp.indexOf(".")
                                )
                                rpAmountEditTextView.setText(temp)
                                rpAmountEditTextView.setSelection(decimalPlaces)
                            }
                        } else {
                            // Without a dot, the text is simply cut to decimalPlaces characters,
                            // so "1234567" becomes "123456".
                            if (temp.length > decimalPlaces) {
                                temp = StringBuilder(temp).substring(0, decimalPlaces)
                                rpAmountEditTextView.setText(temp)
                                rpAmountEditTextView.setSelection(decimalPlaces)
                            }
                        }

                        // limit decimals
                        if (temp.contains(".") && (temp.length - 1 - temp.indexOf(".") > amountScale)) {
                            temp = temp.subSequence(
                                0,
                                temp.indexOf(".") + amountScale + 1
                            ).toString()
                            rpAmountEditTextView.setText(temp)
                            rpAmountEditTextView.setSelection(temp.length)
                        }

                        /// handle 00
                        if (temp.startsWith("0")) {
                            // first and last end up as the bounds of temp with characters at or below '
                            // ' trimmed from both ends, as String.trim does.
                            var first = 0
                            var last = temp.length - 1
                            var turn = false
                            while (first <= last) {

                                var isBlank = if (turn) temp[last] <= ' ' else temp[first] <= ' '

                                if (!turn) {
                                    if (isBlank) {
                                        first++
                                        continue
                                    } else {
                                        turn = true
                                    }
                                } else {
                                    if (isBlank) {
                                        last--
                                        continue
                                    } else {
                                        break
                                    }
                                }
                            }
                            // Drops the first character only when the trimmed text is longer than
                            // one character and its second character is "0", so "00" becomes "0",
                            // while "0.5" and "05" are left as they are.
                            if (temp.subSequence(first, last + 1).toString().length > 1) {
                                if (temp.substring(1, 2) != ".") {
                                    if (temp.substring(1, 2) == "0") {
                                        rpAmountEditTextView.setText(temp.subSequence(1, temp.length))
                                        rpAmountEditTextView.setSelection(1)
                                    }
                                }
                            }

                        }
                        /// handle dot position ,just like .1 =>0.1
                        if (temp.startsWith(".")) {
                            rpAmountEditTextView.setText(String.format("0.%s", temp.subSequence(1, temp.length)))
                            rpAmountEditTextView.setSelection(2)
                        }

                        // An empty field hides the error and shows a zero total. Otherwise the
                        // amount is parsed, with a lone "." read as zero.
                        if (TextUtils.isEmpty(rpAmountEditTextView.text)) {
                            hideErrorText()
                            totalAmountText.text = redPacketController.formatCoinAmount(currencySymbol, "0")
                        } else {
                            var coinInput = BigDecimal(if (temp == ".") "0" else temp)
                            val valueUsd = coinInput.multiply(usdRate)
                            // An empty or zero count is treated as 1 for the arithmetic; a literal
                            // "0" is still reported by the PromptZeroCount branch.
                            var count =
                                if (TextUtils.isEmpty(rpCountEditTextView.text)) BigDecimal("1") else BigDecimal(
                                    rpCountEditTextView.text.toString()
                                ).let { if (it.compareTo(BigDecimal("0")) == 0) BigDecimal("1") else it }
                            // A zero amount only updates the total, leaving any earlier error text
                            // as it was.
                            if (coinInput.compareTo(BigDecimal.ZERO) == 0) {
                                totalAmountText.text = redPacketController.formatCoinAmount(currencySymbol, coinInput.toString())
                            } else {
                                if (TextUtils.isEmpty(rpAmountEditTextView.text)) {
                                    errorText.visibility = View.GONE
                                }
                                //普通模式
                                if (rpType == 2) {
                                    // Normal mode checks in order and shows the first failure
                                    // only: day limit, then group limit on amount × count in USD,
                                    // then the single share, then the count. For example, amount
                                    // 50, count 3 and usdRate 1 give 150 USD. That passes 3000 and
                                    // 1000, 50 is within 200, and 3 is within 100, so the error is
                                    // hidden.
                                    val coinCount = coinInput.multiply(count)
                                    val coinCountUsd = coinCount.multiply(usdRate)
                                    if (coinCountUsd.compareTo(dayLimit) > 0) {
                                        showErrorText(
                                            LocaleController.getString(
                                                "PromptDayMax",
                                                R.string.PromptDayMax
                                            )
                                        )//单日红包金额超限
                                    } else if (coinCountUsd.compareTo(groupLimit) > 0) {
                                        showErrorText(
                                            String.format(
                                                LocaleController.getString(
                                                    "PromptMaxTotal", R.string.PromptMaxTotal
                                                ),
                                                groupLimit.toString(),
                                                "USD"
                                            )

                                        )
                                    } else if (valueUsd.compareTo(signalLimit) > 0) {
                                        showErrorText(
                                            String.format(
                                                LocaleController.getString(
                                                    "PromptMaxSingle",
                                                    R.string.PromptMaxSingle
                                                ), signalLimit, "USD"
                                            )
                                        )
                                    } else if (count.compareTo(BigDecimal(countLimit)) > 0) {
                                        showErrorText(
                                            String.format(
                                                LocaleController.getString("PromptMaxCount", R.string.PromptMaxCount),
                                                countLimit
                                            )
                                        )
                                    } else if (rpCountEditTextView.text.toString() == "0") {
                                        showErrorText(
                                            LocaleController.getString("PromptZeroCount", R.string.PromptZeroCount)
                                        )//请输入红包个数
                                    } else {
                                        hideErrorText()
                                    }
                                    // The total shown is amount × count, which onSendClick later
                                    // parses as the order value.
                                    totalAmountText.text =
                                        redPacketController.formatCoinAmount(currencySymbol, coinCount.toString())
                                    // luck mode
                                } else {
                                    if (rpType == 3) {
                                        // Lucky mode shows the entered amount as the total and
                                        // checks it directly against the day and group limits.
                                        totalAmountText.text = redPacketController.formatCoinAmount(currencySymbol, coinInput.toString())
                                        if (valueUsd.compareTo(dayLimit) > 0) {
                                            showErrorText(
                                                LocaleController.getString(
                                                    "PromptDayMax",
                                                    R.string.PromptDayMax
                                                )
                                            )//单日红包金额超限
                                        } else if (valueUsd.compareTo(groupLimit) > 0) {
                                            showErrorText(
                                                String.format(
                                                    LocaleController.getString(
                                                        "PromptMaxTotal", R.string.PromptMaxTotal
                                                    ),
                                                    groupLimit.toString(),
                                                    "USD"
                                                )

                                            )
                                        } else if (count.compareTo(BigDecimal(countLimit)) > 0) {
                                            showErrorText(
                                                String.format(
                                                    LocaleController.getString(
                                                        "PromptMaxCount",
                                                        R.string.PromptMaxCount
                                                    ), countLimit
                                                )
                                            )
                                        } else if (rpCountEditTextView.text.toString() == "0") {
                                            showErrorText(
                                                LocaleController.getString(
                                                    "PromptZeroCount",
                                                    R.string.PromptZeroCount
                                                )
                                            )//请输入红包个数
                                        } else if (!TextUtils.isEmpty(rpCountEditTextView.text) &&
                                            valueUsd.divide(count, 3, BigDecimal.ROUND_DOWN).compareTo(signalLimit) > 0
                                        ) {
                                            showErrorText(
                                                String.format(
                                                    LocaleController.getString(
                                                        "PromptMaxSingle",
                                                        R.string.PromptMaxSingle
                                                    ), signalLimit.toBigInteger(), "USD"
                                                )
                                            )
                                        } else {
                                            hideErrorText()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            })

            // Added after the anonymous watcher, so it sees each change after that watcher's
            // rewrites.
            rpAmountEditTextView.addTextChangedListener(AmountWatcher())
            // Registered before CountWatcher, so its amount refresh runs before the leading-zero
            // trim of the same change.
            rpCountEditTextView.addTextChangedListener(CountInputWatcher(this, this@PwdRpSendActivity))
            rpCountEditTextView.addTextChangedListener(CountWatcher())
            scopeContainer.setOnClickListener(this@PwdRpSendActivity::onScopeClick)
            amountContainer.setOnClickListener(this@PwdRpSendActivity::onCoinFocusClick)
            countContainer.setOnClickListener(this@PwdRpSendActivity::onCountFocusClick)
            coinSelectText.setOnClickListener(this@PwdRpSendActivity::onCoinClick)
            sendButton.setOnClickListener(this@PwdRpSendActivity::onSendClick)
        }
    }

    /**
     * Second pass over the amount text after it has changed.
     */
    private inner class AmountWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence,
                                       start: Int,
                                       count: Int,
                                       after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence,
                                   start: Int,
                                   before: Int,
                                   count: Int) {
        }

        /**
         * Empty text is left alone. A rewrite happens only for too many decimals or a leading dot.
         */
        override fun afterTextChanged(editable: Editable) {
            var coinInput = editable.toString()
            if (editable.isEmpty()) return

            // limit count
            if (coinInput.contains(".")) {
                if (coinInput.indexOf(".") > decimalPlaces) {
                    coinInput = coinInput.substring(0, decimalPlaces) + coinInput.substring(coinInput.indexOf("."))
                }
            }
            // limit decimals
            if (coinInput.contains(".") && (coinInput.length - 1 - coinInput.indexOf(".") > amountScale)) {
                coinInput = coinInput.subSequence(
                    0,
                    coinInput.indexOf(".") + amountScale + 1
                ).toString()
                binding.rpAmountEditTextView.setText(coinInput)
                binding.rpAmountEditTextView.setSelection(coinInput.length)
            }

            // detect decimal point at start
            if (coinInput.startsWith(".")) {
                // Inserts "0" at the dot's index 0, so "." becomes "0." and ".5" becomes "0.5",
                // with the cursor at the end.
                coinInput = StringBuilder(coinInput).insert(coinInput.indexOf("."),
                    "0").toString()
                binding.rpAmountEditTextView.setText(coinInput)
                binding.rpAmountEditTextView.setSelection(coinInput.length)
            }

        }
    }

    /**
     * The selected label is mapped back to 3 if it is the lucky string, otherwise 2. setRpType
     * does nothing when the type is unchanged.
     */
    private fun onRpTypeClick(view: View) {
        val dialog = RpmTypeSelectDialog(parentActivity)

        dialog.setItemTexts(payTypes[0], payTypes[1])
        dialog.delegate = (object : RpmTypeSelectDialog.TypeSelectListener {
            override fun onTypeSelected(index: Int) {
                dialog.dismiss()
                setRpType(if (payTypes[index] == LocaleController.getString(R.string.PwdRpLucky)) 3 else 2)
            }
        })
        dialog.show()
    }

    /**
     * The same button opens the custom-password dialog in the default state and restores the
     * generated password once a custom one is set.
     */
    private fun onCustomClick(view: View) {
        if (isCustomMode) {
            showPasswordDialog()
        } else {
            isCustomMode = true
            binding.customPwdButton.text = LocaleController.getString(R.string.PwdRpCustom)
            password = defaultPassword
            setPasswordText(password)
        }
    }

    /**
     * The digit field opens the dialog only after a custom password has been set.
     */
    private fun onPasswordFieldClick(view: View) {
        if (!isCustomMode) {
            showPasswordDialog()
        }
    }

    /**
     * The chosen index is stored as scopeIndex and its label shown.
     */
    private fun onScopeClick(view: View) {
        val dialog = RpmTypeSelectDialog(parentActivity)
        dialog.setItemTexts(scopes[0], scopes[1])
        dialog.delegate = (object : RpmTypeSelectDialog.TypeSelectListener {
            override fun onTypeSelected(index: Int) {
                dialog.dismiss()
                setScopeIndex(index)
            }
        })
        dialog.show()
    }

    private fun onCoinFocusClick(view: View) {
        binding.rpAmountEditTextView.requestFocus()
        AndroidUtilities.showKeyboard(binding.rpAmountEditTextView)
    }

    private fun onCountFocusClick(view: View) {
        binding.rpCountEditTextView.requestFocus()
        AndroidUtilities.showKeyboard(binding.rpCountEditTextView)
    }

    /**
     * Lists the config's coins with the currently selected one marked. A pick goes through
     * setCoinInfo, which clears the amount.
     */
    private fun onCoinClick(view: View) {
        val coins = config.getCoins()
        val dialog = PwdRpSelectSheet<CoinInfo>(parentActivity)
        dialog.setTitle(LocaleController.getString(R.string.PwdRpSelectCoin))
        dialog.setItems(coins)
        dialog.setSelectedItem(config.getSelectedCoin())
        dialog.delegate = object : PwdRpSelectSheet.ItemSelectListener<CoinInfo> {
            override fun onItemSelected(item: CoinInfo?) {
                setCoinInfo(item)
            }
        }
        dialog.show()
    }


    /**
     * Refuses to send while a limit error is visible. The total is parsed from totalAmountText, so
     * that text has to be a plain number for BigDecimal. The balance check comes before the
     * empty-field checks.
     */
    private fun onSendClick(view: View) {
        if (binding.errorText.visibility == View.VISIBLE) return

        val coinAmount = binding.rpAmountEditTextView.text.toString()
        val coinValue = binding.totalAmountText.text.toString()
        val countNum = binding.rpCountEditTextView.text.toString()
        val title = binding.titleEditText.text

        val valueAmount = BigDecimal(coinValue)
        if (valueAmount.compareTo(balance) > 0) {
            showConfirmDialog(
                LocaleController.getString("PwdRpBalanceNotEnough", R.string.PwdRpBalanceNotEnough),
                LocaleController.getString("Recharge", R.string.Recharge),
                this::onRechargeClick,
                LocaleController.getString("Cancel", R.string.Cancel),
                this::onCancelRecharge
            )
        } else
            when {
                // Empty count, then empty amount, each shake their field; a zero total shows the
                // amount error instead.
                countNum.isEmpty() -> {
                    AndroidUtilities.shakeView(binding.rpCountEditTextView)
                }
                coinAmount.isEmpty() -> {
                    AndroidUtilities.shakeView(binding.rpAmountEditTextView)
                }
                BigDecimal(coinValue).compareTo(BigDecimal.ZERO) == 0 -> {
                    showAlert(LocaleController.getString(R.string.PwdRpAmountErr))
                }
                else -> {
                    val qTitle = if (title.isNotEmpty()) title.toString() else LocaleController.getString(R.string.PwdRpDefaultTitle)
                    // The current time in milliseconds serves as the order nonce.
                    val nonceStr = System.currentTimeMillis().toString()
                    // scopes[scopeIndex] is matched against the contact string to choose scope 1
                    // or 0. submitPacket later replaces the order's password property with the
                    // encrypted hex string.
                    pendingOrder = PwdRpOrder(
                        nonceStr,
                        password,
                        rpType,
                        if (scopes[scopeIndex] == LocaleController.getString(R.string.PwdRpScopeContact)) 1 else 0,
                        coinValue.toFloat(),
                        countNum.toInt(),
                        "",
                        config.accountHash,
                        currencySymbol,
                        qTitle
                    )

                    // show loading
                    binding.loadingView.show()
                    // The flow continues in didReceivedNotification once payConfigLoaded is
                    // posted; the loading view stays up until then.
                    redPacketController.requestPayConfig(currencySymbol, coinValue)
                }
            }
    }

    private fun onRechargeClick(dialogInterface: DialogInterface, i: Int) {
        showCoinSelector()
    }

    /**
     * Passes pendingOrder's symbol as "coinType"; it is null if no order has been built yet on
     * this screen.
     */
    private fun showCoinSelector() {
        val bundle = Bundle()
        bundle.putString("coinType", pendingOrder?.symbol)
        val chargeActivity = ChargeActivity().also {
            it.setArguments(bundle)
        }
        presentFragment(chargeActivity)
    }

    /**
     * Both the cancel path and the 190003 cancel button only close the payment sheet.
     */
    private fun onCancelRecharge(dialogInterface: DialogInterface, i: Int) {
        payDialog?.dismiss()
    }

    /**
     * Adds the action bar into the layout, colours the views, sets the localized texts, and
     * creates the payment sheet.
     */
    private fun applyTheme() {
        binding.actionBarContainer.addView(actionBar)

        binding.headerBackground.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                Color.parseColor("#FF6C55"),
                Color.parseColor("#FF3E3E")
            )
        )

        with(binding) {
            rpTypeText.setTextColor(Theme.getColor(Theme.key_rpmHeaderText))
            countLabel.setTextColor(Theme.getColor(Theme.key_rpmText))
            countUnitText.setTextColor(Theme.getColor(Theme.key_rpmText))
            amountLabel.setTextColor(Theme.getColor(Theme.key_rpmText))
            coinSelectText.setTextColor(Theme.getColor(Theme.key_rpmText))
            scopeLabel.setTextColor(Theme.getColor(Theme.key_rpmText))
            passwordLabel.setTextColor(Theme.getColor(Theme.key_rpmText))
            totalAmountText.setTextColor(Theme.getColor(Theme.key_rpmText))
            coinSymbolText.setTextColor(Theme.getColor(Theme.key_rpmText))
            customPwdButton.setTextColor(Theme.getColor(Theme.key_rpmLinkText))
            rpCountEditTextView.setTextColor(Theme.getColor(Theme.key_rpmText))
            rpAmountEditTextView.setTextColor(Theme.getColor(Theme.key_rpmText))
            scopeText.setTextColor(Theme.getColor(Theme.key_rpmScopeText))
            sendButton.setTextColor(Theme.getColor(Theme.key_rpmHeaderText))

            balanceText.setTextColor(Theme.getColor(Theme.key_rpmSubText))
            tipText.setTextColor(Theme.getColor(Theme.key_rpmSubText))
            titleEditText.setTextColor(Theme.getColor(Theme.key_rpmHintText))
            binding.errorText.setTextColor(Theme.getColor("key_ffe051"))

            binding.errorText.setBackgroundColor(Color.parseColor("#1a000000"))

            rpCountEditTextView.setHintTextColor(Theme.getColor(Theme.key_rpmHintText))
            rpAmountEditTextView.setHintTextColor(Theme.getColor(Theme.key_rpmHintText))
            titleEditText.setHintTextColor(Theme.getColor(Theme.key_rpmHintText))

        }



        // The SRC_IN filter tints the arrow with the hint colour while keeping its shape.
        val arrowDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.icon_rpm_arrow_right)
        arrowDrawable?.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_rpmHintText), PorterDuff.Mode.SRC_IN
        )
        binding.scopeText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
        binding.scopeText.compoundDrawablePadding = AndroidUtilities.dp(4f)

        binding.coinSelectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
        binding.coinSelectText.compoundDrawablePadding = AndroidUtilities.dp(4f)

        binding.rpTypeText.compoundDrawablePadding = AndroidUtilities.dp(4f)
        // mutate() gives this drawable its own state, so the header-colour filter is not shared
        // with coinSelectText's arrow from the same resource.
        val downDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.icon_arrow_down)?.mutate()?.also {
            it.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_rpmHeaderText), PorterDuff.Mode.SRC_IN)
        }
        binding.rpTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null)

        // visual effect
        val lightGradientDrawable = GradientDrawable().also {
            it.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            it.cornerRadius = AndroidUtilities.dpf(10f)
        }
        binding.countContainer.background = lightGradientDrawable
        binding.amountContainer.background = lightGradientDrawable
        binding.scopeContainer.background = lightGradientDrawable
        binding.passwordContainer.background = lightGradientDrawable
        binding.titleEditText.background = lightGradientDrawable

        binding.sendButton.background = GradientDrawable().also {
            it.cornerRadius = AndroidUtilities.dpf(32f)
            it.setColor(Theme.getColor(Theme.key_rpmButton))
        }

        /// language
        binding.countLabel.text = LocaleController.getString(R.string.PwdRpCount1)
        binding.countUnitText.text = LocaleController.getString(R.string.PwdRpCountUnit)
        binding.rpCountEditTextView.hint = LocaleController.getString(R.string.PwdRpCountHint)
        binding.rpAmountEditTextView.hint = "0.00"
        binding.scopeLabel.text = LocaleController.getString(R.string.PwdRpScopeText)
        binding.scopeText.text = scopes[0]
        binding.passwordLabel.text = LocaleController.getString(R.string.PwdRpText)
        binding.customPwdButton.text = LocaleController.getString(R.string.PwdRpCustom)
        binding.titleEditText.hint = LocaleController.getString(R.string.PwdRpDefaultTitle)
        binding.sendButton.text = LocaleController.getString(R.string.PwdRpSendText)
        binding.tipText.text = LocaleController.getString(R.string.PwdRpTip)

        // Posted so that countContainer has been laid out before its screen position is read.
        val createdBinding = binding
        binding.headerBackground.post(Runnable { adjustPasswordLayout(createdBinding) })

        // Starts hidden; onSendClick shows it and didReceivedNotification hides it.
        binding.loadingView.hide()
        // payment dialog, starts the payment once the password pay type is chosen
        val dialog = PaymentBottomSheet(parentActivity, this).also {
            it.setDelegate(object : PayMethodView.PayCallback {
                override fun onPayConfirmed(payType: String, signature: Signature?, fingerprintFailed: Boolean) {
                    // Only the "pwdpay" method starts payment; any other pay type is ignored here.
                    if (payType == "pwdpay") {
                        startPayment()
                    }
                }

                override fun onDismiss() {
                    it.dismiss()
                }
            })
        }
        payDialog = dialog
    }

    /**
     * Sets the header height to countContainer's top on screen, converted to dp, plus 22. A top of
     * 300 px at density 2 gives 150 + 22 = 172 dp.
     */
    private fun adjustPasswordLayout(sendBinding: PwdRpSendBinding) {
        val location = IntArray(2)
        sendBinding.countContainer.getLocationOnScreen(location)
        val params = LayoutHelper.createFrame(
            LayoutHelper.MATCH_PARENT,
            (22 + AndroidUtilities.pxToDp(location[1].toFloat())).toFloat()
        )
        sendBinding.headerBackground.layoutParams = params
    }


    /**
     * The alert's dismissal closes the payment sheet only while parentLayout is non-null. The
     * screen stays open, so the user can edit and retry.
     */
    private fun createDismissListener(): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { di: DialogInterface? -> if (parentLayout != null) payDialog?.dismiss() }
    }

    /**
     * Closes the payment sheet and the screen. It is used for network, internal and account
     * errors.
     */
    private fun createErrorDismissListener(): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { di: DialogInterface? ->
            payDialog?.dismiss()
            finishFragment() // go to the prev layer fragment
        }
    }


    private fun hideErrorText() {
        binding.errorText.visibility = View.GONE
    }

    /**
     * Any connection state other than 3 stops payment with an alert that closes the screen.
     * Otherwise a fresh key pair is generated for this attempt.
     */
    private fun startPayment() {
        if (connectionsManager.connectionState != 3) {
            AndroidUtilities.runOnUIThread {
                showAlertWithDismiss(
                    LocaleController.getString("InternetError", R.string.InternetError),
                    createErrorDismissListener()
                )
            }
            return
        }

        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.v("RPM-> generate pubkey error 01")
                showInternalError()
                return
            }
        } catch (e: Exception) {
            FileLog.v("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
            showInternalError()
            return
        }

        val request = ExchangePublicKeyRequest()
        // Sends the public key as hex of its compressed EC point encoding.
        request.setPublicKey(Utilities.bytesToHex((keyPair.public as BCECPublicKey).q.getEncoded(true)))

        redPacketController.exchangePublicKey(request) { response: Array<Any?>? ->
            AndroidUtilities.runOnUIThread {
                // A usable reply has an ExchangePublicKeyResult first. A String first is shown as
                // the server message and closes the screen on dismiss; anything else gives the
                // internal error.
                if (response != null && response.isNotEmpty()) {
                    val obj: Any? = response[0]
                    if (obj is ExchangePublicKeyResult) {
                        this.sharedKey = Utilities.computeSharedSecret(keyPair.private, obj.publicKey)
                        if (sharedKey != null) {
                            // At least 16 bytes are needed, because the key and the IV are each 16
                            // bytes. With exactly 16, both come from the same bytes.
                            if (sharedKey!!.size >= 16) {
                                encryptPassword()
                                return@runOnUIThread
                            }
                        }
                        showInternalError()
                        return@runOnUIThread
                    } else if (obj is String) {
                        showAlertWithDismiss(obj, createErrorDismissListener())
                        return@runOnUIThread
                    }
                }

                showInternalError()
            }
        }
    }

    /**
     * The text typed in the payment sheet goes through Utilities.computeHash, then SHA-256 over
     * that hash followed by the bytes of "PCPAY". The result is AES-encrypted with key and IV from
     * sharedKey, hex-encoded, and submitted.
     */
    private fun encryptPassword() {
        var bytes =
            Utilities.computeHash(payDialog?.getInputText()?.toByteArray(Charsets.UTF_8))

        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(bytes)
            // digest(input) appends "PCPAY" to the data already fed by update before finishing the
            // hash.
            bytes = md.digest("PCPAY".toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.v("RPM-> SHA256 error")
            showInternalError()
        }

        val key = ByteArray(16)
        val iv = ByteArray(16)
        System.arraycopy(sharedKey, 0, key, 0, 16)
        System.arraycopy(sharedKey!!, sharedKey!!.size - 16, iv, 0, 16)

        val encryptStr = Utilities
            .bytesToHex(
                Utilities.aesEncrypt(
                    bytes,
                    key,
                    iv
                )
            )

        submitPacket(encryptStr)
    }
    private fun clearAmountInput() {
        binding.rpAmountEditTextView.setText("")
    }

    /**
     * On success the returned tokenstring and expireTime go to PwdRpSuccessFragment and the
     * payment sheet is closed. Each listed error code gets its own alert. Codes 190001, 190002 and
     * 190007 keep this screen open through createDismissListener; 100004 and unlisted codes close
     * it.
     */
    private fun submitPacket(password: String) {

        pendingOrder?.password = password
        pendingOrder?.let { order ->
            config.sendPacket(order,
                { v ->
                    v?.let {
                        with(Bundle()) {
                            putString("rpPwd", it.tokenstring)
                            putLong("expireTime", it.expireTime)
                            presentFragment(PwdRpSuccessFragment(this), true)
                            payDialog?.dismiss()
                        }
                    }
                },
                { code: Int, errorMsg: String ->
                    when (code) {
                        100004 -> showAlertWithButton(
                            LocaleController.getString("AccountBeLocked", R.string.AccountBeLocked),
                            LocaleController.getString("OK", R.string.OK),
                            createErrorDismissListener()
                        )
                        // Retry clears the payment sheet's input and closes the alert, so the
                        // sheet can take a new password; the other button opens email
                        // verification.
                        100006 -> showConfirmDialog(
                            errorMsg,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            DialogInterface.OnClickListener { _, _ ->
                                payDialog?.dismiss()
                                presentFragment(WalletEmailVerifyFragment())
                            },
                            LocaleController.getString("Retry", R.string.Retry),
                            DialogInterface.OnClickListener { dialog, _ ->
                                payDialog?.getInputView()?.setText("")
                                dialog.dismiss()
                            }
                        )
                        190001 -> showAlertWithButton(
                            LocaleController.getString("OverAmountUpperLimit", R.string.OverAmountUpperLimit),
                            LocaleController.getString("OK", R.string.OK),
                            createDismissListener()
                        )
                        190002 -> showAlertWithButton(
                            LocaleController.getString("OverDayUpperLimit", R.string.OverDayUpperLimit),
                            LocaleController.getString("OK", R.string.OK),
                            createDismissListener()
                        )
                        190003 -> showConfirmDialog(
                            LocaleController.getString("PwdRpBalanceNotEnough", R.string.PwdRpBalanceNotEnough),
                            LocaleController.getString("Recharge", R.string.Recharge),
                            DialogInterface.OnClickListener { _, _ -> showCoinSelector() },
                            LocaleController.getString("Cancel", R.string.Cancel),
                            DialogInterface.OnClickListener { _, _ -> payDialog?.dismiss() }
                        )
                        190007 -> showAlertWithDismiss(errorMsg, createDismissListener())
                        else -> showAlertWithButton(
                            errorMsg,
                            LocaleController.getString("OK", R.string.OK),
                            createErrorDismissListener()
                        )
                    }
                }
            )
        }
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it; dismissing the alert closes the
     * screen.
     */
    private fun showInternalError() {
        AndroidUtilities.runOnUIThread {
            showAlertWithDismiss(
                LocaleController.getString("InternalError", R.string.InternalError),
                createErrorDismissListener()
            )
        }
    }

    /**
     * The sheet is shown before it receives the order and pay config.
     */
    private fun showPayDialog(order: PwdRpOrder?) {
        payDialog?.show()
        payDialog?.showPasswordResult(order, payConfig)
    }


    private fun showErrorText(text: String?) {
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = text
    }

    /**
     * A dialog that is already showing is dismissed and shown again. A set password hides the
     * default, shows the pwd digits, and switches the button to restoring the recommended one.
     */
    private fun showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = PwdRpSetPwdDialog(parentActivity).also {
                it.listener = (object : PwdRpSetPwdDialog.OnPasswordSetListener {
                    override fun onPasswordSet(pwd: String) {
                        isCustomMode = false
                        password = pwd
                        binding.customPwdButton.text = LocaleController.getString(R.string.PwdRpRecommend)
                        setPasswordText(pwd)
                    }
                })
            }
        }
        passwordDialog?.also {
            if (it.isShowing) {
                it.dismiss()
            }
            it.show()
        }
    }


    /**
     * A null coin is ignored. Otherwise the symbol, rate, decimal scale and balance all switch
     * together, and the amount is cleared. Clearing runs the watchers, which reset the total and
     * hide the error.
     */
    private fun setCoinInfo(info: CoinInfo?) {
        if (info == null) return
        coinInfo = info
        currencySymbol = info.symbol
        usdRate = info.usdRate
        amountScale = info.limit.length - 2
        balance = BigDecimal(info.balance)
        clearAmountInput()

        binding.coinSelectText.text = coinInfo?.symbol
        binding.coinSymbolText.text = coinInfo?.symbol
        binding.balanceText.text =
            LocaleController.formatString(R.string.PwdRpBalance, "${info.balance} ${info.symbol}")
    }

    /**
     * Fills the digit view with the given password's characters.
     */
    private fun setPasswordText(password: String) {
        binding.passwordView.fillDigits(password)
    }

    /**
     * The index has to be within scopes, since its label is read directly.
     */
    private fun setScopeIndex(index: Int) {
        scopeIndex = index
        binding.scopeText.text = scopes[index]
    }

    /**
     * isForce lets loadConfig apply the labels without a type change. Clearing the amount makes
     * the watchers recompute the total and error for the new mode.
     */
    fun setRpType(type: Int, isForce: Boolean = false) {
        if (type == rpType && !isForce) return
        rpType = type

        if (type == 2) {
            binding.rpTypeText.text = LocaleController.getString(R.string.PwdRpNormal)
            binding.amountLabel.text = LocaleController.getString(R.string.PwdRpAmountSingle)
        } else {
            binding.rpTypeText.text = LocaleController.getString(R.string.PwdRpLucky)
            binding.amountLabel.text = LocaleController.getString(R.string.PwdRpAmountTotal)
        }
        clearAmountInput()
    }

    /** This account's password red packets: the send config and the send itself. */
    private val config get() = PwdRpStore.getInstance(currentAccount)

    /** A change of the share count checks the amount again against the limits (its watchers run on the same text). */
    private class CountInputWatcher(private val binding: PwdRpSendBinding, private val fragment: PwdRpSendActivity) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Does nothing once the fragment has no activity. Otherwise the amount is set to its own
        // text and the cursor moved to the end.
        override fun afterTextChanged(s: Editable?) {
            if (fragment.parentActivity == null) return
            val amount = binding.rpAmountEditTextView.text.toString()
            binding.rpAmountEditTextView.setText(amount)
            binding.rpAmountEditTextView.setSelection(amount.length)
        }
    }

    /** A share count has no leading zero: "05" becomes "5". */
    private inner class CountWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * A lone "0" is left as it is, and the amount validation reports it. A run of zeros such
         * as "00" trims to empty and becomes "0".
         */
        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: return
            if (text.length > 1 && text.startsWith("0")) {
                val trimmed = text.trimStart('0').ifEmpty { "0" }
                binding.rpCountEditTextView.setText(trimmed)
                binding.rpCountEditTextView.setSelection(trimmed.length)
            }
        }
    }
}
