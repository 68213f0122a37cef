/*
 * Drives a pay-password screen whose state lives in mode and firstPassword. The constructor type
 * picks the starting mode, and createView reads that mode once to set the title and the prompt.
 * After that, each action-bar "next" tap runs onNextClicked, which moves mode forward from
 * MODE_CHANGE to MODE_SET and then to MODE_SET_CONFIRM. In MODE_SET the first entry is stored in
 * firstPassword and the next entry is checked against it. createView must run before
 * onNextClicked, because the handler dereferences the views with !!.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.os.Vibrator
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenu
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.pwlib.PasswordInput

class PayPasswordFragment(type: Int) : BaseFragment() {
    /**
     * Holds MODE_SET (0), MODE_SET_CONFIRM (1) or MODE_CHANGE (2). If the constructor passes any
     * other value, createView sets no title and no prompt, and onNextClicked does nothing.
     */
    private var mode = 0
    private var retries = 0
    private var promptView: TextView? = null
    private var infoView: TextView? = null
    private var passwordInput: PasswordInput? = null
    /**
     * Null means no first entry has been captured in MODE_SET yet. The switch from MODE_CHANGE to
     * MODE_SET resets it to null, so an entry typed in change mode is never compared.
     */
    private var firstPassword: String? = null

    init {
        mode = type
    }

    override fun onFragmentCreate(): Boolean {

        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(false)
        // The title is chosen only here. A later mode change in onNextClicked updates the prompt
        // text but leaves this title as it is.
        when (mode) {
            MODE_CHANGE -> actionBar.setTitle("修改支付密码")

            MODE_SET, MODE_SET_CONFIRM -> actionBar.setTitle("设置支付密码")
        }

        // next button
        val menu: ActionBarMenu = actionBar.createMenu()
        val nextButton = TextView(context)
        nextButton.setText("下一步")
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
        nextButton.setTextColor(Theme.getColor("actionBarDefaultTitle"))
        nextButton.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0.0f, 0.0f, 15.0f, 0.0f))
        nextButton.setGravity(Gravity.CENTER_VERTICAL)

        // The item id must match the NEXT_ACTION_ID check in the click listener below. The -1
        // checked beside it is the back button's id.
        menu.addItem(NEXT_ACTION_ID, nextButton)
        // back and next button listener
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                if (i == -1) finishFragment()
                else if (i == NEXT_ACTION_ID) onNextClicked()
            }
        })

        val hostView: View = LayoutInflater.from(context).inflate(R.layout.activity_set_passwrod_layout, null, false)
        fragmentView = hostView

        // the root view consumes every touch
        hostView.setOnTouchListener(PayPasswordFragment.Companion::ignoreTouch)

        // These lookups fill the fields that onNextClicked reads with !!. Until this point they
        // are null.
        promptView = hostView.findViewById<TextView>(R.id.paypasswordPromt)
        infoView = hostView.findViewById<TextView>(R.id.infoAboutPaypassword)
        passwordInput = hostView.findViewById<PasswordInput>(R.id.inputPassword)

        if (mode == MODE_CHANGE) {
            promptView!!.setText("请输入旧的支付密码")
            promptView!!.setTextColor(0xFF999999.toInt())
            infoView!!.setVisibility(View.GONE)
        } else if (mode == MODE_SET) {
            promptView!!.setText("设置支付密码")
            promptView!!.setTextColor(-14145496)
            infoView!!.setVisibility(View.VISIBLE)
        }

        return fragmentView
    }

    /**
     * Handler for the action bar "next" item. In MODE_CHANGE it clears firstPassword and the input
     * and switches to MODE_SET. In MODE_SET the first entry is kept in firstPassword and later
     * entries are compared with it. MODE_SET_CONFIRM changes nothing here.
     */
    fun onNextClicked() {
        if (mode == MODE_CHANGE) {
            mode = MODE_SET
            promptView!!.setText("设置支付密码")
            promptView!!.setTextColor(-14145496)
            infoView!!.setVisibility(View.VISIBLE)
            firstPassword = null
            // Clearing the input here stops the old password from being taken as the new one's
            // first entry.
            passwordInput!!.setText(null)
        } else if (mode == MODE_SET) {
            if (firstPassword == null) {
                // Whatever the input holds is taken as the first entry, including an empty string
                // if the user taps next without typing.
                firstPassword = passwordInput!!.getText().toString()
                promptView!!.setText("请再次输入")
                passwordInput!!.setText(null)
                return
            }
            // a mismatch vibrates and shakes the input
            if (firstPassword != passwordInput!!.getText().toString()) {
                // The !! throws if the fragment has no parent activity when the mismatch happens.
                val context: Context = getParentActivity()!!
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(200)
                AndroidUtilities.shakeView(passwordInput, 2f, 0)
                // On a mismatch, firstPassword and the typed text are both kept, so the next tap
                // compares the edited input with the same first entry.
                return
            } else {
                promptView!!.setText("请再次输入")
                // After a match, the mode becomes MODE_SET_CONFIRM and later next taps fall
                // through both branches.
                mode = MODE_SET_CONFIRM
                passwordInput!!.setText(null)
            }
        }
    }

    companion object {
        private val MODE_SET_CONFIRM = 1
        private val MODE_CHANGE = 2
        private val MODE_SET = 0

        private val NEXT_ACTION_ID = 1

        /**
         * Returning true tells Android that the touch was handled, so touches on the root view are
         * not passed to views behind this fragment.
         */
        private fun ignoreTouch(v: View, e: MotionEvent): Boolean {
            return true
        }
    }

}
