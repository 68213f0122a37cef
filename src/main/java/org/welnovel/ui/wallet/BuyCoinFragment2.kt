/*
 * Builds the buy-coin screen. onCreateView sets up the action bar, inflates the data-binding
 * layout and creates the view model. It then makes sure the buyable coin list is loaded before
 * binding it, and 300 ms later checks for an unpaid order. binding and viewModel are lateinit and
 * assigned in setupBinding, so any method that touches them must run after it. The buy page and
 * order page swap by visibility, and both the back arrow and the back key leave the order page
 * before closing.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.ui.ViewUtils
import org.welnovel.messenger.databinding.BuyCoinBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.buyableCoins
import org.welnovel.ui.wallet.view.createButtonSelector
import org.welnovel.ui.wallet.viewModel.BuyCoinViewModel2

class BuyCoinFragment2 : WalletPasswordFragment() {

    private var context: Context? = null

    private lateinit var binding: BuyCoinBinding

    private lateinit var viewModel: BuyCoinViewModel2
    private var coinType = ""
    private val supportsBuy = true

    fun onVisibilityChanged(isVisible: Boolean, isBack: Boolean) {

    }

    override fun readArguments(): Boolean {
        // A missing arguments bundle or key both yield an empty string, which is later passed to
        // viewModel.bindCoins with the coin list.
        coinType = arguments?.getString("coinType", "") ?: ""
        return true
    }

    private fun scheduleObserve() {
        // Runs observeState on the UI thread 300 ms from now, so it happens after onCreateView has
        // returned.
        AndroidUtilities.runOnUIThread({ observeState() }, 300)
    }

    /**
     * setupBinding must come before refreshBuyState, since refreshBuyState may call
     * viewModel.bindCoins at once. fragmentView is assigned inside setupBinding, which is why it
     * can be returned here.
     */
    override fun onCreateView(context: Context): View {
        this.context = context
        setupActionBar()
        setupBinding(context)
        refreshBuyState()
        scheduleObserve()
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("BuyCoinTitle", R.string.BuyCoinTitle))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setOccupyStatusBar(true)
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.createMenu().addItem(1, LocaleController.getString("Order", R.string.Order))
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 is handled as the back arrow and mirrors onBackPressed: an open order page is
                // swapped back to the buy page, otherwise the fragment finishes. 1 is the Order
                // item added above.
                when (id) {
                    -1 -> {
                        if (binding.orderPage.visibility == View.VISIBLE) {
                            binding.orderPage.visibility = View.GONE
                            binding.buyPage.visibility = View.VISIBLE
                        } else {
                            finishFragment()
                        }
                    }
                    1 -> viewModel.openOrderPage()
                }
            }
        }
    }

    /**
     * The retry cannot loop: the fetch callback only calls this method again when the list is now
     * non-empty, so the second pass takes the bind branch. The other three callbacks given to
     * fetchMainInfo do nothing.
     */
    private fun refreshBuyState() {
        buyableCoins.let {
            // With no buyable coins, the first callback passed to fetchMainInfo calls this method
            // again once the fetch succeeds with coins.
            if (it.isNullOrEmpty()) {
                if (this.supportsBuy) {
                    // Loads the coin list first, then tries again
                    fetchMainInfo(currentAccount,
                        {
                            if (buyableCoins.isNullOrEmpty()) {
                                AndroidUtilities.showToast(LocaleController.getString("NoCoinSupportBuy", R.string.NoCoinSupportBuy))
                            } else {
                                refreshBuyState()
                            }
                        }, {}, {}, {})
                } else {
                    AndroidUtilities.showToast(LocaleController.getString("NoCoinSupportBuy", R.string.NoCoinSupportBuy))
                }
            } else {
                viewModel.bindCoins(buyableCoins, coinType)
            }
        }
    }

    override fun onPause() {
        viewModel.resetPending()
        super.onPause()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        val coroutineContext = Dispatchers.Main
        coroutineContext.cancel()
    }

    @Suppress("UNCHECKED_CAST")
    private fun observeState() {
        // The callback's value is cast to an array so that handleState can read its first slot.
        viewModel.checkUnpaidOrder { os ->
            handleState(os as Array<Any?>?)
        }
    }

    private fun handleState(os: Array<Any?>?) {
        // Only element 0 is read, as a Boolean. For example, arrayOf(true) opens the unpaid
        // dialog, while arrayOf(false), an empty array or null do nothing.
        if (!os.isNullOrEmpty()) {
            if (os[0] as Boolean) viewModel.showUnpaidDialog()
        }
    }

    private fun setupBinding(context: Context) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.activity_buy_coin, null, true)
        fragmentView = binding.root
        // style and viewModel are bound as layout variables before the input views are configured.
        binding.style = BuyCoinStyle()
        viewModel = BuyCoinViewModel2(this, binding)
        binding.viewModel = viewModel
        binding.amountInputView.filters = viewModel.filters
        binding.amountInputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Drops leading zeros unless the amount is a decimal like "0.x"
                    if (s.length > 1 && s.startsWith('0') && !s.startsWith("0.")) {
                        binding.amountInputView.setText(s.trimStart('0'))
                        ViewUtils.moveCursorToEnd(binding.amountInputView)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        binding.remarkView.movementMethod = ScrollingMovementMethod.getInstance()
        binding.walletAddressView.filters = arrayOf(ByteLengthInputFilter(), LeadingSpaceInputFilter())
        binding.walletAddressView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Only text that begins with a space is written back, trimmed at both ends.
                    // For example, " ab " is stored as "ab".
                    if (editable.startsWith(" ")) {
                        viewModel.walletAddress.set(editable.trim().toString())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        binding.coinListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.coinListView.adapter = viewModel.coinAdapter
        // The address field is editable only if walletAddress is empty at setup. This class never
        // checks that again later.
        binding.walletAddressView.isEnabled = viewModel.walletAddress.get() == ""
    }

    private fun focusAmountInput() {
        // Focus and cursor placement come before showKeyboard, so the keyboard opens for this
        // field with the caret after the existing amount.
        binding.amountInputView.requestFocus()
        ViewUtils.moveCursorToEnd(binding.amountInputView)
        AndroidUtilities.showKeyboard(binding.amountInputView)
    }

    override fun onBackPressed(): Boolean {
        if (binding.orderPage.visibility == View.VISIBLE) {
            binding.orderPage.visibility = View.GONE
            binding.buyPage.visibility = View.VISIBLE
            // Returning false keeps the fragment open and only hides the order page.
            return false
        }
        return super.onBackPressed()
    }

    // Keeps the resulting text from starting with whitespace
    class LeadingSpaceInputFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The pattern needs at least one character, the first non-whitespace. For example,
            // typing " a" into empty text gives " a", which fails, so "a" is inserted. A space
            // typed in front of "abc" is trimmed to nothing. Deleting all text also fails the
            // pattern, but the trimmed deletion is still empty.
            val validPattern = "\\S(\\s|\\S)*"
            val prevText = dest ?: ""

            val sourceText =
                (source ?: "").subSequence(start, end)
            val replaced = prevText.replaceRange(dstart, dend, sourceText)
            return if (replaced.matches(Regex(validPattern))) {
                source
            } else {
                sourceText.trim()
            }
        }

    }

    // Rejects input that would make the text longer than 20 bytes in GBK
    class ByteLengthInputFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The text the edit would produce is encoded in GBK, where ASCII takes 1 byte and
            // Chinese characters take 2. That allows 20 ASCII or 10 Chinese characters. An
            // overflowing paste is dropped whole instead of being cut.
            val replaced = (dest?.replaceRange(dstart, dend, source?.subSequence(start, end) ?: "") ?: "").toString()
            val length =
                replaced.toByteArray(Charset.forName("GBK")).size
            return if (length > 20) {
                ""
            } else {
                source
            }
        }
    }

    /** A failed request's message. */
    fun showErrorMessage(message: String?) {
        // A null message is shown as an alert with empty text.
        showAlert(message ?: "")
    }

    /**
     * Theme colors and the label are read once, when setupBinding creates this instance. Later
     * theme changes do not reach it.
     */
    inner class BuyCoinStyle {
        val mainTextColor = Theme.getColor("key_buy_coin_main_text")
        val hintTextColor = Theme.getColor("key_buy_coin_hint_text")
        val checkedButtonBg = createButtonSelector(Theme.getColor("key_buy_coin_checked_button_bg"))
        /**
         * ColorStateList takes the first state set that matches. So enabled buttons use the
         * checked text color and disabled ones use the unchecked color.
         */
        val buttonTextColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                Theme.getColor("key_buy_coin_button_checked_text"),
                Theme.getColor("key_buy_coin_button_unchecked_text")
            )
        )
        val dividerColor = Theme.getColor("key_wallet_divider")
        val tradingNotesLabel = LocaleController.getString("TradingNotesLabel", R.string.TradingNotesLabel)
        val cardBg = Theme.getColor("key_wallet_card_bg")
    }

}
