/*
 * Builds a code-verification screen from an inflated layout, looking up a phone label, a code
 * field and a verify button by id and styling the field in code. The action bar's item -1 closes
 * the screen, and tapping the button opens PayPasswordFragment(0). The view references are filled
 * only in createView, so anything reading them must run after it.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.EmptyTouchListener
import org.welnovel.ui.components.EditTextBoldCursor

class PaymentCodeVerifyActivity : BaseFragment() {
    /**
     * Returns true unconditionally, with no check on the entered code or other state.
     */
    override fun onBackPressed(): Boolean {
        return true
    }


    private var phoneText: TextView? = null
    private var codeInput: EditTextBoldCursor? = null
    private var verifyButton: Button? = null

    override fun onResume() {
        super.onResume()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(false)
        actionBar.setTitle("验证")
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled; every other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // The layout is inflated with no parent and attach set to false, so it is returned as the
        // fragment's root instead of being added to a container here.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_payment_code_vertify_layout_old, null, false)
        fragmentView!!.setOnTouchListener(EmptyTouchListener())

        phoneText = fragmentView!!.findViewById<View>(R.id.userPhone) as TextView
        codeInput = fragmentView!!.findViewById<View>(R.id.inputVertifyCode) as EditTextBoldCursor
        // These casts throw if the layout's views with these ids are of other types.
        verifyButton = fragmentView!!.findViewById<View>(R.id.vertifyCode) as Button


        codeInput!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
        codeInput!!.setHint("验证码")
        // The top padding of 10 is raw pixels, while the bottom padding is scaled through dp.
        codeInput!!.setPadding(0, 10, 0, AndroidUtilities.dp(16.0f))
        codeInput!!.setTextColor(-0xd7d7d8)
        codeInput!!.setHintTextColor(-0x545455)
        codeInput!!.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
        codeInput!!.setMaxLines(1)
        codeInput!!.setLines(1)
        codeInput!!.setGravity(Gravity.CENTER_HORIZONTAL)
        codeInput!!.setSingleLine(true)
        // Numeric input type, combined with the single-line settings above, keeps entry to one
        // line of digits.
        codeInput!!.setInputType(InputType.TYPE_CLASS_NUMBER)
        codeInput!!.setTypeface(Typeface.DEFAULT)
        codeInput!!.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        codeInput!!.setCursorSize(AndroidUtilities.dp(20.0f))
        codeInput!!.setCursorWidth(1.5f)

        verifyButton!!.setBackground(Theme.createRoundRectDrawable(10, -0x995901))
        // The click ignores the field's contents and always presents PayPasswordFragment(0),
        // passing true.
        verifyButton!!.setOnClickListener { view ->
            presentFragment(PayPasswordFragment(0), true)
        }

        return fragmentView
    }

    companion object {

        /**
         * Returns true for any view and event.
         */
        fun consumeTouch(view: View, event: MotionEvent) = true

        private fun consumeTouchEvent(view: View, event: MotionEvent) = true
    }

}
