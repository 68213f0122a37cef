/*
 * Shows the confirmation screen for a coin purchase order. onCreateView sets up the action bar,
 * inflates a data-bound layout, builds the view model from this fragment and the binding, gives it
 * the order passed as the "buyInfo" argument, then binds the view model and a PaymentStyle of
 * theme-based colors, drawables and localized strings. Back presses from the action bar and the
 * system both go through onBackPressed. The context saved in onCreateView must be set before
 * PaymentStyle is built.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.ConfirmPaymentBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.BuyCoinInfo
import org.welnovel.ui.wallet.viewModel.ConfirmPaymentBuyCoinViewModel

class ConfirmPaymentFragment : WalletPasswordFragment(), CoroutineScope by MainScope() {

    /**
     * Assigned in onCreateView, so onBackPressed or loadBuyInfo called before that would throw on
     * the uninitialized property.
     */
    private lateinit var viewModel:ConfirmPaymentBuyCoinViewModel
    /**
     * Set in onCreateView and read with !! by PaymentStyle, which therefore throws if constructed
     * before the view exists.
     */
    private var context: Context? = null

    private fun initActionBar() {
        actionBar.setTitle(
        LocaleController.getString("ConfirmPaymentInfo", R.string.ConfirmPaymentInfo))
        actionBar.showBackButton()
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled; every other menu id is ignored.
                if (id == -1) {
                    // onBackPressed returns false in every branch, so this call never runs; any
                    // closing is done by finishFragment inside onBackPressed.
                    if (onBackPressed()) {
                        finishFragment()
                    }
                }
            }

        })
    }

    private fun loadBuyInfo() {
        // A missing argument or a value of another type leaves orderInfo as it was, and
        // loadOrderDetail still runs.
        arguments.getSerializable("buyInfo")?.let {
            if (it is BuyCoinInfo)
                viewModel.orderInfo = it
        }
        viewModel.loadOrderDetail()
    }


    override fun onBackPressed(): Boolean {
        // A true result means a progress dialog was open and has been closed; that press does
        // nothing else.
        if (dismissProgressDialog())
            return false
        // When canLeave is true the view model shows its leave dialog and the fragment stays open;
        // otherwise it finishes at once.
        if (viewModel.canLeave()) {

            viewModel.showLeavePayDialog()
            return false
        }
        finishFragment()
        return false
    }

    override fun onPreFinish(): Boolean {
        // Turns off swipe-back once finishing starts; returning true lets the finish go on.
        swipeBackEnabled = false
        return true
    }

    override fun onCreateView(context: Context): View {
        this.context = context
        initActionBar()

        val inflater = LayoutInflater.from(context)
        val binding = DataBindingUtil.inflate<ConfirmPaymentBinding>(inflater, R.layout.activity_confirm_payment_buy_coin, null, false)
        // The view model is built before loadBuyInfo, so orderInfo is set on an existing instance
        // and the order load starts before the binding receives the view model.
        viewModel = ConfirmPaymentBuyCoinViewModel(this@ConfirmPaymentFragment,binding)
        loadBuyInfo()
        binding.setViewModel(viewModel)
        binding.setStyle(PaymentStyle())

        fragmentView = binding.root
        return fragmentView
    }


    /**
     * Built once per onCreateView; non-lazy values are read at construction, so later theme
     * changes are not reflected, while lazy values are read on first access.
     */
    inner class PaymentStyle {
        private val context = this@ConfirmPaymentFragment.context!!
        private val resources = context.resources

        val pageColor = resources.getColor(if (Theme.isDarkTheme()) R.color.color312f4e else R.color.colorffffff)
        val mainTextColor = Theme.getColor("key_buy_coin_main_text")
        val countDownColor = Theme.getColor("key_buy_coin_count_down_color")
        val hintTextColor = Theme.getColor("key_buy_coin_hint_text")
        val noteTextColor = Theme.getColor("key_buy_coin_note_text")


        val cardColor = resources.getColor(if (Theme.isDarkTheme()) R.color.color4A4C63 else R.color.colorf7f7f7)

        val buttonBackground = context.getDrawable(R.drawable.btn_confirm_buycoin_order_bg)

        /**
         * Enabled buttons use the checked text color and disabled ones the unchecked color; the
         * first state set that matches wins.
         */
        val textColorStates = ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(Theme.getColor("key_buy_coin_button_checked_text"),
                        Theme.getColor("key_buy_coin_button_unchecked_text")))

        val cancelBackground = context.getDrawable(if (Theme.isDarkTheme()) R.drawable.btn_cancel_buycoin_order_dark_bg else R.drawable.btn_cancel_buycoin_order_no_dark_bg)
        val accentTextColor = if (Theme.isDarkTheme()) Color.WHITE else Color.BLACK

        /**
         * Rounded 4dp corners, a 0.5dp light-colored outline and a transparent fill, so only the
         * border is drawn.
         */
        val borderDrawable: Drawable by lazy {
            GradientDrawable().also {
                it.setCornerRadius(AndroidUtilities.dp(4f).toFloat())
                it.setStroke(AndroidUtilities.dp(0.5f), Theme.getColor("key_global_light_color"))
                it.setColor(Color.TRANSPARENT)
            }
        }

        /**
         * The span covers the whole label, from 0 to its length.
         */
        val copyText: Spannable by lazy { LocaleController.getString("Copy", R.string.Copy).let {
            SpannableStringBuilder(it).apply {
                setSpan(ForegroundColorSpan(
                        Theme.getColor("key_global_light_color")),
                        0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } }
        val sectionColor = resources.getColor(if (Theme.isDarkTheme()) R.color.color4A4C63 else R.color.colorf7f7f7)
        val secondaryColor = if (Theme.isDarkTheme()) resources.getColor(R.color.color231E39) else resources.getColor(R.color.colorf7f7f7)
        val platformCashierText = LocaleController.getString("PlatformCashier", R.string.PlatformCashier)
        val platformNoteText = LocaleController.getString("PlatformNote", R.string.PlatformNote)
        val meansOfTransactionText = LocaleController.getString("", R.string.MeansOfTransaction)
        // Marks the first character of each note part in red
        val transactionNotes: Spannable by lazy {
            SpannableStringBuilder(LocaleController.getString("TransactionNote1", R.string.TransactionNote1)).apply {
                setSpan(ForegroundColorSpan(Color.RED),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // index is the length of the first note, so the second span colors the first
                // character of the appended text; with a 10-character first note it covers 10 to
                // 11. Both notes must be non-empty, or setSpan gets a range past the text end and
                // throws.
                val index = length
                append(LocaleController.getString("TransactionNote2", R.string.TransactionNote2))
                setSpan(ForegroundColorSpan(Color.RED),
                        index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        val paymentAmountText = LocaleController.getString("PaymentAmount", R.string.PaymentAmount)
        val paymentPriceText = LocaleController.getString("PaymentPrice", R.string.PaymentPrice)
        val paymentQuantityText = LocaleController.getString("PaymentQuantity", R.string.PaymentQuantity)
        val tradingNotesTitle = LocaleController.getString("BuyCoinTradingNotes", R.string.BuyCoinTradingNotes)
        val tradingNotesText = LocaleController.getString("BuyCoinTradingNotesText", R.string.BuyCoinTradingNotesText)

        val paymentCompletedText = LocaleController.getString("PaymentCompleted", R.string.PaymentCompleted)
        val cancelOrderText = LocaleController.getString("CancelOrder", R.string.CancelOrder)
    }


}
