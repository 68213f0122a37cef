/*
 * Provides a single-line text editor for writing a greeting to a nearby user, configured through
 * arguments for the title, menu text, default text, maxLength, breakLine and canEmpty. The menu
 * button's id decides the mode. Without menuItemText it sends the greeting through nearbyManager
 * and waits for a nearbyGreetingResult notification. With menuItemText it hands the trimmed text
 * to inputCallback and closes. The observer is added in onFragmentCreate and removed in
 * onFragmentDestroy, so results are only handled while the fragment exists.
 */
package org.welnovel.ui.nearby.ui

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.Switch
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.cells.DividerCell
import org.welnovel.ui.moment.db.dbmodel.SettingDM
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.nearby.DistanceFormatter
import org.welnovel.tgnet.ApiTypes

class GreetingFragment constructor(user: TLRPC.User?, dis: Double?) : BaseFragment(),
    NotificationCenter.NotificationCenterDelegate {

    /**
     * This is the recipient; sendGreeting dereferences it with !!, so it must be set before
     * anything is sent.
     */
    var user: TLRPC.User? = user
    /**
     * The distance is passed unchanged to reportDialogInfo.
     */
    var distance: Double? = dis
    var title: String? = null
    var menuItemText: String? = null
    var inputCallback: InputCallback? = null
    /**
     * The button gets this id only when no menuItemText is given; with menuItemText it gets
     * cancelActionId instead and takes the callback path.
     */
    val sendActionId = 2
    val cancelActionId = -2
    var defaultText: String? = null
    var breakLine = false
    var canEmpty = false
    var sendButton: TextView? = null
    var inputField: EditText? = null
    var counterView: TextView? = null
    /**
     * This is only consulted when something assigns it; it decides, together with
     * initialSwitchState and mode, whether DistanceFormatter.report is called.
     */
    var toggleSwitch: Switch? = null
    var settings: SettingDM? = null
    /**
     * Modes 3 and 4 force the distance report even when the switch was not toggled.
     */
    var mode: Int = 0
    var initialSwitchState = false

    /**
     * This drives both the input length filter and the remaining-characters counter.
     */
    var maxLength: Int = 60

    private fun showKeyboard() {
        AndroidUtilities.showKeyboard(inputField)
    }

    /**
     * This leaves user null and distance 0.0, which suits the callback mode; the send path needs a
     * user.
     */
    constructor() : this(null, 0.0)

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, org.welnovel.messenger.NotificationCenter.nearbyGreetingResult)
        // Each setting keeps its default when no arguments bundle exists, and maxLength also falls
        // back to 60 when the key is missing.
        title = if (arguments != null) arguments!!.getString("title") else null
        menuItemText = if (arguments != null) arguments!!.getString("menuItemText") else null
        defaultText = if (arguments != null) arguments!!.getString("defaultText") else null
        maxLength = if (arguments != null) arguments!!.getInt("maxLength", 60) else 60
        breakLine = if (arguments != null) arguments!!.getBoolean("breakLine", false) else false
        canEmpty = if (arguments != null) arguments!!.getBoolean("canEmpty", false) else false
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, org.welnovel.messenger.NotificationCenter.nearbyGreetingResult)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title)
        } else {
            actionBar.setTitle(LocaleController.getString("NearbyGreeting", R.string.NearbyGreeting))
        }
        val actionBarActionModeItems = actionBar.createMenu()
        sendButton = TextView(context)
        if (TextUtils.isEmpty(menuItemText)) {
            sendButton!!.text = LocaleController.getString("Send", R.string.Send)
        } else {
            sendButton!!.text = menuItemText
        }
        sendButton!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        sendButton!!.setTextColor(Theme.getColor("key_greeter_location_tipcolor"))
        sendButton!!.gravity = Gravity.CENTER_VERTICAL
        actionBarActionModeItems.addItem(
            if (TextUtils.isEmpty(menuItemText)) sendActionId else cancelActionId,
            sendButton
        )
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                } else if (id == sendActionId) {
                    sendGreeting()
                } else {
                    if (inputCallback != null) {
                        inputCallback!!.onResult(inputField!!.text.toString().trim())
                    }
                    finishFragment()
                }
            }
        })
        val ll = LinearLayout(context)
        fragmentView = ll
        ll.orientation = LinearLayout.VERTICAL
        ll.setBackgroundColor(Theme.getColor("key_greeter_userinfo_bg"))
        val topDivider = DividerCell(context)
        ll.addView(topDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1))
        topDivider.setPaintColor(Theme.getColor("divider"))
        val content = FrameLayout(context)
        content.setBackgroundColor(Theme.getColor("key_greeter_nearbypeo_sheetbg"))
        val contentTopDivider = DividerCell(context)
        content.addView(contentTopDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP))
        contentTopDivider.setPaintColor(Theme.getColor("divider"))
        val editText = EditText(context)
        // The LengthFilter caps typed text at maxLength characters, which keeps the counter from
        // going below zero.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        inputField = editText
        editText.background = null
        editText.setTextColor(Theme.getColor("moment_sendTextColor"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.isFocusable = true
        }
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The counter shows the characters left, for example 60 - 12 = 48 when
                    // maxLength is 60 and 12 characters are typed.
                    counterView?.setText(Integer.toString(maxLength - s.length))
                    // && binds tighter than ||, so the button is disabled when the text still
                    // equals defaultText, or when it is blank and canEmpty is false.
                    if (s.toString() == defaultText || !canEmpty && TextUtils.isEmpty(s.toString().trim())) {
                        sendButton?.setTextColor(
                            Theme.getColor("key_greeter_location_tipcolor")
                        )
                        sendButton?.isEnabled = false
                    } else {
                        sendButton?.setTextColor(
                            Theme.getColor("key_greeter_userinfo_reply")
                        )
                        sendButton?.isEnabled = true
                    }
                }
            }
        })

        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes Enter when breakLine is false; otherwise the key gets
                // its default handling.
                return if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && !breakLine) {
                    true
                } else false
            }
        })
        content.addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 20f, 5f, 40f, 5f))
        val counter = TextView(context)
        counterView = counter
        counter.setText(Integer.toString(maxLength))
        counter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        context.resources?.let { counter.setTextColor(it.getColor(R.color.rpm_event_hint)) }
        content.addView(counter, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.RIGHT or Gravity.CENTER_VERTICAL, 0f, 0f, 20f, 0f))

        if (!TextUtils.isEmpty(defaultText)) {
            // A long default text is truncated before it is shown, for example 70 characters
            // become 60, so the counter reads 0 rather than a negative number.
            if (defaultText!!.length > maxLength) defaultText = defaultText!!.substring(0, maxLength)
            editText.setText(defaultText)
            editText.setSelection(defaultText!!.length)
            counter.text = "${maxLength - defaultText!!.length}"
        } else {
            // With no default text the button starts disabled until the watcher sees acceptable
            // input.
            sendButton?.isEnabled = false
        }

        val contentBottomDivider = DividerCell(context)
        content.addView(contentBottomDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM))
        contentBottomDivider.setPaintColor(Theme.getColor("divider"))
        ll.addView(
            content,
            LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                0f,
                20f,
                0f,
                0f
            )
        )

        // The keyboard request runs 300 ms later, after createView has returned the view.
        AndroidUtilities.runOnUIThread(Runnable {
            showKeyboard()
        }, 300)
        return fragmentView
    }

    /**
     * This flag blocks a second send while one is pending; only a TL_error result clears it.
     */
    var isSending: Boolean = false
    fun sendGreeting() {
        if (isSending) return
        val msgText = inputField?.text.toString()
        // Blank text is rejected before the flag is set, so sending never allows empty text,
        // whatever canEmpty says.
        if (msgText.trim().isEmpty()) return
        isSending = true

        // The report is made only when a switch exists and its state differs from the initial one,
        // or when mode is 3 or 4; a checked switch sends 0 and an unchecked one sends 1.
        if (toggleSwitch != null && (toggleSwitch!!.isChecked != initialSwitchState || mode == 3 || mode == 4)) {
            DistanceFormatter.report(user?.id, if (toggleSwitch!!.isChecked) 0 else 1)
        }

        val res = ApiTypes.DialogInfo()
        res.target_name = UserObjectUtils.getFullName(user)
        res.caller_name = UserObjectUtils.getFullNameWithSpace(userConfig.currentUser, true)
        res.content = msgText
        res.uid = userConfig.clientUserId
        res.to_uid = user!!.id
        res.dialog_id = ""
        // The result arrives asynchronously as a nearbyGreetingResult notification, handled in
        // didReceivedNotification.
        nearbyManager.reportDialogInfo(res, 1, distance)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == org.welnovel.messenger.NotificationCenter.nearbyGreetingResult) {
            // Any other payload type is ignored, which leaves isSending set.
            val response = args[0]
            if (response is ApiTypes.NearResponse) {
                MomentMediaHelper.getInstance().showToast(LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess))
                // On success a loading animation is shown that cannot be dismissed, and the
                // fragment closes when the animation ends.
                val loadingDialog = LottieLoadingDialog(parentActivity)
                showDialog(loadingDialog)
                loadingDialog.play()
                loadingDialog.setCancelable(false)
                loadingDialog.setCanceledOnTouchOutside(false)
                loadingDialog.setOnAnimEnd { finishFragment() }
            } else if (response is TLRPC.TL_error) {
                // Clearing the flag here lets the user retry after the error text is shown.
                isSending = false
                MomentMediaHelper.getInstance().showToast(response.text)
            }
        }
    }


    /**
     * In callback mode this receives the trimmed input just before the fragment closes.
     */
    interface InputCallback {
        fun onResult(inputText: String)
    }
}
