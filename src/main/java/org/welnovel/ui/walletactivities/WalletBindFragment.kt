/*
 * Runs a multi-step form that binds either an ali account (type -1) or a bank card (type -2) to
 * the wallet, showing one field per screen on a single reused EditText. The step index selects a
 * title and hint from stepInfos, and updateInputView reconfigures the field for that step.
 * onNextClicked and the back handler save the field into inputValues and move the step. On the
 * last step requestBind exchanges a freshly generated EC public key with the server, encrypts the
 * pay password and sends a JSON bind request. didReceivedNotification turns the subscribed wallet
 * events into toasts, dialogs, a filled bank field or closing the screen.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.security.KeyPair
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BankListData
import org.welnovel.messenger.BindAccountRequest
import org.welnovel.messenger.BindCount
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.components.EditTextBoldCursor
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

/**
 * Expects a "type" int in its arguments: -1 runs the ali steps 0..3 and -2 runs the bank steps
 * 4..8. With any other value no step is drawn, and the back button closes the screen because
 * inputValues is empty.
 */
class WalletBindFragment(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    /**
     * Index of the current screen. It indexes stepInfos and inputValues, so it must stay within
     * 0..8.
     */
    private var step = 0
    private var savedInputType: Int = 0
    private var bankListLoaded = false
    private lateinit var descriptionView: TextView
    private lateinit var numberTitleView: TextView
    private lateinit var numberView: EditTextBoldCursor
    private lateinit var nextView: TextView
    private lateinit var loadingView: ProgressBar
    private var selectedBank: BankListData? = null
    private var type = -1
    /**
     * The step constants chain from 0: ali account 0, name 1, number 2, password 3; bank card 4,
     * bank 5, name 6, number 7; lastStepIndex is 8, which bankStepPassword shares. The two flows
     * occupy disjoint ranges, so a step value alone tells which flow and field is active.
     */
    private var aliStepAccount = -1 + 1
    private var aliStepName = aliStepAccount + 1
    private var aliStepNumber = aliStepName + 1
    private var aliStepPassword = aliStepNumber + 1
    private var bankStepCard = aliStepPassword + 1
    private var bankStepBank = bankStepCard + 1                    ///  选择银行(不可为空, 不可自己输入)
    private var bankStepName = bankStepBank + 1
    private var bankStepNumber = bankStepName + 1
    private var lastStepIndex = bankStepNumber + 1
    private var bankStepPassword = lastStepIndex
    /**
     * Fixed description shown above the field on every step of the matching flow; only the title
     * and hint change per step.
     */
    private var aliBindHint = LocaleController.getString("AliBindHint", R.string.AliBindHint)
    private var bankBindHint = LocaleController.getString("BankBindHint", R.string.BankBindHint)

    data class DescriptionInfo(val title: String, val des: String)

    /**
     * Entered text per step index, stored with spaces removed. It is written both when moving
     * forward and when going back, so revisiting a step restores what was typed. The back handler
     * closes the screen when it is empty.
     */
    private val inputValues = LinkedHashMap<Int, String>()

    /**
     * Set to false once the bank list has been opened; from then on the text watcher clears any
     * bank-step text that differs from the chosen bank's name. Nothing in this class sets it back
     * to true.
     */
    private var canClose = true

    /**
     * Position in this array is the step index: entries 0-3 serve the ali flow and 4-8 the bank
     * flow, so the order must match the step constants above.
     */
    private val stepInfos = arrayOf(
            DescriptionInfo(LocaleController.getString("AliAccount", R.string.AliAccount), LocaleController.getString("AliBind1", R.string.AliBind1)),      /// 支付宝account
            DescriptionInfo(LocaleController.getString("AliBindName", R.string.AliBindName), LocaleController.getString("AliBindName1", R.string.AliBindName1)),      /// 支付宝name
            DescriptionInfo(LocaleController.getString("BindNumber", R.string.BindNumber), LocaleController.getString("BindNumber1", R.string.BindNumber1)),      /// 支付宝number
            DescriptionInfo(LocaleController.getString("PayPassword", R.string.PayPassword), LocaleController.getString("PayPassword1", R.string.PayPassword1)),      /// 支付宝password
            DescriptionInfo(LocaleController.getString("CardNumber", R.string.CardNumber), LocaleController.getString("CardNumber1", R.string.CardNumber1)),      /// 银行卡number
            DescriptionInfo(LocaleController.getString("Bank1", R.string.Bank1), LocaleController.getString("Bank2", R.string.Bank2)),      /// bank
            DescriptionInfo(LocaleController.getString("AliBindName", R.string.AliBindName), LocaleController.getString("AliBindName1", R.string.AliBindName1)),      ///银行name
            DescriptionInfo(LocaleController.getString("BindNumber", R.string.BindNumber), LocaleController.getString("BindNumber1", R.string.BindNumber1)),        ///银行预留电话号码
            DescriptionInfo(LocaleController.getString("PayPassword", R.string.PayPassword), LocaleController.getString("PayPassword1", R.string.PayPassword1))   ///银行password
    )

    /**
     * Each observer added here is removed in onFragmentDestroy with the same id, so the two lists
     * must be changed together.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletBindProgress)
        notificationCenter.addObserver(this, NotificationCenter.walletBindStatusChanged)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletBankSelected)
        notificationCenter.addObserver(this, NotificationCenter.walletBindAccountSucceeded)
        notificationCenter.addObserver(this, NotificationCenter.walletBindAccountFailed)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.walletBindProgress)
        notificationCenter.removeObserver(this, NotificationCenter.walletBindStatusChanged)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletBankSelected)
        notificationCenter.removeObserver(this, NotificationCenter.walletBindAccountSucceeded)
        notificationCenter.removeObserver(this, NotificationCenter.walletBindAccountFailed)
    }

    /**
     * Reads the flow type, installs the back handling and inflates the layout. It then moves to
     * the first step of the chosen flow and draws it.
     */
    override fun createView(context: Context?): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        type = arguments.getInt("type")
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // id -1 is the back button. While the spinner is showing, back is ignored, so the
                // screen can't close or change step during a bind.
                if (id == -1) {
                    if (loadingView.visibility == View.VISIBLE) return
                    // && binds tighter than ||, so this reads as (ali and at step 0) or (bank and
                    // at step 4) or nothing stored yet. In any of these cases the screen closes
                    // instead of stepping back.
                    if (type == -1 &&(step <= aliStepAccount) || (type == -2 && (step <= bankStepCard)) || inputValues.size == 0) {
                        finishFragment()
                    } else {
                        if (type == -1) {
                            if (step <= aliStepPassword) {
                                // The current field is saved before stepping back, so pressing
                                // next later brings the text back through updateInputView.
                                inputValues.put(step, stripSpaces(numberView.text.toString()))
                                step--
                                updateInputView()
                            }
                            if (step == aliStepAccount) {
                                actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back))
                            }
                        } else if (type == -2) {
                            if (bankStepCard <= step && step <= bankStepPassword) {
                                inputValues.put(step, stripSpaces(numberView.text.toString()))
                                step--
                                numberView.setFocusableInTouchMode(if (step == bankStepBank) false else true)
                                if (step == bankStepBank) {
                                    numberView.clearFocus()
                                    AndroidUtilities.hideKeyboard(numberView)
                                }
                                updateInputView()
                            }

                            if (step == bankStepCard) {
                                actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back))
                            }

                        } else {
                            // An unknown flow type closes this screen and removes it from the back
                            // stack.
                            finishFragment()
                            removeSelfFromStack()
                            return
                        }
                        // The step just returned to was saved by onNextClicked before it advanced.
                        // Its text is restored with the cursor at its end.
                        val value = inputValues[step]
                        numberView.setText(value)
                        numberView.setSelection(value!!.length)
                    }
                }
            }
        })

        fragmentView = View.inflate(context, R.layout.activity_bind_bag, null)
        initViews()
        if (type == -1) {
            actionBar.setTitle(LocaleController.getString("Ali", R.string.Ali))
            step = aliStepAccount
            updateInputView()
        } else if (type == -2) {
            actionBar.setTitle(LocaleController.getString("Bank", R.string.Bank))
            step = bankStepCard
            updateInputView()
        }
        savedInputType = numberView.inputType
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Every handled event requires the second argument to be the integer 0. Any other value,
        // including a non-Int, causes the event to be ignored.
        if (args[1] as? Int == 0) {
            // Success re-enables the button and hides the spinner. It then confirms with a toast,
            // asks walletRequestManager to reload user info with an empty callback and closes the
            // screen.
            if (id == NotificationCenter.walletBindAccountSucceeded) {
                nextView.isEnabled = true
                loadingView.visibility = View.GONE
                Toast.makeText(parentActivity, LocaleController.getString("LinkedSuccess", R.string.LinkedSuccess), Toast.LENGTH_LONG).show()

                walletRequestManager.loadUserInfo {}

                finishFragment()
            } else if (id == NotificationCenter.walletBindAccountFailed) {
                nextView.isEnabled = true
                loadingView.visibility = View.GONE
                // args[0] carries a BindCount. Code 17 with freezeTime 0 shows WrongPwd filled
                // with errortimes; code 17 with a non-zero freezeTime shows nothing. Code 27 fills
                // CantEnterPasswordHint with errortimes and freezeTime. Both dialogs offer
                // retry-later, which dismisses, or forgot-password, which replaces this screen
                // with WalletEmailVerifyFragment. Any other code shows WalletUtils' message for
                // that code.
                val bind = args[0] as BindCount
                if (bind.code == 17) {
                    if (bind.data.freezeTime == 0) {
                        val message = String.format(LocaleController.getString("WrongPwd", R.string.WrongPwd), bind.data.errortimes)
                        showConfirmDialog(message,
                                LocaleController.getString("RetryLater", R.string.RetryLater),
                                DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> visibleDialog.dismiss() },
                                LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> presentFragment(WalletEmailVerifyFragment(), true) })
                    }
                } else if (bind.code == 27) {
                    val message = String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint), bind.data.errortimes, bind.data.freezeTime)
                    showConfirmDialog(message,
                            LocaleController.getString("RetryLater", R.string.RetryLater),
                            DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> visibleDialog.dismiss() },
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> presentFragment(WalletEmailVerifyFragment(), true) })
                } else {
                    WalletUtils.showAlert(parentActivity, null, WalletUtils.getErrorMsg(bind.code))
                }
            } else if (id == NotificationCenter.walletRequestFailed) {
                nextView.isEnabled = true
                loadingView.visibility = View.GONE
                // The error code in args[2] is optional; a toast appears only when it is an Int.
                if (args[2] as? Int != null)
                    Toast.makeText(parentActivity, WalletUtils.getErrorMsg(args[2] as Int), Toast.LENGTH_LONG).show()
            }

            else if (id == NotificationCenter.walletBankSelected) {
                // selectedBank is assigned before the field text is set, so the text watcher's
                // bank check sees the new text as matching and does not clear it. bankListLoaded
                // is only set here.
                selectedBank = args[0] as BankListData
                numberView.setText(selectedBank?.Name)
                numberView.setSelection(selectedBank?.Name?.length ?: 0)
                bankListLoaded = true
            }
        }
    }

    /**
     * Binds the views, applies fonts and colors, and installs the card-number formatter, the input
     * filter and the next-button handler.
     */
    private fun initViews() {
        descriptionView = fragmentView.findViewById(R.id.descriptionView)
        numberTitleView = fragmentView.findViewById(R.id.numberTitleView)
        numberView = fragmentView.findViewById(R.id.numberView)
        nextView = fragmentView.findViewById(R.id.nextView)
        loadingView = fragmentView.findViewById(R.id.loadingView)

        descriptionView.typeface = AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf")
        numberTitleView.typeface = AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf")
        numberView.typeface = AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf")
        numberView.setHintTextColor(AndroidUtilities.getColor(R.color.key_actionBarDefaultSubtitle))
        numberView.setCursorColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))

        nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
        nextView.typeface = AndroidUtilities.getTypeface("fonts/PingFangBold.ttf")
        // Reformats the card number into groups of four digits separated by single spaces, and
        // only while on bankStepCard. beforeTextChanged records the old length and space count.
        // onTextChanged copies the new text into buffer and decides whether to format.
        // afterTextChanged does the rewrite.
        numberView.addTextChangedListener(object : TextWatcher {

            var beforeLength = 0
            var afterLength: Int = 0
            var spaceCount = 0
            var pendingFormat: Boolean = false

            private var chars: CharArray? = null
            private val buffer = StringBuffer()
            var cursor: Int = 0

            override fun afterTextChanged(s: Editable?) {
                // Formatting runs only on the card step and only after onTextChanged has set
                // pendingFormat.
                if (step != bankStepCard) return
                if (pendingFormat) {
                    cursor = numberView.selectionEnd

                    // All spaces are first stripped from buffer, so the spaces are rebuilt from
                    // the bare digits wherever the user edited.
                    var i = 0
                    while (i < buffer.length) {
                        if (buffer[i] == ' ') {
                            buffer.deleteCharAt(i)
                        } else {
                            i++
                        }
                    }
                    var newSpaceCount = 0
                    i = 0
                    while (i < buffer.length) {
                        // These indices place a space after every fourth digit in the growing
                        // string. Example: typing a fifth digit gives "12345"; a space is inserted
                        // at index 4, giving "1234 5", and the loop ends.
                        if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
                            buffer.insert(i, ' ')
                            newSpaceCount++
                        }
                        i++
                    }
                    // The cursor is pushed right only when spaces were added, so "12345" moves the
                    // cursor from 5 to 6. Deleting the 5 from "1234 5" leaves "1234 ", which
                    // reformats to "1234". The space count fell, so the cursor stays at 5 and is
                    // then clamped to 4.
                    if (newSpaceCount > spaceCount) {
                        cursor += newSpaceCount - spaceCount
                    }

                    chars = CharArray(buffer.length)
                    buffer.getChars(0, buffer.length, chars, 0)
                    val str = buffer.toString()
                    if (cursor > str.length) {
                        cursor = str.length
                    } else if (cursor < 0) {
                        cursor = 0
                    }

                    // setText re-enters this watcher while pendingFormat is still true. The nested
                    // onTextChanged sees that flag, clears it and returns, so the rewrite does not
                    // trigger another format. The flag is cleared again afterwards for the outer
                    // call.
                    numberView.setText(str)
                    Selection.setSelection(numberView.text, cursor)
                    pendingFormat = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (step != bankStepCard) return
                // The buffer is emptied here so onTextChanged can fill it with the whole new text.
                // The old space count is needed later to shift the cursor.
                beforeLength = s!!.length
                if (buffer.isNotEmpty()) {
                   buffer.delete(0, buffer.length)
                }
                spaceCount = 0
                for (i in 0 until s.length) {
                    if (s[i] == ' ') {
                        spaceCount++
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button uses the gray background whenever the field is empty, on every step.
                val text = numberView.text
                if (text == null || text.isEmpty()) {
                    nextView.setBackgroundResource(R.drawable.shape_gray_button)
                } else {
                    nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
                }

                if (step == bankStepCard) {
                    afterLength = s!!.length
                    buffer.append(s.toString())
                    // There is no reformat when the length did not change, when there are at most
                    // 3 characters (no space needed yet), or when this call comes from the
                    // watcher's own setText. This early return also skips the button label update
                    // below.
                    if (afterLength == beforeLength || afterLength <= 3 || pendingFormat) {
                        pendingFormat = false
                        return
                    }
                    pendingFormat = true
                }

                // On the bank step an empty field gives the button the Bank2 label, and
                // onNextClicked then opens the bank list for it. Otherwise the label is Next.
                if (step == bankStepBank && s!=null && s.isEmpty()) {
                    nextView.text = LocaleController.getString("Bank2", R.string.Bank2)
                    nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
                } else {
                    nextView.text = LocaleController.getString("Next", R.string.Next)
                }

                // After the bank list has been opened, the bank field accepts only the chosen
                // bank's name, compared ignoring case. Any other non-empty text is cleared with a
                // centered toast, and the selection is dropped. The cleared field re-enters this
                // watcher with empty text, which this branch skips.
                if (step == bankStepBank && !numberView.text.toString().equals(selectedBank?.Name, true) && !canClose) {
                    val text = numberView.text.toString()
                    if (text.isNotEmpty()) { // 银行
                        val toast = Toast.makeText(parentActivity, LocaleController.getString("Bank2", R.string.Bank2), Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        numberView.setText("")
                        selectedBank = null
                    }
                }

            }
        })

        // Password steps reject any insertion once the edit would end at or past position 6, which
        // caps passwords at six characters: with six digits present, a seventh is dropped. On the
        // ali account step a single typed space is rejected. Otherwise input passes unchanged.
        // setFilters replaces any filters the layout set.
        var filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
            if ((step == aliStepPassword || step == bankStepPassword) && dend >= 6) {
                ""       ///  密码最长 6
            } else if (step == aliStepAccount && source == " ") {
                ""
            } else {
                source ?: ""
            }
        })

        numberView.setFilters(filters)

        nextView.setOnClickListener {
            onNextClicked(it)
        }
    }

    /**
     * Saves the field and advances one step, or submits on the last step. Blank input after
     * trimming never advances; on the bank step it opens the bank list instead.
     */
    private fun onNextClicked(view: View) {
        val length = numberView.getText().toString().trim().length

        /// 下一步的时候检查
        if (length == 0) {   ///  有些输入为空, 需要继续维持不动
            if (step == bankStepBank) {
                canClose = false
                presentFragment(BankListFragment())
            }
            return
        }

        // For ali, steps 0-2 save, advance and start the next step with an empty field; step 3,
        // the password, saves and starts requestBind.
        if (type == -1) {
            if (step != aliStepAccount) {
                actionBar.setBackTitle(LocaleController.getString("Pre", R.string.Pre))
            }

            if (step < aliStepPassword) {
                inputValues.put(step, stripSpaces(numberView.text.toString()))
                step++
                numberView.setText("")
                updateInputView()
            } else if (step == aliStepPassword) {
                inputValues.put(step, stripSpaces(numberView.text.toString()))
                requestBind()
            }
        } else if (type == -2) {
            if (step != bankStepCard) {
                actionBar.setBackTitle(LocaleController.getString("Pre", R.string.Pre))
            } else {
                actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back))
            }

            // For bank, steps 4-7 save and advance, and step 8 saves the password and submits. The
            // field is cleared before updateInputView, so a step with no stored value starts blank
            // while a stored one is restored.
            if (bankStepCard <= step && step < bankStepPassword) {
                inputValues.put(step, stripSpaces(numberView.text.toString()))  // 去除所有的空格
                step++

                numberView.setFocusableInTouchMode(if (step == bankStepBank) false else true)


                numberView.setText("")
                updateInputView()

                // Arriving at the bank step with no stored bank name opens the bank list right
                // away; a name kept from an earlier visit is shown instead.
                if (step == bankStepBank) {
                    val text = numberView.text.toString()
                    if (text.isEmpty()) { // 银行
                        canClose = false
                        presentFragment(BankListFragment())
                    }
                }
            } else if (step == bankStepPassword) {
                inputValues.put(step, stripSpaces(numberView.text.toString()))
                requestBind()
            }

        }
    }

    /**
     * Stops early when there is no network time or no bank has been chosen. It then generates a
     * key pair and sends its compressed EC public point, as hex, to exchangePublicKey. The reply
     * supplies the key id and key used to encrypt the password, and then the bind request is built
     * and sent.
     */
    private fun requestBind() {
        // A negative currentTime from connectionsManager is taken as no connection and shows
        // InternetError.
        if (connectionsManager.currentTime < 0) {
            ToastUtils2.showToast("InternetError", R.string.InternetError, this.parentActivity, Toast.LENGTH_LONG)
            return
        }

        if (selectedBank == null && type == -2) {
            Toast.makeText(parentActivity, "请选择合法银行", Toast.LENGTH_LONG).show()
            return
        }

        AndroidUtilities.hideKeyboard(numberView)

        var publicKey: String? = null  // 公钥 hex
        var publicKeyId = 0       // 密钥 ID

        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            // A null key pair is logged and the bind is abandoned before anything is sent.
            if (keyPair == null) {
                FileLog.v("Wallet-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.v("Wallet-> generate pubkey error 02"+e)
            e.printStackTrace()
        }

        val ecPublickey = keyPair?.public as BCECPublicKey
        publicKey = Utilities.bytesToHex(ecPublickey.q.getEncoded(true))

        // The button stays disabled during the key exchange. Each branch of the callback below
        // either re-enables it or shows the spinner for the bind request.
        nextView.isEnabled = false
        walletRequestManager.exchangePublicKey(publicKey!!) {
            AndroidUtilities.runOnUIThread {
                val exch = it[0] as ExchgPubKey
                // Only ERR_OK continues. Any other errno leaves the screen unchanged with no
                // message, and nextView is enabled again. The pubkeyid and public key from the
                // response replace the local hex key for encrypting the password.
                if (exch.errno == "ERR_OK") {
                    publicKeyId = exch.data.pubkeyid
                    publicKey = exch.data.publickey

                    // The request id passed to WalletRequestFactory.create is the same for both
                    // flows; only the JSON body differs.
                    val request = WalletRequestFactory.create(974328517L)
                    val body: String
                    if (type == -1) {
                        val aliAccount = inputValues[aliStepAccount]
                        val aliBindName = inputValues[aliStepName]
                        val aliCount = inputValues[aliStepNumber]
                        var bankPrivate = inputValues[aliStepPassword].toString()

                        // getAesPwdKey combines the password with the server's public key and the
                        // local key pair. An empty result is treated as a failed encryption: the
                        // button is re-enabled and nothing is sent.
                        bankPrivate = Utilities.getAesPwdKey(bankPrivate, publicKey, keyPair)
                        if (bankPrivate==""){
                            nextView.isEnabled = true
                            Toast.makeText(parentActivity, "aesCbcEncryptFailed",Toast.LENGTH_SHORT).show()
                            return@runOnUIThread
                        }

                        // Ali requests use clientflag 1 and send empty bankName and bankCard. time
                        // is connectionsManager.currentTime multiplied by 1000 as a Long.
                        body = Gson().toJson(BindAccountRequest(userId = userConfig.clientUserId,
                                time = connectionsManager.currentTime * 1000L,
                                paypwd = bankPrivate,
                                clientflag = 1,
                                aliPayName = aliBindName!!,
                                aliPayAccount = aliAccount!!,
                                aliPayMobile = aliCount!!,
                                bankName = "",
                                bankCard = "",
                                pubkeyid = publicKeyId))

                    } else if (type == -2) {
                        var bankPrivate: String
                        val bankPhoneNumber = inputValues[bankStepNumber]
                        val bankName = inputValues[bankStepBank]
                        val bankCard = inputValues[bankStepCard]
                        val bankUserName = inputValues[bankStepName]
                        bankPrivate = inputValues[bankStepPassword].toString()

                        bankPrivate = Utilities.getAesPwdKey(bankPrivate, publicKey, keyPair)
                        if (bankPrivate==""){
                            nextView.isEnabled = true
                            Toast.makeText(parentActivity, "aesCbcEncryptFailed",Toast.LENGTH_SHORT).show()
                            return@runOnUIThread
                        }

                        // Bank requests use clientflag 2 and reuse the ali-named fields.
                        // aliPayName gets the holder name, aliPayAccount the card number and
                        // aliPayMobile the phone number. bankName gets the selected bank's
                        // BankCode, and bankCard gets the bank name stored at the bank step.
                        body = Gson().toJson(BindAccountRequest(userId = userConfig.clientUserId,
                                time = connectionsManager.currentTime * 1000L,
                                paypwd = bankPrivate,
                                clientflag = 2,
                                aliPayName = bankUserName!!,
                                aliPayAccount = bankCard!!,
                                aliPayMobile = bankPhoneNumber!!,
                                bankName = selectedBank!!.BankCode,
                                bankCard = bankName!!,
                                pubkeyid = publicKeyId))
                    } else {
                        body = ""
                    }

                    nextView.isEnabled = false
                    loadingView.visibility = View.VISIBLE

                    // After sending, nextView and loadingView are restored only in
                    // didReceivedNotification, on bind success, bind failure or request failure.
                    walletRequestManager.sendPaymentRequest(request, body)
                } else {
                    nextView.isEnabled = true
                }
            }

        }
    }

    /**
     * Null or empty input yields ""; otherwise every space is removed, so "6222 0000 1111" becomes
     * "622200001111".
     */
    private fun stripSpaces(str: String?): String {
        return if (str == null || "" == str) {
            ""
        } else {
            str.replace(" ", "")
        }
    }

    fun getStepInfos() = stepInfos

    private fun resetCursor(cursor: EditTextBoldCursor) {
    }

    /**
     * Redraws the single input field for the current step: the title and hint from stepInfos, the
     * flow-wide description, the input type and any saved value. Callers must run it after every
     * step change, since nothing else updates these views.
     */
    private fun updateInputView() {
        if (step != aliStepAccount && step != bankStepCard) {
            actionBar.setBackTitle(LocaleController.getString("Pre", R.string.Pre))
        }

        val description = getStepInfos()[step]

        if (type == -1)
            descriptionView.text = aliBindHint
        else if (type == -2)
            descriptionView.text = bankBindHint

        // Tapping the field on the bank step opens the bank list. On other steps an empty listener
        // replaces it, so taps there do nothing extra.
        if (step == bankStepBank) {
            numberView.setOnClickListener {
                presentFragment(BankListFragment())
            }
        } else {
            numberView.setOnClickListener { }
        }

        numberTitleView.setText(description.title)

        numberView.hint = description.des

        val inputValue = inputValues[step]

        // Password steps use a hidden numeric keyboard, the phone and card steps a numeric one,
        // and the remaining steps plain text.
        if (step == aliStepPassword || step == bankStepPassword) {   // 密码
            numberView.inputType = (InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER)
        } else if (step == aliStepNumber || step == bankStepNumber || step == bankStepCard) {   ///  手机号码  和银行卡号
            numberView.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            numberView.inputType = InputType.TYPE_CLASS_TEXT                   ///  其他的都是输入文字
        }
        // A saved value is restored with the cursor at its end. With none, the field keeps the
        // text the caller left and the cursor goes to 0.
        if (inputValue != null) {
            numberView.setText(inputValue)
        }
        numberView.setSelection(inputValue?.length ?: 0)
    }

}
