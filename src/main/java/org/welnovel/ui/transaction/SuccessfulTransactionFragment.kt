/*
 * Shows a payment-success screen. onCreateView first configures the action bar, then initView
 * inflates the content, tints the success icon, fills in localized texts and wraps everything in a
 * FrameLayout that becomes fragmentView. The back button and the Done button both just close the
 * fragment.
 */
package org.welnovel.ui.transaction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.WalletPasswordFragment

class SuccessfulTransactionFragment : WalletPasswordFragment(){

    private var container: FrameLayout? = null
    private lateinit var layoutMain: LinearLayout
    private lateinit var successIcon: ImageView
    private lateinit var okButton: TextView
    private lateinit var paySuccessText: TextView

    /**
     * Only menu item id -1, which this listener treats as the back arrow, closes the fragment; any
     * other id is ignored.
     */
    private fun initActionBar() {
        actionBar.setTitle(LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions))
        actionBar.setAllowOverlayTitle(true)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setOccupyStatusBar(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }



    private var context: Context? = null

    /**
     * Stores the context for the resource lookups below and expects it to be non-null, since the
     * tint color and the FrameLayout constructor both assert it.
     */
    private fun initView(context: Context?){
        this.context = context
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view =
            inflater.inflate(R.layout.activity_transcation_successful_layout,null,false)
        layoutMain = view.findViewById(R.id.layout_main)
        layoutMain.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        successIcon = view.findViewById(R.id.iv_successful)
        val drawable = this.context?.resources?.getDrawable(R.drawable.icon_trade_success)
        val color = this.context?.resources?.getColor(R.color.color06B464)
        // When tintDrawable yields null, the icon keeps whatever image the inflated layout already
        // gave it.
        val tintDrawable = BitmapUtils.tintDrawable(drawable, color!!)
        if (tintDrawable!=null){
            successIcon.setImageDrawable(tintDrawable)
        }
        paySuccessText = view.findViewById(R.id.tv_pay_successful)
        paySuccessText.text = LocaleController.getString("PotatoPaymentSuccess",R.string.PotatoPaymentSuccess)
        paySuccessText.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        okButton = view.findViewById(R.id.btnOk)
        okButton.text = LocaleController.getString("Done",R.string.Done)
        okButton.setOnClickListener {onConfirmClick(it) }


        // The inflated view is wrapped in a FrameLayout with the same background color, and that
        // wrapper, not the inflated view, is what fragmentView holds.
        container = FrameLayout(context!!)
        (container as FrameLayout).addView(view)
        container?.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        fragmentView = container
    }

    private fun onConfirmClick(view: View?) {
        finishFragment()
    }

    /**
     * initView must run before the return, because it is the step that assigns fragmentView.
     */
    override fun onCreateView(context: Context): View {
        initActionBar()
        initView(context)
        return fragmentView
    }


}
