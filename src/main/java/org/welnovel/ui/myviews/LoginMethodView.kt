/*
 * Offers the login method choices and reports the user's pick to a NotificationCallback as an
 * action code. The inflated layout holds two panels, mainLoginLayout and otherLoginLayout, and the
 * other-methods button switches to the second one. expand and collapse set the expanded flag and
 * rerun one shared ValueAnimator that slides and fades the two panels against each other. The
 * incoming panel is shown at animation start and the outgoing one is hidden at the end.
 * isActiveView reports the view as active while expanded or when it was built with
 * isMultipleAccounts.
 */
package org.welnovel.ui.myviews

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.LoginMethodViewBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.BaseLoginView
import org.welnovel.ui.components.NotificationCallback

class LoginMethodView(
    val account: Int,
    context: Context,
    val isMultipleAccounts: Boolean = false,
    val callback: NotificationCallback
) : BaseLoginView(context) {

    /**
     * Inflates the layout into this view on first access, which happens at the start of init, so
     * every later use of the binding sees the same attached views.
     */
    private val binding by lazy {
        LoginMethodViewBinding.bind(View.inflate(context, R.layout.login_method_view, this))
    }

    /**
     * True while the other-methods panel is the target; only expand and collapse change it, and
     * each of them also starts the animation.
     */
    var expanded = false
        private set
    /**
     * One animator is reused for both directions; startAnimation resets its values and listeners
     * each time.
     */
    private val expandAnimator = ValueAnimator()

    companion object {
        const val ACTION_CREATE = 1
        const val ACTION_NONE = -1
        const val ACTION_MOBILE_LOGIN = 2
        const val ACTION_GOOGLE_LOGIN = 3
        const val ACTION_USERNAME_LOGIN = 4
        const val ACTION_OTHER_METHODS = 5

        // Progress 0 leaves the main panel in place and opaque, with the other panel one width off
        // to the right and transparent; 1 is the reverse, with the main panel one width to the
        // left. For example, at 0.5 with a 400 px panel the main panel sits at -200 and the other
        // at +200, both at half alpha.
        @JvmStatic
        private fun applyAnimationFrame(
            loginView: LoginMethodView,
            animation: ValueAnimator
        ) {
            val progress = animation.animatedValue as Float
            loginView.binding.mainLoginLayout.apply {
                translationX = -progress * measuredWidth
                alpha = 1 - progress
            }
            loginView.binding.otherLoginLayout.apply {
                translationX = (1 - progress) * measuredWidth
                alpha = progress
            }
        }

        // Each click handler maps its button to one action code for the callback. The
        // other-methods handler expands the view instead, so its only report is the ACTION_NONE
        // sent by startAnimation.
        @JvmStatic
        private fun onMobileLoginClick(loginView: LoginMethodView, view: View) {
            loginView.callback.onResult(ACTION_MOBILE_LOGIN)
        }

        @JvmStatic
        private fun onUsernameLoginClick(loginView: LoginMethodView, view: View) {
            loginView.callback.onResult(ACTION_USERNAME_LOGIN)
        }

        @JvmStatic
        private fun onGoogleLoginClick(loginView: LoginMethodView, view: View) {
            loginView.callback.onResult(ACTION_GOOGLE_LOGIN)
        }

        @JvmStatic
        private fun onSignUpClick(loginView: LoginMethodView, view: View) {
            loginView.callback.onResult(ACTION_CREATE)
        }

        @JvmStatic
        private fun onOtherMethodsClick(loginView: LoginMethodView, view: View) {
            loginView.expand()
        }
    }

    init {
        // Plain labels; the username and Google labels are replaced further down with
        // icon-prefixed spans.
        binding.usernameLoginButton.text = LocaleController.getString("Login", R.string.Login)
        binding.walletLoginButton.text = LocaleController.getString("loginWallet", R.string.loginWallet)
        binding.googleLoginButton.text = LocaleController.getString("useGoogleAccount", R.string.useGoogleAccount)
        binding.appleLoginButton.text = LocaleController.getString("useAppleAccount", R.string.useAccount)
        binding.otherMethodsButton.text = LocaleController.getString("otherLoginMethods", R.string.otherLoginMethods)

        // One drawable instance becomes the background of all four buttons, so any later change to
        // it shows on each of them.
        GradientDrawable().apply {
            setStroke(AndroidUtilities.dp(0.5f), Theme.getColor(Theme.KEY_LOGIN_BUTTON_STROKE))
            cornerRadius = AndroidUtilities.dpFloat(22f)
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            binding.usernameLoginButton.background = this
            binding.googleLoginButton.background = this
            binding.otherMethodsButton.background = this
            binding.mobileLoginButton.background = this
        }

        (if (Theme.isNightTheme()) {
            R.drawable.bg_login_night
        } else {
            R.drawable.bg_login_day
        }).apply {
            binding.loginBackground.setBackgroundResource(this)
        }

        GradientDrawable().apply {
            setColor(Theme.getColor(Theme.KEY_LOGIN_ACCENT))
            binding.signUpButton.background = this
        }
        binding.signUpButton.setTextColor(Theme.getColor(Theme.KEY_LOGIN_ACCENT_TEXT))


        // Everything from the first tab character to the end becomes an accent-coloured link
        // without underline. The string must contain a tab, because indexOf returns -1 otherwise
        // and setSpan rejects a negative start.
        val createText = LocaleController.getString("createOne", R.string.createOne)
        var stringSpan = SpannableString(createText).apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 1 is the value of ACTION_CREATE, so the link reports the same action as the
                    // sign-up button.
                    callback.onResult(1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, indexOf("\t"), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(
                ForegroundColorSpan(Theme.getColor(Theme.KEY_LOGIN_ACCENT)),
                indexOf("\t"), length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The clickable span only receives taps once a link movement method is installed on the
        // TextView.
        binding.createAccountText.movementMethod = AndroidUtilities.ClickableLinkMovementMethod()
        binding.createAccountText.text = stringSpan
        binding.createAccountText.setTextColor(Theme.getColor("key_day323232_night979799"))

        // Icon size in pixels, used for both sides. Each label below starts with three tabs: the
        // first is replaced by the icon through an ImageSpan over 0..1, the other two stay as
        // spacing, and the colour span covers index 1 to the end. A missing drawable makes it!!
        // throw.
        val inertiaNight = AndroidUtilities.dp(18f)
        ((context.getDrawable(R.drawable.icon_login_google))?.apply {
            setBounds(0, 0, inertiaNight, inertiaNight)
        }).let {
            val ss = SpannableStringBuilder("\t\t\t").apply {
                append(LocaleController.getString("useGoogleAccount", R.string.useGoogleAccount))
                setSpan(
                    ImageSpan(it!!),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")),
                    1,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.googleLoginButton.text = ss
        }

        ((context.getDrawable(R.drawable.icon_login_mobile_b))?.apply {
            setBounds(0, 0, inertiaNight, inertiaNight)
        }).let {
            val ss = SpannableStringBuilder("\t\t\t").apply {
                append(LocaleController.getString("MobileNumberLogin", R.string.MobileNumberLogin))
                setSpan(
                    ImageSpan(it!!),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")),
                    1,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.mobileLoginButton.text = ss
        }

        // Same pattern using apply/also with a safe call; when the drawable exists the result
        // matches the blocks above.
        context.getDrawable(R.drawable.icon_login_username_b).apply {
            this?.setBounds(0, 0, inertiaNight, inertiaNight)
        }.also {
            val ss = SpannableStringBuilder("\t\t\t").apply {
                append(LocaleController.getString("useAccount", R.string.useAccount))
                setSpan(
                    ImageSpan(it!!),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")),
                    1,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.usernameLoginButton.text = ss
        }

        binding.signUpButton.text = LocaleController.getString(
            "SignUpOrSignIn",
            R.string.SignUpOrSignIn
        )
        binding.mobileLoginButton.setOnClickListener { onMobileLoginClick(this, it) }
        binding.usernameLoginButton.setOnClickListener { onUsernameLoginClick(this, it) }
        binding.googleLoginButton.setOnClickListener { onGoogleLoginClick(this, it) }
        binding.signUpButton.setOnClickListener { onSignUpClick(this, it) }
        binding.otherMethodsButton.setOnClickListener { onOtherMethodsClick(this, it) }
    }


    /**
     * Animates from 0 to 1 when expanding and from 1 to 0 when collapsing. Listeners are cleared
     * first because the animator is reused; otherwise each call would add another set, and the
     * visibility changes would fire once for every earlier call.
     */
    private fun startAnimation() {
        if (expanded) {
            expandAnimator.setFloatValues(
                0f,
                1f
            )
        } else {
            expandAnimator.setFloatValues(
                1f,
                0f
            )
        }
        expandAnimator.removeAllUpdateListeners()
        expandAnimator.removeAllListeners()
        expandAnimator.addUpdateListener {
            LoginMethodView.applyAnimationFrame(
                this,
                it
            )
        }
        expandAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            // The incoming panel is made visible at the start so it can be seen sliding in.
            override fun onAnimationStart(animation: Animator) {
                if (expanded) {
                    binding.otherLoginLayout.visibility = VISIBLE
                } else {
                    binding.mainLoginLayout.visibility = VISIBLE
                }
            }
        })
        expandAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            // The outgoing panel is set GONE once it has fully faded, leaving only the target
            // panel laid out.
            override fun onAnimationEnd(animation: Animator) {
                if (expanded) {
                    binding.mainLoginLayout.visibility = GONE
                } else {
                    binding.otherLoginLayout.visibility = GONE
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        expandAnimator.start()
        // Sent on every expand and collapse, right after the animation has been started.
        callback.onResult(ACTION_NONE)
    }

    private fun expand() {
        expanded = true
        startAnimation()
    }

    fun collapse() {
        expanded = false
        startAnimation()
    }

    override fun isActiveView(): Boolean {
        return isMultipleAccounts || expanded
    }

}
