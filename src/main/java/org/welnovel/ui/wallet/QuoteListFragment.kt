/*
 * Shows exchange quotes in a list bound through a QuotesViewModel and a QuotesAdapter. createView
 * builds one QuoteIndicators, shares it between the binding and the adapter, and links the adapter
 * to the view model before starting observeQuotes. Fetched quotes reach the view model's
 * updateSubscriptions on the UI thread, and onDestroyView calls clearSubscriptions on the same
 * view model.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.databinding.FragmentQuoteListBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.ModeArrowView
import org.welnovel.ui.wallet.adapter.QuotesAdapter
import org.welnovel.ui.wallet.model.fetchExchangeQuotes
import org.welnovel.ui.wallet.viewModel.QuotesViewModel
import kotlin.math.abs

/**
 * 交易行情
 */
class QuoteListFragment: BaseFragment() {

    /**
     * Set only in createView and never reset, so every access goes through ?..
     */
    private var binding: FragmentQuoteListBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is reached through the binding. If createView never ran, binding is null
        // and nothing is cleared.
        binding?.getViewModel()?.clearSubscriptions()
    }

    override fun createView(context: Context) :View{
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        doneAction = true
        actionBar.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        actionBar.setTitle(LocaleController.getString("", R.string.Quote))

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        binding = FragmentQuoteListBinding.inflate(LayoutInflater.from(context))
        val indicators = QuoteIndicators(context)
        binding?.quoteList?.layoutManager = LinearLayoutManager(context)
        binding?.setIndicators(indicators)

        val viewModel = QuotesViewModel(this)
        val quotesAdapter = QuotesAdapter(indicators, viewModel)
        adapter = quotesAdapter
        // The view model holds this adapter so it can drive the list rows itself.
        viewModel.adapter = quotesAdapter

        binding?.setViewModel(viewModel)

        fragmentView = binding?.root

        fragmentView.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))

        observeQuotes()
        return fragmentView
    }

    private var adapter: QuotesAdapter? = null

    private fun observeQuotes() {
        // The update is posted to the UI thread instead of running inside the callback. If binding
        // or its view model is null by then, the quotes are dropped.
        fetchExchangeQuotes { quotes ->
            AndroidUtilities.runOnUIThread {
                binding?.getViewModel()?.updateSubscriptions(quotes)
            }
        }
    }

    /**
     * Holds three ModeArrowView icons that share the same 8x13dp bounds and colors and differ only
     * in mode (0, 1 and -1), plus two 4dp rounded backgrounds.
     */
    class QuoteIndicators {

        private val context: Context

        private val upIcon: ModeArrowView
        private val downIcon: ModeArrowView
        private val flatIcon: ModeArrowView
        private val greenBg: Drawable
        private val redBg: Drawable


        constructor(context: Context) {
            this.context = context

            upIcon = ModeArrowView()
            upIcon.setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
            upIcon.mode = 0
            upIcon.inactiveColor = Theme.getColor("key_dayb2b2b2_night979799")
            upIcon.activeColor = Theme.getColor("key_global_general_text_color")

            downIcon = ModeArrowView()
            downIcon.setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
            downIcon.mode = 1
            downIcon.inactiveColor = Theme.getColor("key_dayb2b2b2_night979799")
            downIcon.activeColor = Theme.getColor("key_global_general_text_color")

            flatIcon = ModeArrowView()
            flatIcon.setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
            flatIcon.mode = -1
            flatIcon.inactiveColor = Theme.getColor("key_dayb2b2b2_night979799")
            flatIcon.activeColor = Theme.getColor("key_global_general_text_color")

            greenBg = Theme.createRoundRectDrawable(AndroidUtilities.dp(4f), Theme.getColor("key_walletFocusItemQuotationGreen"))
            redBg = Theme.createRoundRectDrawable(AndroidUtilities.dp(4f), Theme.getColor("key_walletFocusItemQuotationRed"))
        }

        /**
         * Price color mode of the current account; 1 selects the green background for rising prices.
         */
        private fun getColorMode(): Int {
            return AppConfig2.getInstance(UserConfig.selectedAccount).getPriceColorMode()
        }

        /**
         * For position 2: filter 2 returns downIcon, filter -2 returns flatIcon and filter 3
         * returns upIcon. For position 0 and filter 0, the match holds, and because 0 is not
         * positive, flatIcon is returned.
         */
        fun getIndicator(position: Int, filter: Int): Drawable {
            if (abs(filter) == position) {
                return if (filter > 0) downIcon else flatIcon
            }
            return upIcon
        }

        fun getContext(): Context = context

        /**
         * The color mode is read on every call, so a changed setting applies without rebuilding
         * this object. Mode 1 gives greenBg; any other value gives redBg.
         */
        fun getRisingBackground(): Drawable =
            if (getColorMode() == 1) greenBg else redBg


        fun getUpIcon(): ModeArrowView = downIcon

        fun getDownIcon(): ModeArrowView = flatIcon

        fun getFlatIcon(): ModeArrowView = upIcon

        fun getGreenBackground(): Drawable = greenBg

        fun getRedBackground(): Drawable = redBg

        /**
         * Mirrors getRisingBackground, so rising and falling always get different backgrounds.
         * Mode 1 gives redBg; any other value gives greenBg.
         */
        fun getFallingBackground(): Drawable =
            if (getColorMode() == 1) redBg else greenBg

    }
}
