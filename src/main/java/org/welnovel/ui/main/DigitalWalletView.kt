/*
 * Shows a wallet page inside the main activity that switches between an in-app wallet panel, a
 * data-bound layout driven by several view models, and a Web3View that is created only when Web3
 * is enabled. The choice comes from a ModeSwitchView placed in the activity's action bar.
 * setPageVisible turns the page on and off: it styles the action bar, loads wallet data, refreshes
 * ads, starts or stops the banner, and picks the panel from the account flags. Observers added in
 * onShow2 and removed in onPause2 feed wallet data and ad JSON into the view models and the
 * banner. A mode switch first ends any running animation, then plays a two-stage fade over the
 * activity's welcome views and swaps the panels between the stages.
 */
package org.welnovel.ui.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import appinfo.AppInfoProvider
import com.google.gson.Gson
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ad.AdDetailInfo
import org.welnovel.messenger.ad.AdManager
import org.welnovel.messenger.ad.AdTimeline
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.databinding.DigitalWalletBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.DrawableUtils
import org.welnovel.ui.banner.indicator.BannerIndicator
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.view.likeView.ColorEvaluatorHelper
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.adapter.AdBannerAdapter
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.utils.WalletPush
import org.welnovel.ui.wallet.view.ModeSwitchView
import org.welnovel.ui.wallet.viewModel.AdsVisibilityViewModel
import org.welnovel.ui.wallet.viewModel.AssetViewModel
import org.welnovel.ui.wallet.viewModel.BuyCoinViewModel
import org.welnovel.ui.wallet.viewModel.WalletControlsHolder
import org.welnovel.ui.wallet.viewModel.WalletMainViewModel
import org.welnovel.ui.wallet.viewModel.WalletViewModel
import org.welnovel.ui.web3.Web3View

/**
 * Acts as the NotificationCenter delegate for wallet and ad events and as the ModeSwitchView
 * listener through onPotatoSelected and onWeb3Selected.
 */
class DigitalWalletView(mainActivity: MainActivity_V2) : BaseMainLayout(mainActivity), NotificationCenter.NotificationCenterDelegate, ModeSwitchView.ModeChangeListener {

    /**
     * The inflated wallet layout; binding is bound to it, so binding.root is this same view, and
     * hiding it hides the whole in-app panel.
     */
    protected var currentRootView: View
    /**
     * The page-visible state that setPageVisible last acted on; onHide2, the connection-state
     * handler and restoreStatusBar read it to decide whether to reload data or reset WalletPush.
     */
    private var walletOpened = false
    private var walletResources: WalletResources
    private var balanceViewModel: AssetViewModel
    private var assetsViewModel: WalletMainViewModel
    private var transactionViewModel: WalletControlsHolder
    private var dialogViewModel: BuyCoinViewModel
    private var adsAdapterData: AdsVisibilityViewModel
    private var mainViewModel: WalletViewModel
    private var binding: DigitalWalletBinding? = null
    private var web3View: Web3View? = null
    /**
     * The colour the scroll listener last blended; it is reapplied whenever the in-app panel is
     * shown again and is returned by both getters at the end of the class.
     */
    private var actionBarColor: Int = Theme.getColor(Theme.key_walletActionBarBg)
    /**
     * True while the Web3 panel is the chosen one; written by setPageVisible and the two mode
     * callbacks.
     */
    var web3Active = false
    /**
     * The last mode-switch sequence. It is ended before a new one starts or before the Web3 view
     * is removed, so an earlier sequence's end listeners cannot swap the panels afterwards.
     */
    private var currentAnimator: AnimatorSet? = null
    /**
     * Lives in the activity's action bar rather than in this layout, so its visibility has to be
     * toggled by hand in setPageVisible.
     */
    private val walletFloatingView: ModeSwitchView = ModeSwitchView(this.context)

    init {
        walletFloatingView.listener = this
        // Stays hidden until setPageVisible(true) shows it.
        walletFloatingView.visibility = View.GONE
        // The bottom margin is half of the action bar height less 32; for example, a height of 112
        // gives (112 - 32) / 2 = 40.
        mainActivity.actionBar.addView(walletFloatingView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.BOTTOM, 0.0f, 0.0f, 0.0f, (ActionBar.getCurrentActionBarHeight() - 32) / 2.0f))

        // Inflated without a parent, so its layout params come from the addView call below.
        this.currentRootView = LayoutInflater.from(context).inflate(R.layout.activity_wallet_main, null)
        // The three adjustments that follow each add the status bar height to a fixed offset:
        // header height 227, top padding 72 and content top margin 77.
        binding = DataBindingUtil.bind(this.currentRootView)
        (binding!!.balanceLayout.balanceHeader.getLayoutParams() as FrameLayout.LayoutParams).height = AndroidUtilities.dp(227.0f) + mainActivity.actionBar.getStatusBarHeight()
        binding!!.balanceLayout.balanceHeader.setPadding(0, AndroidUtilities.dp(72.0f) + mainActivity.actionBar.getStatusBarHeight(), 0, 0)
        binding!!.assetsLayout.assetsList.layoutManager = LinearLayoutManager(this.context)
        (binding!!.balanceLayout.balanceContent.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, AndroidUtilities.dp(77.0f) + mainActivity.actionBar.getStatusBarHeight(), 0, 0)
        // The negative top margin of 72 pulls the layout up under the action bar, and the header
        // padding above puts the content back below it.
        this.addView(this.currentRootView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT.toFloat(), Gravity.TOP, 0.0f, -72.0f, 0.0f, 0.0f))

        walletResources = WalletResources(this.context)
        balanceViewModel = AssetViewModel(mainActivity, false)
        // Restores the account's saved choice of whether asset amounts are hidden.
        balanceViewModel.hideAssets.set(mainActivity.accountConfig.walletDisplayState)
        assetsViewModel = WalletMainViewModel(mainActivity, walletResources)
        transactionViewModel = WalletControlsHolder(mainActivity)
        dialogViewModel = BuyCoinViewModel(mainActivity)
        adsAdapterData = AdsVisibilityViewModel()
        // Receives the other five models; loadWalletData and applyWalletData in this class go
        // through it.
        mainViewModel = WalletViewModel(mainActivity, balanceViewModel, assetsViewModel, dialogViewModel, adsAdapterData, transactionViewModel)

        binding!!.setWalletResources(walletResources)
        // A clickable root consumes taps on empty areas instead of letting them reach views behind
        // the page.
        binding!!.root.isClickable = true
        binding!!.setViewModel(mainViewModel)
        binding!!.balanceLayout.setViewModel(balanceViewModel)
        // With no item animator or layout animation, list updates redraw in place without
        // animating.
        binding!!.assetsLayout.assetsList.itemAnimator = null
        binding!!.assetsLayout.assetsList.layoutAnimation = null
        binding!!.assetsLayout.setViewModel(assetsViewModel)
        binding!!.controlsLayout.setViewModel(transactionViewModel)
        binding!!.buyCoinLayout.setViewModel(dialogViewModel)
        this.initBanner()

        // Captured by the listener, so the value persists between scroll events. Within the bar
        // height it becomes scrollY / height: a height of 112 at scrollY 56 gives 0.5. Past the
        // height plus 1dp it is pinned to 1. In the 1dp gap between the two checks it keeps its
        // previous value.
        var ratio = 0f
        binding!!.scrollView.clipToPadding
        // Blend the action bar colour towards the default one while the content scrolls under it
        binding!!.scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (mainActivity.actionBar.getActionBarHeight() >= scrollY) {
                ratio = scrollY.toFloat() / mainActivity.actionBar.getActionBarHeight()
            }
            if (scrollY > mainActivity.actionBar.getActionBarHeight() + AndroidUtilities.dp(1.0f)) {
                ratio = 1f
            }
            // Ratio 0 gives the wallet action bar colour; ratio 1 gives actionBarDefault in a dark
            // theme and the fixed colour otherwise.
            actionBarColor = ColorEvaluatorHelper.getInstance().evaluate(ratio, Theme.getColor(Theme.key_walletActionBarBg), if(Theme.isCurrentThemeDark()) Theme.getColor("actionBarDefault") else Color.parseColor("#FF5C85FF")) as Int
            mainActivity.actionBar.setBackgroundColor(actionBarColor)
        }
        // Creates the Web3 view up front when Web3 is already enabled.
        initWeb3View()

    }

    /**
     * The banner starts with no data; the walletAdsUpdated handler fills it. A click casts the
     * item to AdDetailInfo and opens its href. The lifecycle observer is attached only when the
     * context is a LifecycleOwner.
     */
    private  fun initBanner() {
        binding!!.bannerLayout.setViewModel(adsAdapterData)
        val banner = binding!!.bannerLayout.banner
        banner.setIndicator(BannerIndicator(banner.context))
        banner.setIndicatorMargin(AndroidUtilities.dpToPx(10f))
        banner.setImageLoader(BannerImageLoader())
        banner.setOnBannerClickListener { data, _ -> BrowserUtils.openUrl(banner.context, (data as AdDetailInfo).href) }
        (context as? androidx.lifecycle.LifecycleOwner)?.let { banner.addBannerLifecycleObserver(it) }
    }

    /**
     * Changes only the action bar itself and leaves actionBarColor alone, so switching back to the
     * in-app panel can restore the blended colour.
     */
    private fun applyWeb3ActionBar() {
        if (Theme.isCurrentThemeDark()) {
            activity.actionBar.setBackgroundColor(-14935010)
        } else {
            activity.actionBar.setBackgroundResource(R.drawable.bg_web3_actionbar_bg)
        }
    }
    /**
     * Reloads wallet data only while the wallet page is open, and sends an "appActived" event
     * carrying the app info to the Web3 view when one exists.
     */
    override fun onHide2() {
        if (walletOpened) {
            mainViewModel.loadWalletData();
        }
        if (web3View != null) {
            web3View!!.sendEvent("appActived", AppInfoProvider.getAppInfo(context));
        }
    }

    /**
     * Runs in this order: action bar styling, the floating switch, initWeb3View to match the
     * current Web3 flag, open or close work only when the visible state changed, and finally the
     * panel choice. The back button is shown only while the page is hidden, and the bar stops
     * occupying the status bar while it is visible.
     */
    public override fun setPageVisible(pageVisible: Boolean) {
        this.visible = pageVisible
        val actionBar = activity.actionBar
        if (actionBar.getBackButton() != null) {
            actionBar.getBackButton().setVisibility(if (!pageVisible) View.VISIBLE else View.GONE)
        }
        if (actionBar.titleTextView != null) {
            actionBar.titleTextView.setTextColor(if (pageVisible) Color.parseColor("#FFFFFF") else Theme.getColor("actionBarDefaultTitle"))
        }
        actionBar.setBackgroundColor(if (pageVisible) actionBarColor else Theme.getColor("actionBarDefault"))
        actionBar.setOccupyStatusBar(!pageVisible)

        val potatoEnabled = activity.accountConfig.isPotatoWalletEnabled()
        val web3Enabled = activity.accountConfig.isWeb3Enabled()
        walletFloatingView.setVisibility(if (pageVisible) View.VISIBLE else View.GONE)
        // Called on every visibility change, so turning Web3 on or off in the account config takes
        // effect the next time the page is shown or hidden.
        initWeb3View()
        // Repeated calls with the same value skip the reload and banner restart. When the page
        // becomes visible with the in-app wallet disabled, the else branch still runs:
        // walletOpened becomes true while WalletPush is reset and the banner is stopped.
        if (pageVisible != walletOpened) {
            walletOpened = pageVisible
            if (pageVisible && potatoEnabled) {
                mainViewModel.loadWalletData()
                // the banner's ads (walletAdsUpdated)
                activity.adManager.refreshAds()
                activity.accountConfig.markWalletSeen()
                startBanner()
            } else {
                WalletPush.reset()
                stopBanner()
                // Clears any background resource set on this layout.
                setBackgroundResource(0)
            }
        }
        // With both flags on, the switch's current side decides. With only the in-app wallet on,
        // mode 0 is forced, and with only Web3 on, mode 1. With neither on, no branch changes the
        // panels.
        if (pageVisible) {
            AndroidUtilities.setLightStatusBar(activity?.parentActivity?.window, false)
            if (potatoEnabled && web3Enabled) {
                if (walletFloatingView.isWeb3Checked()) {
                    binding!!.root.visibility = View.GONE
                    if (web3View != null) {
                        web3View!!.visibility = View.VISIBLE
                    }
                    applyWeb3ActionBar()
                    web3Active = true
                } else {
                    activity.actionBar.setBackgroundColor(actionBarColor)
                    binding!!.root.visibility = View.VISIBLE
                    if (web3View != null) {
                        web3View!!.visibility = View.GONE
                    }
                    web3Active = false
                }
            } else if (potatoEnabled) {
                activity.actionBar.setBackgroundColor(actionBarColor)
                binding!!.root.visibility = View.VISIBLE
                if (web3View != null) {
                    web3View!!.visibility = View.GONE
                }
                walletFloatingView.selectMode(0)
                web3Active = false
            } else if (web3Enabled) {
                applyWeb3ActionBar()
                if (web3View != null) {
                    web3View!!.visibility = View.VISIBLE
                }
                binding!!.root.visibility = View.GONE
                walletFloatingView.selectMode(1)
                web3Active = true
            }
            // Runs after each branch has settled the panel visibility and web3Active.
            activity.refreshMenu()
        }
    }

    /**
     * Must stay paired with onPause2, which removes the same five notification ids.
     */
    override fun onShow2() {
        activity.notificationCenter.addObserver(this, NotificationCenter.walletMainInfoLoaded)
        activity.notificationCenter.addObserver(this, NotificationCenter.walletAssetsUpdated)
        activity.notificationCenter.addObserver(this, NotificationCenter.walletMainInfoUpdated)
        activity.notificationCenter.addObserver(this, NotificationCenter.didUpdatedConnectionState)
        activity.notificationCenter.addObserver(this, NotificationCenter.walletAdsUpdated)
    }

    /**
     * Selects the in-app side only when the in-app wallet is enabled; otherwise it does nothing.
     */
    fun showAssetsPanelIfNeeded() {
        if (activity.accountConfig.isPotatoWalletEnabled()) {
            walletFloatingView.selectMode(0, false)
        }
    }

    /**
     * Refreshes the Web3 view when it exists and does nothing otherwise.
     */
    fun showAssetsPanel() {
        if (web3View != null) {
            web3View!!.refresh()
        }
    }

    /**
     * Puts the light status bar back. WalletPush is reset only when the wallet page is not open.
     */
    fun restoreStatusBar() {
        if (!walletOpened) {
            WalletPush.reset()
        }
        AndroidUtilities.setLightStatusBar(activity?.parentActivity?.window, true)
    }

    fun showAdsPanel() {
        if (activity.accountConfig.isWeb3Enabled()) {
            walletFloatingView.selectMode(1, false)
        }
    }

    /**
     * Creating the view is idempotent: it is made once while Web3 is enabled and stays hidden
     * until a panel choice shows it. When Web3 is disabled and a view exists, the view is torn
     * down and the in-app panel restored.
     */
    fun initWeb3View() {
        if (activity.accountConfig.isWeb3Enabled()) {
            if (web3View != null) {
                return
            }
            web3View = Web3View(activity).apply {
                visibility = View.GONE
            }
            addView(web3View, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP))
            if (activity.isWalletPageSelected) {
                // An empty title leaves the Web3 view's own header to show.
                activity.actionBar.setTitle("")
            }
        } else {
            if (web3View == null) {
                return
            }
            // Ending the sequence runs its end listeners first, and those can make the Web3 view
            // visible or hide the root. The lines below then override that and see the final
            // state.
            if (currentAnimator != null) {
                currentAnimator!!.end()
            }
            if (activity.isWalletPageSelected) {
                activity.actionBar.setTitle(LocaleController.getString("Wallet", R.string.Wallet))
            }
            binding!!.root.visibility = View.VISIBLE
            // The action bar colour is restored only when the Web3 panel was the one on screen.
            if (web3View != null && web3View!!.visibility == View.VISIBLE) {
                activity.actionBar.setBackgroundColor(actionBarColor)
            }
            if (web3View != null) {
                web3View!!.visibility = View.GONE
            }
            removeView(web3View)
            web3View = null
        }
    }


    /**
     * Does nothing when no Web3 view exists. The first stage, 600 ms, fades the in-app welcome
     * overlay to full opacity halfway through and slides its content up 30dp. At its end the
     * panels swap under the overlay. The second stage, 400 ms, fades the overlay out and hides it,
     * for 1000 ms in total.
     */
    override fun onPotatoSelected() {
        if (web3View == null) {
            return
        }
        web3Active = false
        if (currentAnimator != null) {
            currentAnimator!!.end()
        }
        // The same colour the scroll blend reaches at ratio 1; it is set at once so the bar
        // changes before the overlay covers the page.
        val color = if (Theme.isCurrentThemeDark()) Theme.getColor("actionBarDefault") else 0xFF5C85FF.toInt()
        activity.actionBar.setBackgroundColor(color)
        activity.refreshMenu()
        val animator1 = AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    activity.welcomePtWallet.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    binding!!.root.visibility = View.VISIBLE
                    if (web3View != null) {
                        web3View!!.visibility = View.GONE
                    }
                    // After the swap the bar returns to the scroll-blended colour of the in-app
                    // panel.
                    activity.actionBar.setBackgroundColor(actionBarColor)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            playTogether(
                    ObjectAnimator.ofFloat(activity.welcomePtWallet, "alpha", 0.0f, 1.0f, 1.0f),
                    ObjectAnimator.ofFloat(activity.welcomePtContent, "translationY", AndroidUtilities.dpf(30.0f), 0.0f, 0.0f))
            duration = 600
        }
        val animator2 = AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    activity.welcomePtWallet.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            playTogether(
                    ObjectAnimator.ofFloat(activity.welcomePtWallet, "alpha", 1f, 1f, 0f),
                    ObjectAnimator.ofFloat(activity.welcomePtContent, "translationY", 0.0f, 0.0f, -AndroidUtilities.dpf(30.0f)))
            duration = 400
        }
        val finalSet = AnimatorSet().apply {
            // before() makes the second stage start only after the first stage ends.
            play(animator1).before(animator2)
        }
        finalSet.start()
        // Kept so the next switch or initWeb3View can end it.
        currentAnimator = finalSet
    }

    /**
     * Mirror of onPotatoSelected using the Web3 welcome views. The Web3 action bar style is
     * applied at once, and the Web3 view replaces the in-app root at the end of the first stage.
     */
    override fun onWeb3Selected() {
        if (web3View == null) {
            return
        }
        web3Active = true
        if (currentAnimator != null) {
            currentAnimator!!.end()
        }
        applyWeb3ActionBar()
        activity.refreshMenu()
        val animator1 = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(activity.welcomeWeb3Wallet, "alpha", 0.0f, 1.0f, 1.0f),
                    ObjectAnimator.ofFloat(activity.welcomeWeb3Content, "translationY", AndroidUtilities.dpf(30.0f), 0.0f, 0.0f))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    activity.welcomeWeb3Wallet.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (web3View != null) {
                        web3View!!.visibility = View.VISIBLE
                    }
                    binding!!.root.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            duration = 600
        }
        val animator2 = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(activity.welcomeWeb3Wallet, "alpha", 1.0f, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(activity.welcomeWeb3Content, "translationY", 0.0f, 0.0f, -AndroidUtilities.dpf(30.0f)))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    activity.welcomeWeb3Wallet.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            duration = 400
        }
        val finalSet = AnimatorSet().apply {
            play(animator1).before(animator2)
        }
        finalSet.start()
        currentAnimator = finalSet
    }

    /**
     * Every branch reads objects[0]. In the three wallet branches, a wrong type or a missing
     * argument is caught and printed, and the view models keep their earlier data.
     */
    public override fun didReceivedNotification(id: Int, account: Int, vararg objects: Any) {
        if (id == NotificationCenter.walletMainInfoLoaded) {
            try {
                // Applies the loaded info without storing it into currentWalletInfo, unlike
                // walletMainInfoUpdated below.
                mainViewModel.applyWalletData(objects[0] as WalletInfo)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.walletAssetsUpdated) {
            try {
                val walletAssets = objects[0] as WalletInfo.WalletAssets
                // Patches only the assets of the shared currentWalletInfo and rebinds just the
                // balance section.
                currentWalletInfo.assets = walletAssets
                balanceViewModel.bindData(walletAssets, null)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.walletMainInfoUpdated) {
            try {
                val walletInfo = objects[0] as WalletInfo
                currentWalletInfo = walletInfo
                mainViewModel.applyWalletData(walletInfo)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.didUpdatedConnectionState) {
            // Logged before the check, so every connection change is recorded even when no reload
            // follows.
            FileLog.log("WalletPush-didUpdatedConnectionState-" + activity.connectionsManager.getConnectionState())
            if (activity.connectionsManager.getConnectionState() == 3 && walletOpened) {
                mainViewModel.loadWalletData()
            }
        }else if (id == NotificationCenter.walletAdsUpdated) {
            // A payload that is not a String, or is empty, is ignored.
            var adsData: String = ""
            if(objects[0] is String) {
                adsData = objects[0] as String
            }
            if (adsData.length == 0) {
                return
            }
            // Collects the kept ads in timeline order; the callback replaces both the visibility
            // data and the banner items with it.
            val adDetailInfoList = arrayListOf<AdDetailInfo>()
            activity.adManager.loadAds(adsData) { timeline: AdTimeline? ->
                if (timeline?.wallet.isNullOrEmpty()) {
                    return@loadAds
                }
                timeline?.wallet?.let {
                    for (ad in it) {
                        val adJson = Gson().toJson(ad)
                        val adType = AdManager.AdType.WALLET_AD
                        // An ad not shown before has to be stored first; nothing is applied when that fails
                        if (!activity.adManager.isAdShown(adType, ad.id)) {
                            // One failed save abandons the whole callback, including ads already
                            // collected. With ads A (shown before) and B (new, save fails),
                            // neither is applied.
                            if (!activity.adManager.saveAdJson(adJson, adType, ad.id)) {
                                return@loadAds
                            }
                        }
                        adDetailInfoList.add(ad)
                        // Runs for every kept ad, including one that was just saved.
                        activity.adManager.updateAdJson(adJson, adType, ad.id)
                    }
                }
                adsAdapterData.updateAdsVisibility(adDetailInfoList)
                binding!!.bannerLayout.banner.datas = adDetailInfoList
            }
        }
    }

    /**
     * Removes the same five observers that onShow2 adds.
     */
    public override fun onPause2() {
        activity.notificationCenter.removeObserver(this, NotificationCenter.walletMainInfoLoaded)
        activity.notificationCenter.removeObserver(this, NotificationCenter.walletAssetsUpdated)
        activity.notificationCenter.removeObserver(this, NotificationCenter.walletMainInfoUpdated)
        activity.notificationCenter.removeObserver(this, NotificationCenter.didUpdatedConnectionState)
        activity.notificationCenter.removeObserver(this, NotificationCenter.walletAdsUpdated)
    }

    /**
     * The layout binds these getters. Each drawable getter builds a fresh drawable with a new
     * colour filter on every read, and each colour or text getter looks its value up again, so
     * both follow the current theme and locale. The two values set in init are computed once, when
     * the class is constructed.
     */
    open class WalletResources(var context: Context) {

        val cardDrawable: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.wallet_corner_bg, "context.resources.getDra…allet_corner_bg).mutate()")
                // SRC_IN paints the theme colour inside the drawable's shape and keeps its alpha.
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_dayffffff_night1C1C1E"), PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val addIcon: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.ic_add, "context.resources.getDra…drawable.ic_add).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_walletAccent), PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val topCornerDrawable: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.corner_top_left_right_14, "context.resources.getDra…p_left_right_14).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_dayffffff_night1C1C1E"), PorterDuff.Mode.SRC_IN)
                return drawable
            }
        val cornerBgDrawable: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.wallet_corner_bg, "context.resources.getDra…allet_corner_bg).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_buyCoinAssetBgColor"), PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val bottomCornerDrawable: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.corner_bottom_left_right_14, "context.resources.getDra…m_left_right_14).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_dayffffff_night1C1C1E"), PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val totalAssetsText: String
            get() = LocaleController.getString("totalAssets", R.string.wallet_total_asset)

        val walletText: String
            get() = LocaleController.getString("Wallet", R.string.Wallet)

        val walletBgColor: Int
            get() = Theme.getColor("key_walletBg")

        /**
         * Assigned once in init rather than through a getter.
         */
        val dividerColor: Int

        val rechargeIcon: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.btn_dw_home_assets_recharge, "context.resources.getDra…assets_recharge).mutate()")
                // MULTIPLY tints the icon and keeps its light and dark detail.
                drawable.colorFilter = PorterDuffColorFilter(-8137095, PorterDuff.Mode.MULTIPLY)
                return drawable
            }

        val withdrawText: String
            get() = LocaleController.getString("withdraw", R.string.wallet_withdraw)

        val coinIcon: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.btn_dw_home_assets_coin, "context.resources.getDra…ome_assets_coin).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(-17820, PorterDuff.Mode.MULTIPLY)
                return drawable
            }

        val assetConversionText: String
            get() = LocaleController.getString("assetConversion", R.string.wallet_asset_conversion)

        val assetDividerColor: Int
            get() = Theme.getColor("key_walletAssetDivider")

        /**
         * A rounded-rect drawable with radius 0, built once in init.
         */
        val dividerDrawable: Drawable

        val funcBtnGeneralTextColor: Int
            get() = Theme.getColor("key_global_general_text_color")

        val assetTextColor: Int
            get() = Theme.getColor("key_walletAssetText")

        /**
         * Returns a drawable resource id, not a colour.
         */
        val functionBtnBg: Int
            get() = if (Theme.isCurrentThemeDark()) R.drawable.wallet_function_btn_bg_dark else R.drawable.wallet_function_btn_bg_normal

        val scanIcon: Drawable
            get() {
                val drawable = DrawableUtils.getMutableDrawable(context, R.drawable.icon_a_scan, "context.resources.getDra…ble.icon_a_scan).mutate()")
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY)
                return drawable
            }

        val scanText: String
            get() = LocaleController.getString("Scan", R.string.Scan)

        val receivedMoneyText: String
            get() = LocaleController.getString("ReceivedMoney", R.string.ReceivedMoney)

        val focusItemBgColor: Int
            get() = Theme.getColor("key_walletFocusItemBg")

        val focusTipColor: Int
            get() = Theme.getColor("key_walletFocusTip")

        val followTipText: String
            get() = LocaleController.getString("followTip", R.string.wallet_follow_tip)

        val addIconBgColor: Int
            get() = Theme.getColor("key_walletFocusAddIconBg")

        val depositText: String
            get() = LocaleController.getString("deposit", R.string.wallet_deposit)

        val accentColor: Int
            get() = Theme.getColor(Theme.key_walletAccent)

        val focusItemNameColor: Int
            get() = Theme.getColor("key_walletFocusItemName")

        val focusItemValueColor: Int
            get() = Theme.getColor("key_walletFocusItemValue")

        /**
         * Runs once, so these two values keep the theme that was active when WalletResources was
         * created.
         */
        init {
            dividerDrawable = Theme.createRoundRectDrawable(0, Theme.getColor("key_dayffffff_night1C1C1E"))
            dividerColor = Theme.getColor("key_global_divider")
        }
    }

    /**
     * Passes null to the adapter; each bound page loads the ad's image path, and null data gives a
     * null path.
     */
    class BannerImageLoader : AdBannerAdapter(null) {
        override fun onBindView(viewHolder: AdBannerAdapter.AdViewHolder?, data: AdDetailInfo?, position: Int, pageSize: Int) {
            viewHolder?.binding?.adImage?.setImagePath(data?.image, null, null)
        }
    }

    /**
     * The current scroll-blended colour, not necessarily what the action bar shows while Web3 is
     * active.
     */
    fun getActionBarColor() : Int {
        return actionBarColor
    }

    fun stopBanner() {
        // Requires a bound layout; release checks binding before calling this.
        binding!!.bannerLayout.banner.stopAutoPlay()
    }

    fun startBanner() {
        // Called from setPageVisible when the wallet page opens with the in-app wallet enabled.
        binding!!.bannerLayout.banner.startAutoPlay()
    }

    /** The band behind the wallet page carries the wallet's action bar colour. */
    fun getWalletBackgroundColor(): Int {
        return actionBarColor
    }

    /** Opens the in-app wallet as tapping its side of the mode switch does (the listener runs). */
    fun showPtWallet() {
        walletFloatingView.selectMode(0, false)
    }

    /** Opens the Web3 wallet as tapping its side of the mode switch does (the listener runs). */
    fun showWeb3Wallet() {
        walletFloatingView.selectMode(1, false)
    }

    /** The main screen pauses: the banner stops turning. */
    fun release() {
        // The null check keeps this callable even when binding is null.
        if (binding != null) {
            stopBanner()
        }
    }

    /** The main screen goes away: the banner stops and the page leaves the notification centre. */
    fun onDestroy() {
        // Stops the banner first, then removes the five observers through onPause2.
        release()
        onPause2()
    }
}
