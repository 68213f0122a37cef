/*
 * Shows a screen for buying coins. createView stores the context, sets up the action bar, inflates
 * the data-bound layout and wires three lists to adapters: a three-column amount grid, a
 * horizontal pay-method row and a rate list. Each adapter is also handed to FastBuyCoinVM, which
 * then drives it. Once the views exist, the view model's showPayTypeDialog runs, and it runs again
 * on every buyCoinStatusChanged notification received between onFragmentCreate and
 * onFragmentDestroy. ThemeColors gathers theme colors, drawables and two prebuilt question texts
 * for the layout binding, and their links open a help page or a support chat.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.FastBuyCoinBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.myviews.HighlightLinkMovementMethod
import org.welnovel.ui.wallet.adapter.AmountAdapter
import org.welnovel.ui.wallet.adapter.AmountAdapter2
import org.welnovel.ui.wallet.adapter.BuyCoinPayIconAdapter
import org.welnovel.ui.wallet.view.RoundedBackgroundSpan
import org.welnovel.ui.wallet.view.createStrokedDrawable
import org.welnovel.ui.wallet.view.createButtonSelector
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM

class BuyCoinFragment : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Only buyCoinStatusChanged is acted on, and it repeats the pay-type dialog call made at the
     * end of createView for the fragment's current account.
     */
    override fun didReceivedNotification(
        id: Int,
        account: Int,
        vararg args: Any?
    ) {
        if (id == NotificationCenter.buyCoinStatusChanged) {
            viewModel.showPayTypeDialog(currentAccount)
        }
    }

    /**
     * Set in createView before setupViews runs, because setupViews needs it to obtain a
     * LayoutInflater.
     */
    private var context: Context? = null

    private lateinit var binding: FastBuyCoinBinding
    /**
     * Assigned in setupViews and declared lateinit, so the menu and span click handlers that read
     * it work only after createView has finished setup.
     */
    private lateinit var viewModel: FastBuyCoinVM
    /**
     * Adapter for the amount grid, also stored on the view model as coinAdapter so the view model
     * can update it.
     */
    private var adapter: AmountAdapter2? = null
    private var colors: ThemeColors? = null
    private var coinType: String = ""

    /**
     * The click listener is attached here, before setupViews creates the view model, which works
     * only because it reads viewModel when a click arrives rather than now.
     */
    private fun setupActionBar() {
        actionBar.title = LocaleController.getString("BuyCoinTitleUSDT", R.string.BuyCoinTitleUSDT)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)

        val menu = actionBar.createMenu()
        menu.addItem(1, LocaleController.getString("Order", R.string.Order))
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 closes the fragment, and 1 matches the menu item added above and asks the
                // view model to open the order page.
                if (id == -1) finishFragment()
                else if (id == 1) {
                    viewModel.openOrderUrl()
                }
            }
        }
    }

    private fun setupViews() {
        // Inflation has to come first: the view model constructor takes this binding, and the
        // adapters below take the view model.
        binding = FastBuyCoinBinding.inflate(LayoutInflater.from(context))
        viewModel = FastBuyCoinVM(this, binding)
        // ThemeColors builds the question texts in its initializer, and their click handlers read
        // viewModel, so it is created after the view model.
        val colors = ThemeColors().also { this.colors = it }
        adapter = AmountAdapter2(colors, viewModel).also {
            viewModel.coinAdapter = it
        }

        // The binding gets its own ThemeColors instance, separate from the one kept in colors and
        // passed to AmountAdapter2.
        binding.buyCoinModel = ThemeColors()
        binding.buyCoinViewModel = viewModel
        fragmentView = binding.root

        binding.selectListView.run {
            // Lays out three amount options per row.
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@BuyCoinFragment.adapter
        }


        //pay icon adapter
        binding.payIconList.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = BuyCoinPayIconAdapter(context, viewModel).also { viewModel.payTypeAdapter = it }
        }

        // Without a movement method, the ClickableSpans in the question text would not receive
        // taps.
        binding.questionText.movementMethod = HighlightLinkMovementMethod.getInstance()

        //amount recycler list
        binding.rateTextList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = AmountAdapter().also { viewModel.amountAdapter = it }
        }
    }

    /**
     * Reads coinType from the arguments and falls back to an empty string when the arguments or
     * the key are missing, then registers for status changes.
     */
    override fun onFragmentCreate(): Boolean {
        coinType = arguments?.getString("coinType", "") ?: ""
        notificationCenter.addObserver(this, NotificationCenter.buyCoinStatusChanged)
        return true
    }

    /**
     * Removes the same observer added in onFragmentCreate, so no more status callbacks reach this
     * fragment after it is destroyed.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.buyCoinStatusChanged)
    }

    override fun createView(context: Context?): View {
        this.context = context
        setupActionBar()
        setupViews()
        // Runs only after the binding and all adapters are in place, because the view model works
        // through them.
        viewModel.showPayTypeDialog(currentAccount)
        return fragmentView
    }

    /**
     * Builds one text in order: a red warning line, four plain lines, a help link, the localized
     * "or" padded with spaces, and a support link with a rounded background. Each styled piece is
     * a separate SpannableString, so its span covers only its own text.
     */
    fun buildQuestionText() : SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        var spannable = SpannableString(LocaleController.getString("buyCoinQuestionText1", R.string.buyCoinQuestionText1))
        spannable.setSpan(ForegroundColorSpan(Theme.getColor("key_red_notice_color")), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spannable)
        builder.append(LocaleController.getString("buyCoinQuestionText2", R.string.buyCoinQuestionText2))
        builder.append(LocaleController.getString("buyCoinQuestionText3", R.string.buyCoinQuestionText3))
        builder.append(LocaleController.getString("buyCoinQuestionText4", R.string.buyCoinQuestionText4))
        builder.append(LocaleController.getString("buyCoinQuestionText5", R.string.buyCoinQuestionText5))

        spannable = SpannableString(LocaleController.getString("buyCoinQuestionHelp", R.string.buyCoinQuestionHelp))
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The help link does nothing until the view model holds a non-empty rechargeHelp
                // URL, and then it opens that URL in VirtualCurrencyActivity.
                if (!viewModel.rechargeHelp.isNullOrEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("url", viewModel.rechargeHelp)
                    presentFragment(VirtualCurrencyActivity(bundle))
                }
            }
            // Removes the default underline and uses the link-select theme color in place of the
            // paint's link color.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Theme.getColor(Theme.key_chat_linkSelectBackground)
            }
        }, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spannable)
        builder.append(" ${LocaleController.getString("buyCoinOr", R.string.buyCoinOr)} ")

        val text = LocaleController.getString("buyCoinSupport", R.string.buyCoinSupport)
        spannable = SpannableString(text)
        val drawable = Theme.getTintedDrawable(Theme.getColor(Theme.key_chat_linkSelectBackground), R.drawable.icon_customer)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the support chat by user name through messagesController.
                messagesController.openByUserName("Support_Bot", this@BuyCoinFragment, 0)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Theme.getColor(Theme.key_chat_linkSelectBackground)
            }
        }, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // RoundedBackgroundSpan is given a background color and white text. Its
        // INCLUSIVE_EXCLUSIVE flag would stretch it over text inserted at its start, but the piece
        // is appended whole.
        spannable.setSpan(RoundedBackgroundSpan(Theme.getColor(Theme.key_chat_TextSelectionCursor), Color.WHITE), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(spannable)
        return builder
    }

    /**
     * Follows the same layout as buildQuestionText except in the middle: a variant second line
     * with a colored name, the regular third line and a variant fourth line, with no fifth line.
     */
    fun buildQuestionTextWithEEWallet(): SpannableStringBuilder {
        val text = LocaleController.getString("buyCoinQuestionText2_", R.string.buyCoinQuestionText2_)
        val builder = SpannableStringBuilder(text)
        // the "u1" placeholder is replaced by the highlighted wallet name
        val replacementIdx = builder.indexOf("u1")
        val replacementText = LocaleController.getString("EEWallet", R.string.EEWallet)
        // The localized string must contain u1, because indexOf returns -1 otherwise and replace
        // would then throw. For example, "Pay via u1." gives index 8, so characters 8 to 10 are
        // replaced, and the color span covers 8 up to 8 plus the name length.
        builder.replace(replacementIdx, replacementIdx + 2, replacementText)
        // The span is set after the replacement, so its end uses the length of the inserted name
        // rather than the two placeholder characters.
        builder.setSpan(ForegroundColorSpan(-543488), replacementIdx, replacementIdx + replacementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        val fullBuilder = SpannableStringBuilder()
        var spannable = SpannableString(LocaleController.getString("buyCoinQuestionText1", R.string.buyCoinQuestionText1))
        spannable.setSpan(ForegroundColorSpan(Theme.getColor("key_red_notice_color")), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        fullBuilder.append(spannable)
        fullBuilder.append(builder)
        fullBuilder.append(LocaleController.getString("buyCoinQuestionText3", R.string.buyCoinQuestionText3))
        fullBuilder.append(LocaleController.getString("buyCoinQuestionText4_", R.string.buyCoinQuestionText4_))

        spannable = SpannableString(LocaleController.getString("buyCoinQuestionHelp", R.string.buyCoinQuestionHelp))
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!viewModel.rechargeHelp.isNullOrEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("url", viewModel.rechargeHelp)
                    presentFragment(VirtualCurrencyActivity(bundle))
                }
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Theme.getColor(Theme.key_chat_linkSelectBackground)
            }
        }, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        fullBuilder.append(spannable)
        fullBuilder.append(" ${LocaleController.getString("buyCoinOr", R.string.buyCoinOr)} ")

        val supportText = LocaleController.getString("buyCoinSupport", R.string.buyCoinSupport)
        spannable = SpannableString(supportText)
        val drawable = Theme.getTintedDrawable(Theme.getColor(Theme.key_chat_linkSelectBackground), R.drawable.icon_customer)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannable.setSpan( object : ClickableSpan() {
            override fun onClick(widget: View) {
                messagesController.openByUserName("Support_Bot", this@BuyCoinFragment, 0)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Theme.getColor(Theme.key_chat_linkSelectBackground)
            }
        }, 0, supportText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RoundedBackgroundSpan(Theme.getColor(Theme.key_chat_TextSelectionCursor), Color.WHITE), 0, supportText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        fullBuilder.append(spannable)

        return fullBuilder
    }

    /**
     * Inner so that its initializer can call the fragment's text builders. Every property is
     * computed once at construction, so it reflects the theme in effect at that moment.
     */
    inner class ThemeColors {
        val mainTextColor = Theme.getColor("key_buy_coin_main_text")
        val selectedTextColor = Theme.getColor("key_buy_coin_selected_text")
        val promptTextColor = Theme.getColor("key_buy_coin_prompt_text")
        val bgDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor(Theme.key_chat_linkSelectBackground))
        val checkedButtonBg = createButtonSelector(Theme.getColor("key_buy_coin_checked_button_bg"))
        /**
         * Entries are matched in order: enabled views use the checked text color, and disabled
         * views use the unchecked one.
         */
        val buttonTextColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(
                Theme.getColor("key_buy_coin_button_checked_text"),
                Theme.getColor("key_buy_coin_button_unchecked_text")
            )
        )
        val containerBgColor = Theme.getColor("key_buy_coin_container_bg")
        val containerBg = createStrokedDrawable(Theme.getColor("key_buy_coin_container_bg"))
        /**
         * Uses the same color as containerBg but passes a 10dp corner radius, and buttonBg below
         * does the same.
         */
        val inputBg = createStrokedDrawable(Theme.getColor("key_buy_coin_container_bg"), AndroidUtilities.dp(10.0f).toFloat())
        val buttonBg = createStrokedDrawable(Theme.getColor("key_buy_coin_container_bg"), AndroidUtilities.dp(10.0f).toFloat())
        val editUnderlineColor = Theme.getColor("key_buy_coin_edit_underline")
        /**
         * Both question variants are built at construction, each with its own click spans bound to
         * this fragment.
         */
        val questionText = buildQuestionText()
        val questionTextWithEE = buildQuestionTextWithEEWallet()
        val questionTextColor = Theme.getColor("key_buy_coin_question_text")
        val graySectionBg = createStrokedDrawable(Theme.getColor("graySection"))
    }
}
