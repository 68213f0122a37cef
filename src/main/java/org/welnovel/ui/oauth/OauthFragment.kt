/*
 * Shows an OAuth consent screen for the third-party client named by an app id and reports the
 * outcome through the notification center. createView builds two stacked layers in one
 * FrameLayout: a spinner with text, and a hidden consent panel. It then asks OAuthManager for the
 * client info, and showLoading switches between the two layers. didReceivedNotification drives the
 * flow: client info fills the panel, an apply-auth reply returns to the spinner and requests a
 * token, and the token reply posts oauthResult. Cancel, back press and any failure post a code and
 * message through the shared result object and close the screen.
 */
package org.welnovel.ui.oauth

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import io.reactivex.Observable
import org.welnovel.messenger.ApiResponse
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDrawables
import org.welnovel.ui.Cells.CellFactory
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.DialogTextFormatter
import org.welnovel.ui.floating.FloatWindowUtils
import org.welnovel.ui.moment.cells.DividerCell
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.oauth.model.AuthToken
import org.welnovel.ui.oauth.model.OAuthModels.ApplyAuth
import org.welnovel.ui.oauth.model.OAuthModels.ThirdPartyClient

class OauthFragment : BaseFragment, NotificationCenter.NotificationCenterDelegate {
    var contentLayout: LinearLayout? = null
    var progressBar: ProgressBar? = null
    var loadingText: TextView? = null
    var titleView: TextView? = null
    /**
     * Overwritten in createView with the activity's current orientation before the value 1 is
     * forced, and written back in onFragmentDestroy; if createView never ran, the default 1 is
     * what gets restored.
     */
    var originalOrientation = 1
    var avatarView: BackupImageView? = null
    var thirdPartyClient: ThirdPartyClient? = null
    var infoLayout: LinearLayout? = null
    /**
     * Only read once, as titleView's first text; the title is replaced when client info arrives.
     */
    var permissionText: String = ""
    var appId = ""
    /**
     * One instance is reused for every outcome: finishWithResult and the token-success branch
     * write code and message into it before posting it with oauthResult.
     */
    var result: ApiResponse = ApiResponse()

    constructor(appid: String) : super() {
        appId = appid
    }

    /**
     * Dismisses the floating window before reporting, and reports under authTokenCode with the app
     * id passed to the constructor.
     */
    private fun onCancelClicked(v: View) {
        FloatWindowUtils.dismiss()
        finishWithResult("Cancel Oauth", OAuthManager.authTokenCode, appId)
    }

    /**
     * Does not change the view itself; the screen only moves on when one of the observed
     * notifications arrives.
     */
    private fun onAllowClicked(v: View) {
        OAuthManager.getInstance().authorize(currentAccount, thirdPartyClient, false)
    }

    /**
     * Posts the cancel result before dismissing the floating window, the reverse of
     * onCancelClicked, then lets the base class handle the back press.
     */
    override fun onBackPressed(): Boolean {
        finishWithResult("Oauth Cancel", OAuthManager.authTokenCode, appId)
        FloatWindowUtils.dismiss()
        return super.onBackPressed()
    }

    /**
     * These six registrations must stay in step with the six removals in onFragmentDestroy, or a
     * destroyed fragment would keep receiving callbacks.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.oauthClientInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthTokenLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthAvatarLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthCloseRequested)
        notificationCenter.addObserver(this, NotificationCenter.oauthShowInfo)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Needs parentActivity to still be non-null here, since the saved orientation is put back
        // on it.
        parentActivity.requestedOrientation = originalOrientation
        notificationCenter.removeObserver(this, NotificationCenter.oauthClientInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthTokenLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthAvatarLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthCloseRequested)
        notificationCenter.removeObserver(this, NotificationCenter.oauthShowInfo)
    }

    override fun createView(context: Context): View {
        // Saved before the overwrite on the next line; reversing them would make onFragmentDestroy
        // restore the forced value.
        originalOrientation = parentActivity.requestedOrientation
        parentActivity.requestedOrientation = 1
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled; any other id is ignored.
                if (id == -1) {
                    FloatWindowUtils.dismiss()
                    finishWithResult("Oauth Cancel", OAuthManager.authTokenCode, appId)
                }
            }
        })
        fragmentView = FrameLayout(context)
        // Loading layer: visible from the start, so the spinner shows while client info is
        // fetched.
        contentLayout = LinearLayout(context).also { ll ->
            ll.orientation = LinearLayout.VERTICAL
            progressBar = ProgressBar(context).also { ll.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER)) }
            loadingText = TextView(context).also {
                it.text = "Loading..."
                ll.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
            }
            (fragmentView as FrameLayout).addView(ll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }
        // Consent layer: stacked over the loading layer in the same FrameLayout and set to GONE at
        // the end of this block, so showLoading(false, ...) is what reveals it.
        infoLayout = LinearLayout(context).also { ll ->
            ll.orientation = LinearLayout.VERTICAL
            ll.addView(LinearLayout(context).also { top ->
                top.setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
                top.orientation = LinearLayout.HORIZONTAL
                avatarView = BackupImageView(context).also { bar ->
                    bar.setRoundRadius(AndroidUtilities.dp(22f))
                    top.addView(bar, LayoutHelper.createFrame(44, 44, Gravity.CENTER_VERTICAL, 30, 0, 0, 0))
                }
                titleView = TextView(context).also { tv ->
                    tv.text = permissionText
                    tv.setTextColor(Theme.getColor("moment_itemContentText"))
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    top.addView(tv, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 0, 0))
                }
            })
            ll.addView(DividerCell(context).also {
                it.setPaintColor(Theme.getColor("divider"))
            }, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 30f, 0f, 0f, 0f))

            // The bold heading TextView and its layout params are handed to
            // CellFactory.createTextView; the view it returns gets its own text, a left icon and
            // its own margins.
            ll.addView(CellFactory.createTextView(ll, TextView(context).also { tv ->
                tv.setPadding(0, AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f))
                tv.text = LocaleController.getString("gameNeedInfo", R.string.gameneedinfo)
                tv.typeface = Typeface.DEFAULT_BOLD
                tv.setTextColor(Theme.getColor("moment_itemContentText"))
            }, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 30f, 0f, 0f, 0f), context).also {
                it.text = LocaleController.getString("gameNeedInfo", R.string.gameneedinfos)
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to the intrinsic size first; the !! throws if the resource yields no
                // drawable.
                val drawable = ContextCompat.getDrawable(parentActivity, R.drawable.btn_select)!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                it.setCompoundDrawables(drawable, null, null, null)
                it.compoundDrawablePadding = AndroidUtilities.dp(2f)
                it.setTextColor(Theme.getColor("moment_itemContentText"))
            }, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 60f, 10f, 0f, 10f))

            ll.addView(DividerCell(context).also {
                it.setPaintColor(Theme.getColor("divider"))
            }, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 30f, 0f, 0f, 0f))

            ll.addView(LinearLayout(context).also {
                it.orientation = LinearLayout.HORIZONTAL
                it.setPadding(AndroidUtilities.dp(30f), 0, AndroidUtilities.dp(30f), 0)
                val btn_cancel = TextView(context).also {
                    it.gravity = Gravity.CENTER
                    val drawable = GradientDrawable().also { bg ->
                        bg.cornerRadius = ThemeDrawables.getCornerRadius("moment_commentBackgroundColor", bg, 5f)
                    }
                    it.background = drawable
                    it.text = LocaleController.getString("Cancel", R.string.Cancel)
                    it.setTextColor(-0x777778)
                }
                val btn_ok = TextView(context).also {
                    it.gravity = Gravity.CENTER
                    val drawable = GradientDrawable().also { bg ->
                        bg.cornerRadius = ThemeDrawables.getCornerRadius("location_momentLocationCancle", bg, 5f)
                    }
                    it.background = drawable
                    it.text = LocaleController.getString("Allowoauth", R.string.Allowoauth)
                    it.setTextColor(Theme.getColor("key_oauthLogin"))
                }
                // Width 0 with weight 1 on both buttons splits the row equally, and the 10dp
                // margins on the inner sides leave a 20dp gap between them.
                it.addView(btn_cancel, LayoutHelper.createLinear(0, 40, 1f, 0, 0, 10, 0))
                it.addView(btn_ok, LayoutHelper.createLinear(0, 40, 1f, 10, 0, 0, 0))

                btn_cancel.setOnClickListener { v -> onCancelClicked(v) }
                btn_ok.setOnClickListener { v -> onAllowClicked(v) }
            }, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 30f, 0f, 0f))
            ll.visibility = View.GONE
            (fragmentView as FrameLayout).addView(ll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }
        // Started only after both layers exist, so the oauthClientInfoLoaded reply has views to
        // fill.
        OAuthManager.getInstance().fetchThirdPartyClient(currentAccount, appId)
        return fragmentView
    }

    /**
     * Unlike the other exits, this one reports an empty client id.
     */
    fun finishWithError(msg: String, i: Int) {
        finishWithResult(msg, i, "")
    }

    /**
     * Finishes the fragment first and posts oauthResult afterwards, with false as the last
     * argument; the token-success branch does these in the opposite order.
     */
    fun finishWithResult(msg: String, i: Int, clientId: String) {
        this.result.code = i
        this.result.message = msg
        finishFragment()
        notificationCenter.postNotificationName(NotificationCenter.oauthResult, this.result, clientId, false)

    }

    /**
     * The two layers always take opposite visibilities; a null msg keeps whatever loading text is
     * already shown.
     */
    fun showLoading(show: Boolean, msg: String?) {
        this.contentLayout?.visibility = if (show) View.VISIBLE else View.GONE
        this.infoLayout?.visibility = if (show) View.GONE else View.VISIBLE

        if (msg != null) {
            this.loadingText?.text = msg
        }
    }

    /**
     * The logo subscription below is never stored or disposed, which is what this suppression
     * covers.
     */
    @SuppressLint("CheckResult")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Expects the client, then its client id, then a cancel flag; a true flag makes the
        // fragment ignore the notification.
        if (id == NotificationCenter.oauthClientInfoLoaded) {
            val client = args[0] as ThirdPartyClient
            val clientId = if (args.size > 1) args[1] as String else ""
            val cancel = args[2] as Boolean
            if (cancel) return

            // Stored before the success check, so onAllowClicked can pass it to authorize once the
            // panel is visible.
            thirdPartyClient = client
            if (!client.success) {
                finishWithResult("ClientInfo failed", OAuthManager.applyAuthCode, clientId)
            } else {
                showLoading(false, null)
                // Replaces the title text with the localized permission string formatted with the
                // client name.
                titleView?.also {
                    DialogTextFormatter.format(
                            arrayOf(client.clientName),
                            1,
                            LocaleController.getString("oauthPermission", R.string.oauthPermission),
                            "format(...)",
                            it
                    )
                }
                this.actionBar.setTitle(client.clientName)
                // The map step runs ClientLogoLoader, which blocks until Glide returns the bitmap;
                // failures reach ThrowablePrinter through onError instead of being thrown from the
                // subscriber.
                Observable.just(ApplicationLoader.appContext)
                        .map(ClientLogoLoader(client))
                        .compose(RxSchedulers.io())
                        .subscribe({ avatar ->
                            avatarView?.setImageBitmap(avatar)
                        }, ThrowablePrinter::printError)
            }
        } else if (id == NotificationCenter.oauthApplyAuthLoaded) {
            // Here the cancel flag is the second argument, not the third.
            val applyAuth = args[0] as ApplyAuth
            val cancel = args[1] as Boolean
            if (cancel) return

            if (!applyAuth.success) {
                finishWithError("SessionId failed", OAuthManager.thirdPartyCode)
            } else {
                // Switches back to the spinner with the login text while OAuthManager applies the
                // grant for the current user's client id.
                showLoading(true, LocaleController.getString("oauthlogin", R.string.oauthlogin))
                OAuthManager.getInstance().applyAuth(currentAccount, applyAuth, this.userConfig.clientUserId)
            }
        } else if (id == NotificationCenter.oauthTokenLoaded) {
            // Same argument layout as oauthClientInfoLoaded: token, optional client id, cancel
            // flag.
            val auth = args[0] as AuthToken
            val clientId = if (args.size > 1) args[1] as String else ""
            val cancel = args[2] as Boolean
            if (cancel) return

            if (!auth.success) {
                finishWithError("Token failed", OAuthManager.thirdPartyCode)
            } else {
                // On success the result carries the token's own code and message, plus the whole
                // token as data.
                result.code = auth.code
                result.message = auth.message
                result.data = auth
                notificationCenter.postNotificationName(NotificationCenter.oauthResult, result, clientId, false)
                finishFragment()
            }
        } else if (id == NotificationCenter.oauthAvatarLoaded) {
            // A missing argument or one that is not a Bitmap throws inside the try and is
            // swallowed, leaving the avatar unchanged.
            try {
                val avatar = args[0] as Bitmap
                avatarView?.setImageBitmap(avatar)
            } catch (e: Exception) {
            }
        } else if (id == NotificationCenter.oauthCloseRequested) {
            // Closes the screen without posting any oauthResult.
            finishFragment()
        } else if (id == NotificationCenter.oauthShowInfo) {
            // Only reveals the consent panel; the title and avatar keep whatever they already
            // show.
            showLoading(false, null)
        }
    }

    companion object {
        const val TAG = "OauthActivity"
    }

    /**
     * Used as the Rx map function: submit(300, 300) requests a 300 by 300 bitmap and get() waits
     * for it, throwing if Glide fails, which Rx turns into an error event.
     */
    private class ClientLogoLoader(private val thirdPartyClient: ThirdPartyClient) : (Context) -> Bitmap {
        override fun invoke(t: Context): Bitmap {
            return Glide.with(t).asBitmap().load(thirdPartyClient.clientIcon).submit(300, 300).get()
        }
    }

    /**
     * Error consumer for the logo subscription; it only prints the stack trace.
     */
    private object ThrowablePrinter {
        fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }
}
