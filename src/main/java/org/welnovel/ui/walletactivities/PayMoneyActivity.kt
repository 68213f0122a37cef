/*
 * Shows a payment screen for sending money to one user: the payee's name and avatar, an amount
 * field checked against server limits, an optional remark, and a confirm button that hands off to
 * PayConfirmActivity. Callers chain the with* methods to fill the argument Bundle, which
 * onFragmentCreate reads into fields before createView builds the views. Once the view is built, a
 * key report request is sent, wallet status is fetched to guide the user to set a pay password or
 * email, and the payee's full profile is loaded. Limits arrive through a systemLimitsLoaded
 * notification and feed both the live amount check and the confirm tap, and a failed key report
 * closes the screen.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.text.DecimalFormat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.Keyid
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SystemLimits
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.UserState
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.RequestCallback
import org.welnovel.ui.redpacket.jsondata.RpmNotificationInfo
import org.welnovel.tgnet.ApiTypes

/**
 * Observes four wallet and limit events for its whole lifetime; of these, only systemLimitsLoaded
 * and walletRequestFailed change its state.
 */
class PayMoneyActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private lateinit var tvPayTo: TextView

    private lateinit var tvConfirm: TextView

    private lateinit var etAmount: EditText

    private lateinit var etReason: EditText

    private lateinit var tvAmount: TextView

    private lateinit var tvReson: TextView

    private lateinit var avatarView: BackupImageView

    private lateinit var tvMoneyIcon: TextView

    private lateinit var tvError: TextView

    private lateinit var layoutAddReason: LinearLayout

    private lateinit var layoutEnterReason: LinearLayout

    /**
     * Tracks whether the remark entry row is showing. It starts collapsed and is flipped by each
     * tap on the add-remark row.
     */
    private var reasonExpanded: Boolean = false

    private lateinit var tvWithIn: TextView

    /**
     * Both stay 0 until systemLimitsLoaded arrives, and while either is 0 the amount is not
     * range-checked and confirm stays enabled.
     */
    private var minAmount = 0F
    private var maxAmount = 0F

    /**
     * Latest wallet status from requestRpmResult, used to pick which setup dialog to show.
     */
    private var rpmResult: RpmNotificationInfo.GetRpmResultJsonData_v2? = null

    /**
     * Kept from createView so the text watcher can load button drawables; the watcher dereferences
     * it with !!, so it relies on createView having run.
     */
    private var context: Context? = null

    /**
     * Copied from the argument Bundle in onFragmentCreate; any key a caller did not set leaves 0
     * here, and remark falls back to an empty string.
     */
    private var userId = 0
    private var amount = 0f
    private var remark = ""
    private var accessHash = 0L

    /**
     * Created with the fragment and set as its arguments in init, so with* calls made before the
     * fragment is shown write straight into its arguments.
     */
    private val bundle = Bundle()

    init {
        arguments = bundle
    }

    /**
     * Each with* method stores one value and returns this, so calls chain, e.g.
     * PayMoneyActivity().withUserId(id).withAmount(10f).
     */
    fun withUserId(userId: Int) : PayMoneyActivity {
        bundle.putInt("userId", userId)
        return this
    }

    fun withAmount(amount: Float) : PayMoneyActivity {
        bundle.putFloat("amount", amount)
        return this
    }

    fun withRemark(remark: String) : PayMoneyActivity {
        bundle.putString("remark", remark)
        return this
    }

    fun withAccessHash(accessHash: Long): PayMoneyActivity {
        bundle.putLong("accessHash", accessHash)
        return this
    }

    /**
     * Subscribes before reading arguments; onFragmentDestroy removes the same four events, so the
     * two lists must be changed together. Returning true lets creation proceed.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletResponseReceived)
        notificationCenter.addObserver(this, NotificationCenter.systemLimitsLoaded)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletInfoUpdated)

        arguments?.let {
            userId = it.getInt("userId", 0)
            amount = it.getFloat("amount", 0f)
            remark = it.getString("remark", "")
            accessHash = it.getLong("accessHash", 0L)
        }
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletResponseReceived)
        notificationCenter.removeObserver(this, NotificationCenter.systemLimitsLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoUpdated)
    }

    override fun createView(context: Context?): View {
        this.context = context
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground))
        actionBar.setCastShadows(false)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("Pay", R.string.Pay))

        actionBar.createMenu()
        // Id -1 is the back item; any other menu id is ignored.
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                }
            }
        }
        fragmentView = View.inflate(context, R.layout.activity_pay_money_setting, null)
        initViews(fragmentView)
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))

        // Sent each time the view is built; walletRequestFailed matches this same request id to
        // close the screen when it fails.
        reportKeyId()
        return fragmentView
    }

    /**
     * Posts the connection's auth key id, wrapped in Keyid and serialized to JSON with Gson, as
     * the body of a wallet request created for that id.
     */
    private fun reportKeyId() {
        val keyRequest = WalletRequestFactory.create(14902525L)
        walletRequestManager.sendPaymentRequest(keyRequest, Gson().toJson(Keyid(connectionsManager.authKeyId)), 1)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Only limit loading and request failure are handled; the other two registered events fall
     * through the when with no effect.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.systemLimitsLoaded -> {
                if (args.isNotEmpty()) {
                    args[0].let {
                        if (it is SystemLimits) {
                            val limits = it
                            // Limits arrive in scaled units and are divided by amountScale (100).
                            // For example, c2bSingleMoneyMin 100 gives 1.0 and
                            // c2bSingleMoneyMax 500000 gives 5000.0. The amount checks compare
                            // against these floats.
                            minAmount = (limits.c2bSingleMoneyMin / amountScale)
                            maxAmount = (limits.c2bSingleMoneyMax / amountScale)

                            val decimalFormat = DecimalFormat("0.00")
                            maxAmountText = decimalFormat.format(maxAmount)

                        }
                    }
                }
            }
            NotificationCenter.walletRequestFailed -> {
                // A failure is acted on only when it carries four arguments, the request id at
                // index 3 and an Int error code at index 2; any other failure is ignored. The
                // screen closes 300 ms after the error toast is shown.
                if (args.size == 4) {
                    args[3].let {
                        if (it is Long && it == 14902525L) {
                            args[2].let {err ->
                                if (err is Int) {
                                    Toast.makeText(parentActivity, WalletUtils.getErrorMsg(err), Toast.LENGTH_SHORT).show()
                                    AndroidUtilities.runOnUIThread({finishFragment()}, 300)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the no-password dialog unless payPassword is exactly "1", so a null state or null
     * password also shows it. Cancel closes this screen; OK opens SetPasswordFragment with type 0
     * and removes this fragment from the stack so back does not return here.
     */
    private fun showPayPasswordGuide(userState: UserState?) {
        if (!userState?.payPassword.equals("1")) {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
                finishFragment()
            }
            builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { dialog, which ->
                val settingsBundle = Bundle()
                settingsBundle.putInt("type", 0)
                val paySettings = SetPasswordFragment(settingsBundle)
                presentFragment(paySettings)
                removeSelfFromStack()
                finishFragment()
            }
            showDialog(builder.create())
        }
    }

    /**
     * Asks for wallet status and handles it on the UI thread. A null or empty list, or a first
     * item of another type, changes nothing. A missing pay password takes priority: its dialog is
     * shown and the email check is skipped, so a missing email is checked only when a password
     * exists.
     */
    private fun loadRpmResult() {
        walletRequestManager.requestRpmResult {
            AndroidUtilities.runOnUIThread {
                it?.apply {
                    if (it.isNotEmpty()) {
                        val obj = it[0]
                        if (obj is RpmNotificationInfo.GetRpmResultJsonData_v2) {
                            rpmResult = obj
                            if (!rpmResult!!.hasPayPassword()) {
                                // After 200 ms, shows a dialog that cannot be dismissed by back or
                                // an outside tap, so the user must choose Cancel to close or OK to
                                // set a password with type 0.
                                ApplicationLoader.appHandler.postDelayed({
                                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                                    builder.setTitle(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
                                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
                                        finishFragment()
                                    }
                                    builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { dialog, which ->
                                        val settingsBundle = Bundle()
                                        settingsBundle.putInt("type", 0)
                                        val paySettings = SetPasswordFragment(settingsBundle)
                                        presentFragment(paySettings)
                                        removeSelfFromStack()
                                        finishFragment()
                                    }
                                    val alertDialog = builder.create()
                                    showDialog(alertDialog)
                                    alertDialog.setCanceledOnTouchOutside(false)
                                    alertDialog.setCancelable(false)
                                }, 200)
                                return@runOnUIThread
                            }
                            if (!rpmResult!!.hasEmail()) {
                                // The email dialog opens SetPasswordFragment with type 2 and
                                // isfromsend true; unlike the password dialog it keeps the default
                                // cancel behaviour.
                                ApplicationLoader.appHandler.postDelayed({
                                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                                    builder.setTitle(LocaleController.getString("NoEmailGuide", R.string.NoEmailGuide))
                                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
                                        finishFragment()
                                    }
                                    builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { dialog, which ->
                                        val settingsBundle = Bundle()
                                        settingsBundle.putInt("type", 2)
                                        settingsBundle.putBoolean("isfromsend", true)
                                        val paySettings = SetPasswordFragment(settingsBundle)
                                        presentFragment(paySettings)
                                        removeSelfFromStack()
                                        finishFragment()
                                    }
                                    showDialog(builder.create())
                                }, 200)
                            }

                        }
                    }
                }
            }}
    }

    private fun initViews(view: View) {
        avatarView = view.findViewById(R.id.avatar) as BackupImageView
        avatarView.setRoundRadius(AndroidUtilities.dp(50f))
        layoutEnterReason = view.findViewById(R.id.layoutEnterReason) as LinearLayout
        tvMoneyIcon= view.findViewById(R.id.tvMoneyIcon) as TextView
        etAmount = view.findViewById(R.id.etAmount) as EditText
        // Limits input to two decimal places; the range check happens in the watcher below.
        val filter = DecimalDigitsInputFilter()
        etAmount.filters = arrayOf(filter)
        etAmount.hint = LocaleController.getString("PleaseEnterAmount", R.string.PleaseEnterAmount)
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text counts as 0, and unparsable text such as "." also becomes 0, so with
                // limits loaded a lone point shows the minimum message.
                val curValue = try {
                    if (s.toString() != "") s.toString().toFloat() else 0F
                } catch (e: Exception) {
                    0F
                }
                val length = s!!.length
                // Example with limits 1.0 and 5000.0: "0.5" disables confirm and shows the minimum
                // message with "1.0"; "6000" shows the maximum message with maxAmountText
                // "5000.00"; "20" enables confirm and hides the error; clearing the field hides
                // both the error and the currency icon.
                if (minAmount > 0 && maxAmount > 0) {
                    if (length > 0 && curValue >= minAmount && curValue <= maxAmount) {
                        tvMoneyIcon.visibility = View.VISIBLE
                        tvConfirm.isEnabled = true
                        tvConfirm.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.btn_confirm_blue_bg_ok))
                        tvError.visibility = View.GONE
                    } else {
                        tvConfirm.isEnabled = false
                        tvConfirm.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.btn_confirm_blue_bg))
                        if (length > 0) {
                            tvError.visibility = View.VISIBLE
                            if (curValue < minAmount) {
                                tvError.text = String.format(LocaleController.getString("MoneyLimitMin", R.string.MoneyLimitMin),
                                        minAmount.toString()
                                )
                            } else if (curValue > maxAmount) {
                                tvError.text = String.format(LocaleController.getString("MoneyLimitMax", R.string.MoneyLimitMax),
                                        maxAmountText
                                )
                            }
                        } else {
                            tvError.visibility = View.GONE
                            tvMoneyIcon.visibility = View.GONE
                        }
                    }
                } else {
                    // Before limits are loaded, any text, even empty, leaves confirm enabled; the
                    // tap handler then ignores text that does not parse.
                    tvConfirm.isEnabled = true
                    tvConfirm.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.btn_confirm_blue_bg_ok))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etReason = view.findViewById(R.id.etReason) as EditText
        etReason.hint = LocaleController.getString("PleaseEnterNote", R.string.PleaseEnterNote)
        tvError = view.findViewById(R.id.tvError) as TextView
        tvConfirm = view.findViewById(R.id.tvConfirm) as TextView
        tvConfirm.text = LocaleController.getString("PayConfirm", R.string.PayConfirm)
        tvConfirm.setOnClickListener {
            // Empty or unparsable text is no amount yet: the tap does nothing.
            val curValue = try {
                etAmount.text.toString().toFloat()
            } catch (e: Exception) {
                return@setOnClickListener
            }
            // Repeats the watcher's range test at tap time, since confirm may have been enabled
            // before limits arrived.
            if (minAmount > 0 && maxAmount > 0) {
                if (!(curValue >= minAmount && curValue <= maxAmount)) {
                    tvError.visibility = View.VISIBLE
                    if (curValue < minAmount) {
                        tvError.text = String.format(LocaleController.getString("MoneyLimitMin", R.string.MoneyLimitMin),
                                minAmount.toString()
                        )
                    } else if (curValue > maxAmount) {
                        tvError.text = String.format(LocaleController.getString("MoneyLimitMax", R.string.MoneyLimitMax),
                                maxAmountText
                        )
                    }
                } else {
                    tvError.visibility = View.GONE
                    submitPayment()
                }
            } else {
                submitPayment()
            }

        }
        layoutAddReason = view.findViewById(R.id.layoutAddReason) as LinearLayout
        // Each tap toggles the remark row, and opening it also focuses the remark field. Hiding
        // the row does not clear its text, so a hidden remark is still sent.
        layoutAddReason.setOnClickListener {
            if (reasonExpanded) {
                layoutEnterReason.visibility = View.GONE
            } else {
                layoutEnterReason.visibility = View.VISIBLE
                etReason.requestFocus()
            }
            reasonExpanded = !reasonExpanded
        }
        tvPayTo = view.findViewById(R.id.tvPayTo) as TextView
        tvAmount = view.findViewById(R.id.tvAmount) as TextView
        tvAmount.text = LocaleController.getString("PayAmount", R.string.PayAmount)
        tvReson = view.findViewById(R.id.tvReson) as TextView
        tvReson.text = LocaleController.getString("AddRemark", R.string.AddRemark)
        tvWithIn = view.findViewById(R.id.tvWithIn) as TextView
        tvWithIn.text = LocaleController.getString("withIn", R.string.withIn)

        // A preset amount is shown and locked; setText runs the watcher above, so the confirm
        // state matches it at once.
        if (amount > 0f) {
            etAmount.setText(amount.toString())
            etAmount.isEnabled = false
        }

        // Both loads start after all views are bound, since their callbacks write to avatarView
        // and tvPayTo and may show dialogs.
        loadRpmResult()
        loadPayeeInfo()

    }

    /**
     * Passes the amount parsed from the field, the remark text and the payee id to
     * PayConfirmActivity and opens it on top of this screen, which stays in the stack. Both
     * callers reach here only after the amount text has parsed.
     */
    private fun submitPayment() {
        val intent = PayConfirmActivity()
        intent.setAmount(etAmount.text.toString().toFloat())
                .setRemark(etReason.text.toString())
                .setUserId(userId)
        presentFragment(intent)
    }

    /**
     * Shared as the placeholder while a photo loads and as the whole avatar when the payee has no
     * photo.
     */
    private var imageReceiver = AvatarDrawable()

    /**
     * Requests the full profile through a minimal user holding only id and access hash. An empty
     * result, a null user_full or a null user leaves the header unchanged, and errors are ignored.
     * With a photo, the small size is preferred and the big one is used when small is null, loaded
     * at 50_50 with the drawable as placeholder.
     */
    private fun loadPayeeInfo() {
        val user = TLRPC.TLUser()
        user.id = userId
        user.access_hash = accessHash
        getMessagesController().loadFullUser(user, 0, true, object : RequestCallback {
            override fun onResult(vararg o: Any?) {
                if (o.isEmpty()) {
                    return
                }
                val userFull = o[0] as ApiTypes.UserFullInfo
                val info = userFull.user_full ?: return

                info.user?.let {
                    imageReceiver.setInfo(it)
                    it.photo?.let {user_photo ->
                        avatarView.setImageWithExtension((user_photo.photo_small ?: user_photo.photo_big), "50_50", null, imageReceiver)
                    } ?: avatarView.setImageDrawable2(imageReceiver)
                    val userName = UserObjectUtils.getFullName(it)
                    // The localized prefix is joined directly to the full name, with no separator
                    // added here.
                    tvPayTo.text = LocaleController.getString("PayTo", R.string.PayTo) + userName
                }
            }

            override fun onError(messge: String) {

            }
        })
    }

    /**
     * Divisor that turns the server's scaled limits into display units.
     */
    private val amountScale = 100f

    /**
     * Maximum formatted with two decimals for the maximum message; empty until limits load.
     */
    private var maxAmountText = ""

    // Rejects an edit whose result would have more than two digits after the decimal point.
    class DecimalDigitsInputFilter : InputFilter {
        /**
         * dest is the current text and dstart..dend the span being replaced by source from start
         * to end, so the text is rebuilt as it would read after the edit and checked before
         * accepting.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            dest?.apply {
                // With "12.34" in the field a digit before the point is accepted, one after it
                // returns "". Deleting still works because its replacement text is empty.
                val text = replaceRange(dstart, dend, source?.subSequence(start, end) ?: "").toString()
                if (text.contains(".") && text.substring(text.indexOf('.') + 1).length > 2) return ""
            }
            // Returning the source unchanged accepts the edit.
            return source ?: ""
        }
    }
}
