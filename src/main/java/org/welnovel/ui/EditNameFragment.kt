/*
 * Lets the current user change their first and last name and send the change to the server.
 * createView builds the action bar first, then the two single-line inputs with remaining-character
 * counters, and then fills the inputs with the names read when the fragment was constructed. Every
 * edit strips leading spaces, updates that field's counter and decides again whether the done item
 * is enabled. Tapping done sends an update-profile request. A returned user is written into the
 * user config, the cached full info, stored preferences and interface notifications before the
 * screen closes, while an error shows an alert.
 */
package org.welnovel.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.EditTextBoldCursor
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.tgnet.ApiTypes

class EditNameFragment : BaseFragment() {

    private var firstNameField: EditTextBoldCursor? = null
    private var firstNameCounter: TextView? = null

    private var lastNameField: EditTextBoldCursor? = null
    private var lastNameCounter: TextView? = null

    private var doneButton: ActionBarMenuItem? = null
    /**
     * Read once at construction, with an empty string when there is no current user.
     * refreshDoneButton compares against these values, so later changes to the current user do not
     * move this baseline.
     */
    private val initialFirstName = getUserConfig().getCurrentUser()?.first_name ?: ""
    private val initialLastName = getUserConfig().getCurrentUser()?.last_name ?: ""

    /**
     * Created in createContentView and shown by saveProfile while the request is in flight.
     */
    private var progressDialog:LottieLoadingDialog?=null

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("MyName", R.string.MyName))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // Item id 1 is routed to saveProfile by the listener below, and -1 is the back button,
        // which closes the screen.
        doneButton = actionBar.createMenu().addItem(1, LocaleController.getString("Completed", R.string.Completed))
        // Starts in the disabled look. refreshDoneButton switches the clickability and colour
        // after every edit.
        doneButton?.isClickable = false
        doneButton?.setTextColor(Theme.getColor("key_profile_detail_content"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when(id){
                    -1 -> finishFragment()
                    1 -> saveProfile()
                }
            }
        })

    }

    /**
     * Must run after createContentView, because it writes into the fields created there. setText
     * also fires the text watchers, which call refreshDoneButton, so doneButton must already
     * exist.
     */
    private fun populateFields() {
        firstNameField?.setText(initialFirstName)
        lastNameField?.setText(initialLastName)
        // Sets the counters explicitly so both show a value straight away, even for empty names.
        updateCharCounter(true)
        updateCharCounter(false)
    }

    private fun createContentView(context: Context): View {
        progressDialog = LottieLoadingDialog(context)
        val frameLayout = FrameLayout(context)

        val container = FrameLayout(context).apply {
            background = Theme.createRoundRectDrawable(
                AndroidUtilities.dp(10f),
                Theme.getColor("key_dayffffff_night1C1C1E")
            )
        }

        firstNameField = EditTextBoldCursor(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackground(null)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            setCursorSize(AndroidUtilities.dp(20f))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setCursorWidth(1.5f)
            setMaxLines(1)
            setSingleLine(true)
            setHintTextColor(Theme.getColor(Theme.key_hint_textColor))
            hint = LocaleController.getString("FirstName", R.string.FirstName)
            setImeOptions(EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI)
            setOnEditorActionListener { v, actionId, event -> onFirstNameEditorAction(v, actionId, event) }
            // The length filter caps typing at the limit, so the counter normally stays at zero or
            // above.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(AndroidUtilities.MAX_FIRST_NAME_LENGTH))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null) return

                    // Strip leading spaces
                    if (editable.toString().startsWith(" ")) {
                        val strLength = editable.length
                        for (i in 0 until strLength) {
                            // Checks the live contents on each pass, not a snapshot. Each delete
                            // re-enters this watcher, and those nested calls may already have
                            // removed further spaces before control returns here.
                            if (editable.toString().startsWith(" ")) {
                                editable.delete(0, 1)
                            } else {
                                break
                            }
                        }

                        // Reassigning the text fires this watcher again. That call finds no
                        // leading space and only refreshes the button and counter.
                        firstNameField?.text = editable
                    }

                    refreshDoneButton()
                    updateCharCounter(true)
                }
            })
        }

        firstNameCounter = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setSingleLine(true)
            setTextColor(Theme.getColor(Theme.key_hint_textColor))
        }

        lastNameField = EditTextBoldCursor(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackground(null)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
            setMaxLines(1)
            setSingleLine(true)
            setImeOptions(EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI)
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(AndroidUtilities.MAX_LAST_NAME_LENGTH))
            setHintTextColor(Theme.getColor(Theme.key_hint_textColor))
            hint = LocaleController.getString("LastName", R.string.LastName)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null) {
                        // Strip leading spaces
                        if (editable.toString().startsWith(" ")) {
                            val strLength = editable.length
                            for (i in 0 until strLength) {
                                if (editable.toString().startsWith(" ")) {
                                    editable.delete(0, 1)
                                } else {
                                    break
                                }
                            }
                            lastNameField?.text = editable
                        }
                    }

                    updateCharCounter(false)
                    refreshDoneButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }

        lastNameCounter = TextView(context).apply {
            gravity = Gravity.CENTER
            setSingleLine(true)
            setTextColor(Theme.getColor(Theme.key_hint_textColor))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }

        container.apply {
            // The 35dp right margin keeps the text clear of the 23dp-wide counter, which sits 16dp
            // from the right edge.
            addView(firstNameField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44f, Gravity.LEFT or Gravity.TOP, 16f, 0f, 35f, 0f))
            addView(firstNameCounter, LayoutHelper.createFrame(23, 44f, Gravity.RIGHT or Gravity.TOP, 0f, 0f, 16f, 0f))
            val divider = View(context).apply {
                setBackgroundColor(Theme.getColor(Theme.key_divider))
            }
            // The 1dp divider sits at a 44dp top offset, which is why the second row starts at
            // 45dp.
            addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.LEFT or Gravity.TOP, 16f, 44f, 0f, 0f))
            addView(lastNameField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44f, Gravity.LEFT or Gravity.TOP, 16f, 45f, 35f, 0f))
            addView(lastNameCounter, LayoutHelper.createFrame(23, 44f, Gravity.RIGHT or Gravity.TOP, 0f, 45f, 16f, 0f))
        }

        frameLayout.addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 16f, 10f, 16f, 0f))

        return frameLayout
    }

    private fun onFirstNameEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Next action moves focus to the last-name field. Other actions are ignored here.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            lastNameField?.requestFocus()
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false
    }

    private fun saveProfile() {
        progressDialog?.show()
        val req = ApiTypes.UpdateProfileRequest()
        // Sends the text exactly as it appears in the field, so trailing spaces are kept. A
        // missing field sends an empty string.
        req.first_name = firstNameField?.text?.toString()?:""
        req.last_name = lastNameField?.text?.toString()?:""
        getConnectionsManager()
            .sendRequest(req) { response, error ->
                AndroidUtilities.runOnUIThread {
                    // Runs for every outcome, before the result is checked.
                    progressDialog?.play()
                    // Only a User response counts as success. A response of any other type with no
                    // error leaves the screen open and shows no alert.
                    if (response is TLRPC.User) {
                        // If no full info is cached, the ?. chain skips the nested user update,
                        // and null is passed on to serialization and the notification.
                        val finalUserFullInfo = messagesController.getUserFullInfo()
                        finalUserFullInfo?.user_full?.user = response
                        getUserConfig().setCurrentUser(response)
                        messagesController.putUser(response, false)
                        val editor = AppConfig3.Companion.getInstance().getPreferences().edit()
                        // Stores the serialized full info under "selfUserInfo" in the preferences
                        // from AppConfig3.
                        editor?.putString("selfUserInfo", AndroidUtilities.serializeUserFullInfo(finalUserFullInfo))
                        editor?.apply()
                        // Listeners are notified only after config, cache and preferences are
                        // updated, so they read the new name.
                        notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, 1)
                        notificationCenter.postNotificationName(NotificationCenter.userInfoDidLoad, response.id, finalUserFullInfo)
                        finishFragment()
                    } else if (error != null) {
                        // Matches on the error text prefix. Any other error text falls back to the
                        // generic failure message.
                        val string = if (error.text.startsWith("CONTAINS_SENSITIVE_WORDS")) {
                            LocaleController.getString("SensitiveWords", R.string.SensitiveWords)
                        } else {
                            LocaleController.getString("AboutUpdateFailed", R.string.AboutUpdateFailed)
                        }
                        AlertDialogHelper.showSimpleAlert(this, string)
                    }
                }
            }
    }

    private fun updateCharCounter(isFirstName: Boolean) {
        // The boolean selects the limit, field and counter as a set, so one method serves both
        // rows.
        val max = if (isFirstName) AndroidUtilities.MAX_FIRST_NAME_LENGTH else AndroidUtilities.MAX_LAST_NAME_LENGTH
        val field = if (isFirstName) firstNameField else lastNameField
        val counter = if (isFirstName) firstNameCounter else lastNameCounter
        val textLength = field?.text?.length?:0
        // Shows the remaining characters, clamped at zero. With a limit of 64 and the text "Ann",
        // it shows 61.
        counter?.text = Math.max(max - textLength, 0).toString()
    }

    /**
     * Disables done when the first name is empty, even if the last name changed. It also disables
     * done when both names equal their construction-time values, and enables it in every other
     * case. For example, with an initial "Ann" and "", typing "Anna" enables it, and deleting back
     * to "Ann" disables it again.
     */
    private fun refreshDoneButton() {
        val firstNameStr = firstNameField?.text?.toString() ?: ""
        val lastNameStr = lastNameField?.text?.toString() ?: ""

        when {
            // Checked first, so an empty first name disables done even if the last name differs
            // from its initial value.
            firstNameStr.isEmpty() -> {
                doneButton?.apply {
                    isClickable = false
                    setTextColor(Theme.getColor("key_profile_detail_content"))
                }
            }
            firstNameStr == initialFirstName && lastNameStr == initialLastName -> {
                doneButton?.apply {
                    isClickable = false
                    setTextColor(Theme.getColor("key_profile_detail_content"))
                }
            }
            else -> {
                doneButton?.apply {
                    isClickable = true
                    setTextColor(Theme.getColor("actionBarDefaultIcon"))
                }
            }
        }
    }

    /**
     * The order matters. The action bar and the done item must exist before populateFields fires
     * the watchers, and the fields must be built before they are filled.
     */
    override fun createView(context: Context): View {
        setupActionBar()

        // Builds the content with parentActivity, not the context passed to this method.
        fragmentView = createContentView(parentActivity)

        populateFields()

        return fragmentView
    }
}
