/*
 * Shows a payment screen with an action bar whose back button closes the fragment, above a layout
 * inflated from a fixed resource whose root gets an EmptyTouchListener. The companion's
 * consumeTouch reports any touch on any view as handled.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.EmptyTouchListener

class PaymentCodeFragment : BaseFragment() {

    override fun createView(context: Context?): View {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        // The action bar is added to the fragment container, so the inflated layout must leave
        // room for it.
        actionBar.setAddToContainer(true)
        actionBar.setTitle("收付款")
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // The layout is inflated with no parent, so the layout parameters declared on the layout's
        // root element are not applied.
        val view: View = LayoutInflater.from(context).inflate(R.layout.activity_payment_code_vertify_layout_old, null, false)
        fragmentView = view
        view.setOnTouchListener(EmptyTouchListener())

        return view
    }

    companion object {
        /**
         * JvmStatic lets Java callers use this as a static method of PaymentCodeFragment. It
         * delegates to consumeTouchInternal, which returns true whatever the view and event.
         */
        @JvmStatic
        fun consumeTouch(view: View, event: MotionEvent): Boolean {
            return consumeTouchInternal(view, event)
        }

        private fun consumeTouchInternal(view: View, event: MotionEvent): Boolean {
            return true
        }
    }

}
