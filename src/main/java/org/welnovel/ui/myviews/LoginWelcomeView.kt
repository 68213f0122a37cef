/*
 * Shows the welcome step of the login flow: a themed greeting, a hint line and a rounded start
 * button. setParams must run first. It stores the authorization result from the bundle and chooses
 * between the plain welcome and the registration greeting with the user's first name. Pressing
 * start then hands the stored result to the NotificationCallback.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.LoginWelcomeBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.MessageTextHelper
import org.welnovel.ui.components.BaseLoginView
import org.welnovel.ui.components.NotificationCallback

class LoginWelcomeView(
    context: Context,
    val callback: NotificationCallback
) : BaseLoginView(context) {

    /**
     * View.inflate attaches the layout to this view before binding, so no separate addView is
     * needed.
     */
    private val binding: LoginWelcomeBinding =
        LoginWelcomeBinding.bind(inflate(context, R.layout.layout_login_welcome, this))

    private var authorization: TLRPC.AuthResult? = null

    init {
        //背景
        binding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))

        //按钮
        val shape = GradientDrawable()
        // A 20dp corner radius on the 40dp-high button gives fully rounded ends.
        shape.cornerRadius = AndroidUtilities.dp(20f).toFloat()
        shape.setColor(Theme.getColor(Theme.key_loginButtonBackground))
        binding.btnStart.background = shape

        binding.btnStart.setTextColor(Theme.getColor(Theme.key_loginButtonText))
        binding.btnStart.text = LocaleController.getString("BotStart", R.string.BotStart)

        binding.btnStart.setOnClickListener(::onStartClicked)
        binding.btnStart.width = AndroidUtilities.dp(140f)
        binding.btnStart.height = AndroidUtilities.dp(40f)

        binding.tvWelcome.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        binding.tvUserName.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        binding.tvTip.setTextColor(Color.parseColor("#B2B2B2"))
        binding.tvTip.text = LocaleController.getString("welcomeBackTip", R.string.welcomeBackTip)
    }

    /**
     * Passes null when setParams has not run or the bundle held no usable authorization.
     */
    private fun onStartClicked(v: View?) {
        callback.onResult(authorization)
    }

    override fun setParams(bundle: Bundle?, animated: Boolean) {
        // A null bundle leaves isRegister false and authorization null, which gives the plain
        // welcome.
        val isRegister = bundle?.getBoolean("isRegister") ?: false
        authorization = bundle?.getSerializable("authorization") as? TLRPC.AuthResult

        // The cast needs headerView's parent to be a LinearLayout. The margin is reset to 37dp on
        // every call, so a later non-register call undoes the 13dp used when the name line is
        // shown.
        val lp = binding.headerView.layoutParams as LinearLayout.LayoutParams
        lp.bottomMargin = AndroidUtilities.dp(37f)

        if (isRegister) {
            // Safe calls pass null as the first name when no authorization or user was stored.
            MessageTextHelper.appendAndSet(StringBuilder("Hi,"), authorization?.user?.first_name, binding.tvUserName)
            binding.tvUserName.visibility = VISIBLE
            lp.bottomMargin = AndroidUtilities.dp(13f)

            binding.tvWelcome.text = LocaleController.getString("welcomeBacks", R.string.welcomeBacks)
        } else {
            binding.tvWelcome.text = LocaleController.getString("welcomeBack", R.string.welcomeBack)
            binding.tvUserName.visibility = GONE
        }
    }
}
