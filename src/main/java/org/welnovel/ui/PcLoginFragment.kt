/*
 * Runs the screen where a phone confirms a desktop login for the token passed in the fragment
 * arguments. createView builds a fixed-position layout and sends a device-token check. A true
 * reply switches the login button from opening the QR scanner to sending a session-token request;
 * any other reply shows the expired state. A successful session reply shows the success badge and
 * closes the fragment. A pcLoginStatusChanged notification with both flags false shows a confirm
 * dialog, and the next notification with either flag true clicks the login button again. The
 * canLogin flag, changed by both replies, decides what each tap does.
 */
package org.welnovel.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessengerConfig
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.view.LinkTextView
import org.welnovel.ui.ptactivities.QrScanActivity
import org.welnovel.tgnet.ApiTypes

class PcLoginFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set in createView; showExpiredState later dereferences it with !!, so the expired state can
     * only be shown after the view is built.
     */
    @JvmField var context: Context? = null
    /**
     * URL-safe Base64 text from the "token" argument; both requests send its decoded bytes.
     */
    var token: String? = null
    /**
     * Guards onResume so the progress dialog is shown only on the first resume, not after
     * returning from the background.
     */
    private var hasStarted = false
    private var progressDialog: LottieLoadingDialog? = null
    /**
     * True means a tap on the login button opens the QR scanner; false means it sends the
     * session-token request. It starts true, becomes false after a true device-token reply, and is
     * reset to true by showExpiredState.
     */
    var canLogin = true
    var loadingDialog: AlertDialog2? = null
    /**
     * Set when a status notification arrives with both flags false; the next notification with
     * either flag true consumes it and re-clicks the login button.
     */
    private var pendingRetry = false
    var iconView: ImageView? = null
    var titleView: TextView? = null
    var descView: LinkTextView? = null
    var loginButton: TextView? = null
    var cancelButton: TextView? = null
    var successView: TextView? = null
    var successContainer: FrameLayout? = null

    /**
     * Reads the token before any view exists and subscribes to login status changes;
     * onFragmentDestroy removes the same observer.
     */
    override fun onFragmentCreate(): Boolean {
        token = arguments.getString("token")
        notificationCenter.addObserver(this, NotificationCenter.pcLoginStatusChanged)
        return true
    }

    /**
     * Releases the portrait lock taken in onResume before the fragment is torn down.
     */
    override fun onFragmentDestroy() {
        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.pcLoginStatusChanged)
    }

    override fun onResume() {
        // Locks portrait on every resume because the layout uses fixed dp top margins.
        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        if (!hasStarted) {
            hasStarted = true
            showDialog(progressDialog)
            parentLayout.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismisses whatever dialog is showing, such as the progress dialog, so it is not left
        // attached while paused.
        dismissCurrentDialog()
    }

    override fun createView(context: Context): View {
        this.context = context
        setupActionBar()
        // The layout must exist before checkLoginToken, since its reply callback updates descView,
        // loginButton and iconView.
        fragmentView = createLoginLayout(context)
        checkLoginToken()
        // The progress dialog is only shown later, from the first onResume.
        progressDialog = LottieLoadingDialog(context).apply {
            setCanceledOnTouchOutside(false)
        }
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.apply {
            setAllowOverlayTitle(false)
            setBackgroundColor(Color.TRANSPARENT)
            setItemsColor(Theme.getColor("key_day333333_nightffffff"), false)
            setBackButtonImage(R.drawable.ic_ard_loading_close)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    // The back button set above, which shows a close icon, reports id -1 here.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Children stack by fixed top margins: success badge at 105dp, icon 216, title 325,
     * description 370, login button 507, cancel button 587, and the action bar is added last so it
     * draws above them.
     */
    private fun createLoginLayout(context: Context): View = FrameLayout(context).apply {
        background = Theme.createSimpleSelectorDrawable(
            context,
            R.drawable.img_loading_bg,
            Theme.getColor("key_dayffffff_night1C1C1E")
        )
        successContainer = FrameLayout(context)
        val tv = TextView(context)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28f).toFloat())
        val drawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(10f).toFloat()
            setColor(Theme.getColor("key_dayF5F5F5_night323232"))
        }
        tv.text = LocaleController.getString("LoginSuccess", R.string.LoginSuccess)
        tv.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        // Bounds must be set explicitly because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing without them.
        ContextCompat.getDrawable(context, R.drawable.ic_ard_loading_success)?.let { drawable ->
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tv.compoundDrawablePadding = AndroidUtilities.dp(3f)
            tv.setCompoundDrawables(drawable, null, null, null)
        }
        successContainer?.background = drawable
        successContainer?.addView(tv, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        addView(successContainer, LayoutHelper.createFrame(180, 60f, Gravity.CENTER_HORIZONTAL, 0f, 105f, 0f, 0f))
        // Hidden until showSuccessState makes it visible.
        successContainer?.visibility = View.GONE

        iconView = ImageView(context).apply {
            setImageDrawable(
                Theme.createSimpleSelectorDrawable(
                    context, R.drawable.ic_ard_loading_cumputer,
                    Theme.getColor("key_day1b1b1b_night999999")
                )
            )
        }
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 216f, 0f, 0f))

        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(36f).toFloat())
            typeface = Typeface.DEFAULT_BOLD
            text = LocaleController.getString("PCLoginConfirm", R.string.PCLoginConfirm)
            setTextColor(Theme.getColor("key_day1b1b1b_nightffffff"))
        }
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 325f, 0f, 0f))

        descView = LinkTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28f).toFloat())
            text = LocaleController.getString("PCLoginDes", R.string.PCLoginDes)
            maxWidth = AndroidUtilities.dp(295f)
            setTextColor(ContextCompat.getColor(context, R.color.color999999))
        }
        addView(descView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 370f, 0f, 0f))

        loginButton = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30f).toFloat())
            text = LocaleController.getString("Login", R.string.Login)
            val drawable = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(5f).toFloat()
                setColor(ContextCompat.getColor(context, R.color.color007ee5))
            }
            background = Theme.createSelectorDrawable(drawable)
            gravity = Gravity.CENTER
            isClickable = true
            setTextColor(Color.WHITE)
            // With canLogin false after a valid device token, the tap performs the login;
            // otherwise it replaces this screen with the QR scanner.
            setOnClickListener {
                if (canLogin) {
                    presentFragment(QrScanActivity(), true)
                } else {
                    loginWithToken()
                }
            }
        }
        addView(loginButton, LayoutHelper.createFrame(180, 40f, Gravity.CENTER_HORIZONTAL, 0f, 507f, 0f, 0f))

        cancelButton = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30f).toFloat())
            text = LocaleController.getString("CancelLogin", R.string.CancelLogin)
            background = Theme.createSelectorDrawable(null as Drawable?)
            gravity = Gravity.CENTER
            isClickable = true
            setTextColor(Theme.getColor("key_day676A75_night999999"))
            setOnClickListener { finishFragment() }
        }
        addView(cancelButton, LayoutHelper.createFrame(180, 40f, Gravity.CENTER_HORIZONTAL, 0f, 587f, 0f, 0f))

        successView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30f).toFloat())
            text = LocaleController.getString("LoginSuccess", R.string.LoginSuccess)
            val drawable = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(5f).toFloat()
                setColor(Theme.getColor("key_dayF5F5F5_night323232"))
            }
            background = drawable
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
        }
        addView(successView, LayoutHelper.createFrame(180, 60f, Gravity.CENTER_HORIZONTAL, 0f, 105f, 0f, 0f))
        // This second success label shares the badge's position and stays hidden; showSuccessState
        // reveals only successContainer.
        successView?.visibility = View.GONE

        addView(actionBar)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.pcLoginStatusChanged) {
            // Any status change first clears the current dialog, so the confirm dialog below never
            // stacks on the progress one.
            dismissCurrentDialog()
            val confirmed = args[0] as Boolean
            val retry = args[1] as Boolean
            // Both flags false opens the confirm dialog; its callback closes this fragment. The
            // last flag comes from MessengerConfig.allowPcLogin, inverted.
            if (!confirmed && !retry) {
                pendingRetry = true
                AndroidUtilities.showConfirmDialog(
                    this,
                    confirmed,
                    retry,
                    !MessengerConfig.allowPcLogin,
                    false
                ) { _, _ -> finishFragment() }
            } else if (pendingRetry) {
                pendingRetry = false
                // repeat the login attempt that was interrupted by the dialog
                loginButton?.performClick()
            }
        }
    }

    /**
     * Sends the decoded token as a session request; only an Authorization reply counts as success,
     * and any other reply or error shows the expired state.
     */
    private fun loginWithToken() {
        val req = ApiTypes.SessionToken()
        req.token = Base64.decode(token, Base64.URL_SAFE)
        connectionsManager.sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                if (response is ApiTypes.Authorization) {
                    showSuccessState()
                } else {
                    showExpiredState()
                }
            }
        }
    }

    /**
     * Asks the server whether the token is still valid: TL_boolTrue enables the direct login path,
     * and anything else shows the expired state.
     */
    private fun checkLoginToken() {
        context?.let {
            loadingDialog = AlertDialog2(parentActivity, 1).apply {
                setMessage(LocaleController.getString("Loading", R.string.Loading))
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        }

        // Base64.URL_SAFE decodes the '-' and '_' alphabet used in the scanned token.
        val tokenBytes = Base64.decode(token, Base64.URL_SAFE)
        val req = ApiTypes.DeviceToken().apply { this.token = tokenBytes }
        connectionsManager.sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                // Ends the loading shown by onResume once the check answers, whatever the result.
                progressDialog?.dismiss()
                if (response is TLRPC.TL_boolTrue) {
                    canLogin = false
                    showLoginPrompt()
                } else {
                    showExpiredState()
                }
            }
        }
    }

    /**
     * Restores the normal grey description, the Login label and the cancel button.
     */
    private fun showLoginPrompt() {
        descView?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.color999999))
            text = LocaleController.getString("PCLoginDes", R.string.PCLoginDes)
        }
        loginButton?.text = LocaleController.getString("Login", R.string.Login)
        cancelButton?.visibility = View.VISIBLE
    }

    /**
     * Shows the success badge and a toast, then finishes the fragment after 500 ms so the badge is
     * visible briefly.
     */
    private fun showSuccessState() {
        successContainer?.visibility = View.VISIBLE
        MomentMediaHelper.getInstance().showToast(LocaleController.getString("LoginSuccess", R.string.LoginSuccess))
        AndroidUtilities.runOnUIThread({ finishFragment() }, 500)
    }

    /**
     * Resets canLogin so the next tap rescans, shows a red expiry message, relabels the button as
     * rescan, hides cancel and swaps in the clock icon.
     */
    private fun showExpiredState() {
        canLogin = true
        descView?.apply {
            setTextColor(Color.RED)
            text = LocaleController.getString("loginTokenExpired", R.string.loginTokenExpired)
        }
        loginButton?.text = LocaleController.getString("reScan", R.string.reScan)
        cancelButton?.visibility = View.GONE
        iconView?.setImageDrawable(
            Theme.createSimpleSelectorDrawable(
                context!!, R.drawable.ic_ard_loading_cumputer_time,
                Theme.getColor("key_day1b1b1b_night999999")
            )
        )
    }
}
