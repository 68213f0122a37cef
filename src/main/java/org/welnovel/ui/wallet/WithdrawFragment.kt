/*
 * Shows a withdraw screen: it inflates a WithdrawBinding, binds it to a WithdrawViewModel built
 * with this fragment, and chooses the coin to withdraw from the stored coin type, the cached
 * tradable coins, or a fresh wallet fetch. Chain options are plain TextViews in chainContainer,
 * styled as selected or normal and reported to the view model on tap. createView must run before
 * any public helper, because it sets every lateinit field those helpers use. Between createView
 * and onFragmentDestroy the fragment observes addressSelected and forwards the address to the view
 * model, and back navigation is refused while the wallet is locked.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.NotificationCenter.NotificationCenterDelegate
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.databinding.WithdrawBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.model.WalletInfo.CoinInfo
import org.welnovel.ui.wallet.model.applyCoinPrecisionFilter
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.getBlockedHint
import org.welnovel.ui.wallet.model.tradableCoins
import org.welnovel.ui.wallet.model.isWalletLocked
import org.welnovel.ui.wallet.viewModel.WithdrawViewModel

class WithdrawFragment : BaseFragment(), NotificationCenterDelegate {

    /**
     * Set in createView; reading it earlier throws UninitializedPropertyAccessException, as with
     * the two fields below.
     */
    private lateinit var mViewModel: WithdrawViewModel

    private lateinit var mBinding: WithdrawBinding

    /**
     * Replaced, not reused, by resetLoadingDialog, so showLoading always shows whichever instance
     * is current.
     */
    private lateinit var loadingDialog: LottieLoadingDialog

    /**
     * Removes the addressSelected observer registered in createView, so address notifications stop
     * reaching a destroyed fragment.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)

        //address选择的通知监听
        notificationCenter.removeObserver(this, NotificationCenter.addressSelected)
    }

    /**
     * Index 0 starts selected and every later index starts normal. For example, adding three
     * chains with indices 0, 1 and 2 highlights the first; tapping the third restyles every child
     * as normal and then highlights the third.
     */
    fun addChainOption(chain: CoinInfo.Chain, index: Int) {
        val textView = TextView(parentActivity)
        textView.text = chain.name
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
        textView.setPadding(
            AndroidUtilities.dp(20F),
            AndroidUtilities.dp(5F),
            AndroidUtilities.dp(20F),
            AndroidUtilities.dp(5F)
        )
        if (index == 0) {
            setChainViewSelected(textView)
        } else {
            setChainViewNormal(textView)
        }
        textView.setOnClickListener {

            mBinding.chainContainer.let { container ->
                for (i in 0..container.childCount) {
                    setChainViewNormal(container.getChildAt(i))
                }
                setChainViewSelected(it)
            }
            // The view model is told after the styling changes, so the highlight already matches
            // the chosen chain.
            mViewModel.onChainSelected(chain)
        }
        mBinding.chainContainer.addView(
            textView,
            LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0f, 0f, 15f, 0f
            )
        )
    }

    fun clearChainOptions() {
        mBinding.chainContainer.removeAllViews()
    }

    /**
     * Cancels the current dialog and builds a new one from parentActivity for the next showLoading
     * call.
     */
    fun resetLoadingDialog() {
        loadingDialog.cancel()
        loadingDialog = LottieLoadingDialog(parentActivity)
    }

    /**
     * Returning false keeps the fragment open. While the wallet is locked, it posts walletLocked
     * with 2 and the blocked hint instead of leaving.
     */
    override fun onBackPressed(): Boolean {
        val locked = isWalletLocked()
        if (locked) {
            notificationCenter.postNotificationName(NotificationCenter.walletLocked, 2, getBlockedHint())
        }
        return !locked
    }

    /**
     * The cancelable flag goes both to the dialog and to showDialog, and the dismiss listener does
     * nothing.
     */
    fun showLoading(cancelable: Boolean = true) {
        loadingDialog.setCancelable(cancelable)
        showDialog(loadingDialog, true, cancelable, DialogInterface.OnDismissListener { })
    }
    override fun createView(context: Context): View {
        notificationCenter.addObserver(this, NotificationCenter.addressSelected)

        actionBar.setTitle(LocaleController.getString("withdraw", R.string.wallet_withdraw))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled; any other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        mBinding = WithdrawBinding.inflate(LayoutInflater.from(context))
        fragmentView = mBinding.root
        mViewModel = WithdrawViewModel(this)
        mBinding.viewModel = mViewModel
        mBinding.profile = WithdrawDrawables(context)
        loadingDialog = LottieLoadingDialog(context)

        // With no arguments the chain yields null, which isNullOrEmpty skips; a non-empty coinType
        // argument overwrites the stored type before the coin is chosen below.
        arguments?.getString("coinType", "").let {
            if (!it.isNullOrEmpty()) {
                AppConfig.setCoinType(it)
            }
        }

        // Four outcomes: no cached coins fetches; a stored type found in the cache is used; a
        // stored type missing from the cache fetches; no stored type takes the first cached coin
        // and stores its symbol.
        if (tradableCoins.isNullOrEmpty()) {
            loadWalletMainInfo()
        } else {
            // 优先使用缓存
            if (AppConfig.getCoinType().isNotEmpty()) {
                val coinType = AppConfig.getCoinType()
                tradableCoins.find { it.symbol == coinType }?.let {
                    setAmountSymbol(it.symbol)
                    mViewModel.setCoin(it)
                } ?: kotlin.run {
                    loadWalletMainInfo()
                }
            } else {
                val first = tradableCoins.first()
                AppConfig.setCoinType(first.symbol)
                setAmountSymbol(first.symbol)
                mViewModel.setCoin(first)
            }
        }
        AndroidUtilities.setAdjustPanZoom(parentActivity, classGuid)
        // Scroll down shortly after the amount input gains focus
        val onInputFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val id = view.id
                // All three fields share this listener, but the id check means only amountEdit
                // focus scrolls, to the fragment's full height after 200 ms.
                if (id != mBinding.addressEdit.id && id != mBinding.memoEdit.id) {
                    AndroidUtilities.runOnUIThread({ mBinding.scrollView.smoothScrollTo(0, fragmentView.height) }, 200L)
                }
            }
        }
        mBinding.addressEdit.onFocusChangeListener = onInputFocusChangeListener
        mBinding.memoEdit.onFocusChangeListener = onInputFocusChangeListener
        mBinding.amountEdit.onFocusChangeListener = onInputFocusChangeListener
        return fragmentView
    }

    /**
     * Every coin path calls this before setCoin, so the amount input's precision filter matches
     * the coin being set.
     */
    fun setAmountSymbol(symbol: String) {
        applyCoinPrecisionFilter(mBinding.amountEdit, symbol)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.addressSelected) {
            //地址输入
            try {
                // A missing or non-String first argument throws, is logged, and leaves the address
                // unchanged.
                mViewModel.setAddress(args[0] as String)
            } catch (e: java.lang.Exception) {
                FileLog.e(e)
            }
        }
    }

    private fun loadWalletMainInfo() {
        // Only the first callback does work: it reads tradableCoins again and applies the same
        // stored-type match. The other three are empty lambdas.
        fetchMainInfo(currentAccount, {
            // 优先使用缓存
            val coinType = AppConfig.getCoinType()
            val coin = tradableCoins.find { it.symbol == coinType }
                ?: tradableCoins.first().also {  AppConfig.setCoinType(it.symbol) } // 没有缓存的情况下，使用第一个币种
            setAmountSymbol(coin.symbol)
            mViewModel.setCoin(coin)
        }, {}, {}, {})
    }

    /**
     * The background drawable follows the night theme; a null view is skipped, and the cast
     * assumes a TextView.
     */
    private fun setChainViewSelected(view: View?) {
        view?.setBackgroundResource(
            if (Theme.isCurrentThemeNight()) R.drawable.wallet_chain_type_selected_night
            else R.drawable.wallet_chain_type_selected
        )
        (view as TextView?)?.setTextColor(Theme.getColor("key_walletWithdrawCoinName"))
    }

    private fun setChainViewNormal(view: View?) {
        view?.setBackgroundResource(
            if (Theme.isCurrentThemeNight()) R.drawable.wallet_chain_type_normal_night
            else R.drawable.wallet_chain_type_normal
        )
        (view as TextView?)?.setTextColor(Color.parseColor("#323232"))
    }

    /**
     * Bound to the layout as profile; background is built once per instance from the theme color
     * read at construction.
     */
    class WithdrawDrawables(val context: Context) {
        val background: Drawable = Theme.createRoundRectDrawable(
            AndroidUtilities.dp(10F),
            Theme.getColor("key_dayffffff_night1C1C1E")
        )

        /**
         * Returns a new StateListDrawable on every call. Enabled states, pressed or not, share one
         * fixed color, and only the disabled state uses a theme color.
         */
        fun createStateDrawable(): StateListDrawable {
            return StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), 0xFF007EE5.toInt())
                )
                addState(
                    intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), 0xFF007EE5.toInt())
                )
                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), Theme.getColor("key_dayd6edff_night1c1c1e"))
                )
            }
        }

        fun getQuestionIcon(): Drawable {
            // mutate() gives this drawable its own state, so the SRC_IN color filter does not tint
            // other drawables loaded from the same resource.
            return context.resources.getDrawable(R.drawable.btn_dw_digitalwallet_question).mutate()
                .apply {
                    colorFilter = PorterDuffColorFilter(0xFF979799.toInt(), PorterDuff.Mode.SRC_IN)
                }
        }
    }
}
