/*
 * Shows a candlestick chart for one coin, taken from the "coin_type" argument, with follow and
 * unfollow buttons in the action bar and a horizontal list of chart periods. readArguments checks
 * the coin and starts the view model's subscriptions. createView then builds the toolbar, inflates
 * the binding, selects the first period and applies the rise and fall colors. Choosing a period
 * clears the chart and asks the view model for that period. onPause pushes the view model's rate,
 * CNY toggle and entries into the chart. Follow changes go to the server and only update the icons
 * once a response arrives.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import java.text.SimpleDateFormat
import java.util.Locale
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.databinding.FragmentCoinKLineBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.adapter.KLineTypeAdapter
import org.welnovel.ui.wallet.model.CoinActionReq
import org.welnovel.ui.wallet.model.findCoinConfig
import org.welnovel.ui.wallet.viewModel.CoinKLineViewModel
import org.welnovel.tgnet.ApiTypes

class CoinKLineFragment : BaseFragment() {

    /**
     * Created with the fragment itself; it holds the coin type, the current period, the chart data
     * per period and the CNY state that the methods below read.
     */
    private var viewModel: CoinKLineViewModel = CoinKLineViewModel(this)

    private var binding: FragmentCoinKLineBinding? = null

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Read on every access, but upColor and downColor below read it only once, when the fragment
     * is constructed.
     */
    private val colorStyle get() = AppConfig2.getInstance(currentAccount).getQuotationColorMode()
    /**
     * Built on first use, with 7dp rounded corners in the tab area color.
     */
    val areaDrawable: Drawable by lazy {
        GradientDrawable().also {
            it.cornerRadius = AndroidUtilities.dpf2(7f)
            it.setColor(Theme.getColor("key_walletKLineTabAreaBg"))
        }
    }
    /**
     * Mode 1 makes rises red and falls green; any other value makes rises green and falls red.
     */
    val upColor: Int = Theme.getColor(if (colorStyle == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen")
    val downColor: Int = Theme.getColor(if (colorStyle == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed")
    val auxPriceColor: Int = Theme.getColor("key_walletKLineAuxPriceColor")
    val coinTypeLive = ObservableField("")
    val quoteLive = ObservableField("")

    /**
     * 读取参数中的币种和关注状态
     */
    override fun readArguments(): Boolean {
        // A missing coin type or a coin that fails hasValidCoin rejects the arguments, so
        // subscriptions start only for a known, enabled coin.
        val coinType = arguments.getString("coin_type", null) ?: return false
        val focused = arguments.getBoolean("focused", false)
        if (!hasValidCoin(coinType)) {
            return false
        }
        viewModel.coinType = coinType
        // The focused flag is stored in loading, and setupToolbar reads it to pick which follow
        // icon to show, so it must be set before createView.
        viewModel.loading = focused
        viewModel.subscribeAll()
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        viewModel.releaseRequests()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the view model outlives the view: the old binding stops following it
        binding?.viewModel = null
    }

    /**
     * 检查币种是否有效
     */
    private fun hasValidCoin(coinType: String): Boolean {
        // An unknown coin is invalid, and a known coin counts only when its state is 1.
        val coin = findCoinConfig(coinType) ?: return false
        return coin.state == 1
    }

    /**
     * 标签背景：首个左侧圆角，末个右侧圆角
     */
    private fun createTabBackground(first: Boolean, last: Boolean): GradientDrawable {
        // The cornerRadii pairs run top-left, top-right, bottom-right, bottom-left, so the first
        // tab rounds its left corners and the last its right ones. A middle tab gets all four
        // corners rounded, and if first and last are both true, first wins.
        val drawable = GradientDrawable()
        val radius = AndroidUtilities.dp(7f).toFloat()
        if (first) {
            drawable.cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
        } else if (last) {
            drawable.cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        } else {
            drawable.cornerRadius = radius
        }
        drawable.setStroke(AndroidUtilities.dp(0.5f), Theme.getColor("key_walletKLineTabCheckedBgColor"))
        // Checked tabs fill with the checked tab color, and unchecked tabs use the second entry.
        drawable.setColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                intArrayOf(Theme.getColor("key_walletKLineTabCheckedBgColor"), android.R.color.transparent)
            )
        )
        return drawable
    }

    private var collectedItem: ActionBarMenuItem? = null
    private var collectItem: ActionBarMenuItem? = null

    /**
     * 设置顶部工具
     * 包含标题、关注和取消关注按钮
     */
    private fun setupToolbar(context: Context) {
        // Clearing the menu first stops a repeated createView from adding the two icons twice.
        actionBar.createMenu().clearItems()
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setTitle(LocaleController.formatString("Quotes", R.string.Quotes, viewModel.coinType))
        val item = actionBar.createMenu()
        // Ids 1 and 2 match the click branches below, and -1 is the back button.
        collectedItem = item.addItem(1, ContextCompat.getDrawable(context, R.drawable.icon_wallet_collected))
        collectItem = item.addItem(2, ContextCompat.getDrawable(context, R.drawable.icon_wallet_collect))
        // Only one of the two icons is visible at a time: the followed one when loading is true.
        if (viewModel.loading) {
            collectItem?.visibility = View.GONE
        } else {
            collectedItem?.visibility = View.GONE
        }
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> {//返回
                        finishFragment()
                    }
                    1 -> {//已关注
                        setCollected(false)
                    }
                    2 -> {//未关注
                        setCollected(true)
                    }
                }
            }
        })
    }

    /**
     * 更新k线图的涨跌颜色设置
     */
    private fun updateKLineColors() {
        // Mode 1 swaps the two fixed colors, the same way upColor and downColor swap.
        binding?.kLineView?.setUpColor(if (colorStyle == 1) 0xfff13946.toInt() else 0xff03ad8f.toInt())
        binding?.kLineView?.setDownColor(if (colorStyle == 1) 0xff03ad8f.toInt() else 0xfff13946.toInt())
        binding?.kLineView?.isCNYEnable = viewModel.cnyToggle.get() == true
    }

    private fun setupIndicatorList(context: Context) {
        binding?.indicatorList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = KLineTypeAdapter{_, indicatorType ->
            binding?.kLineView?.reset()//先重置
            viewModel.changePeriod(indicatorType.type)//再请求数据
        }
        binding?.indicatorList?.adapter =  adapter
        // The first period is selected and requested at once, with an empty string if the adapter
        // has no first item.
        adapter.selectedType = adapter.getItemAt(0)

        viewModel.changePeriod(adapter.selectedType?.type?:"")//默认
    }
    override fun createView(context: Context): View {

        setupToolbar(context)

        //内容view
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.activity_coin_k_line, null, false)
        // fragmentView must be assigned before its background is set on the next line.
        fragmentView = binding?.root

        fragmentView.setBackgroundColor(Theme.getColor("key_walletBg"))

        binding?.fragment = this
        binding?.viewModel = viewModel

        setupIndicatorList(context)

        updateKLineColors()
        return fragmentView
    }

    fun setCollected(collect: Boolean) {
        // "add" follows the coin and "delete" unfollows it.
        val action = if (collect) "add" else "delete"
        // 添加或取消自选
        ApiTypes.HeaderData().also {
            it.header = 2
            it.data = CoinActionReq(action, viewModel.coinType).toJson()
        }.run {
            ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(this) { response, error ->

                AndroidUtilities.runOnUIThread {
                    fun updateView() {
                        collectItem?.visibility = if (collect) View.GONE else View.VISIBLE
                        collectedItem?.visibility = if (collect) View.VISIBLE else View.GONE
                    }
                    // Only a non-null response flips the icons and posts walletCoinFocusChanged
                    // with the coin and the new state. An error leaves the icons unchanged.
                    if (response != null) {
                        updateView()
                        notificationCenter.postNotificationName(NotificationCenter.walletCoinFocusChanged, viewModel.coinType, collect)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The rate goes in first, then the CNY flag, then the entries and date format, each
        // followed by a redraw.
        updateChartConfig()
        syncChartInterval()
        refreshChartData()
    }

    fun refreshChartData() {
        // The chart gets the entries for the current period, or an empty list if that period has
        // none yet.
        binding?.kLineView?.setKLineEntries(viewModel.klineMap[viewModel.period]?: arrayListOf())
        binding?.kLineView?.setDateFormat(viewModel.dateFormat)
        binding?.kLineView?.invalidate()

    }
    /**
     * 更新CNY人民币汇率
     */
    fun updateChartConfig() {
        binding?.kLineView?.setCNYRate(viewModel.cnyRate)
        // The chart redraws only when CNY display is on, since the rate is used only then.
        if (binding?.kLineView?.isCNYEnable == true) {
            binding?.kLineView?.invalidate()
        }
    }

    /**
     * 同步CNY显示开关
     */
    fun syncChartInterval() {
        // The chart redraws only when its CNY flag differs from the view model's toggle, and a
        // null toggle counts as off.
        if (viewModel.cnyToggle.get() != (binding?.kLineView?.isCNYEnable == true)) {
            binding?.kLineView?.isCNYEnable = viewModel.cnyToggle.get() == true
            binding?.kLineView?.invalidate()
        }

    }

}
