/*
 * Shows the wallet deposit address for one coin and lets the user save the page as a QR image.
 * onCreateView inflates the data-bound layout, attaches a ChargeViewModel and the shared
 * ChargeTheme, and then takes one of two paths. If the list of depositable coins is empty, it
 * fetches the full wallet info first; otherwise it loads the address for the coin stored in
 * AppConfig right away. The wallet-info request fills the precision and currency caches, picks an
 * active coin and then calls loadCoinAddress, whose result goes to the view model. AppConfig's
 * coin type is shared state that several methods here read and overwrite.
 */
package org.welnovel.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.databinding.ActivityChargeBinding
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.wallet.model.COIN_CURRENCY_CONFIG
import org.welnovel.ui.wallet.model.PRECISION_CONFIG
import org.welnovel.ui.wallet.model.depositableCoins
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.LangRequest
import org.welnovel.ui.wallet.model.BalanceRequest
import org.welnovel.ui.wallet.model.ChargeAddressInfo
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.viewModel.ChargeViewModel

import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

/**
 * onCreateView must run before any other member is used, because mBinding and mViewModel are
 * lateinit and are assigned only there.
 */
class ChargeActivity : WalletPasswordFragment() {

    private lateinit var mBinding: ActivityChargeBinding
    private lateinit var mViewModel: ChargeViewModel
    /** The page's snack bar (copied, saved), shown by the view model. */
    var snackView: org.welnovel.ui.components.SnackView? = null


    override fun onCreateView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("charge", R.string.wallet_deposit))
        actionBar. setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        mBinding = ActivityChargeBinding.inflate(LayoutInflater.from(context))
        fragmentView = mBinding.root
        mViewModel = ChargeViewModel(this)
        mBinding.viewModel = mViewModel
        // The companion's single ChargeTheme is shared by every instance of this page, so its
        // prebuilt drawables keep the theme colours from when it was first created.
        mBinding.chargeData = themeDrawables
        snackView = mBinding.snackView

        // A missing or empty argument leaves the stored coin type unchanged. A non-empty one
        // overwrites it globally, so later loads use that coin.
        var coinType = arguments?.getString("coinType","")
        if(!coinType.isNullOrEmpty()){
            AppConfig.setCoinType(coinType)
        }
        // An empty or null list means wallet info has not been loaded yet. Passing true to
        // loadCoinList lets it fall back to a full fetch if the stored coin is not depositable.
        var list = depositableCoins
        if (list == null || list.isEmpty()) {
            loadFullWalletInfoForCharge()
        } else {
            this.loadCoinList(true)
        }
        return fragmentView
    }

    @SuppressLint("CheckResult")
    private fun loadFullWalletInfoForCharge() {
        val headerData = ApiTypes.HeaderData()
        headerData.header = 6L
        headerData.data =  LangRequest().toJson()
        getConnectionsManager().sendRequest(headerData, WalletInfo::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                    showLoading()
                }
            }.doFinally {
                AndroidUtilities.runOnUIThread {
                    dismissProgressDialog()
                }
            }.map {
                // cache precision and currency settings by their keys
                it.precision.forEach { value ->
                    PRECISION_CONFIG[value.coin_type] = value
                }
                // Both caches are keyed maps, so a later entry with the same coin type or currency
                // replaces an earlier one.
                it.currency_conf.forEach { walletFiatInfo ->
                    COIN_CURRENCY_CONFIG[walletFiatInfo.currency] = walletFiatInfo
                }
                it
            }.compose(RxSchedulers.mainThread())
            .subscribe({
                // The depositable list is read only after currentWalletInfo is set from this
                // response.
                currentWalletInfo = it
                val currentToken = AppConfig.getCoinType()
                // With no depositable coins, the page shows an alert that closes it when
                // dismissed, and returns without requesting an address.
                if (depositableCoins.isNullOrEmpty()) {
                    showAlertWithDismiss(
                        LocaleController.getString(
                            "notSupport",
                            R.string.wallet_charge_not_supported
                        )
                    ) {
                        _ -> finishFragment()
                    }
                    FileLog.v("does not support charge.")
                    return@subscribe
                }
                // Example: if AppConfig holds "A" and the coins are [B, C], then "A" is not found,
                // so B becomes active and is saved to AppConfig. If AppConfig holds C, C is kept
                // unchanged.
                val activeToken = if (depositableCoins.any { coin -> coin.coinType == currentToken }) {
                    currentToken
                } else {
                    depositableCoins.first().coinType.also { token ->
                        AppConfig.setCoinType(token)
                    }
                }
                this.loadCoinAddress(activeToken)
            }, { throwable ->
                FileLog.e(throwable)
                AndroidUtilities.runOnUIThread {
                    // A message equal to this code string opens the set-wallet-password dialog
                    // instead of an alert. Any other error shows an alert that closes the page.
                    if ("100020"==throwable.message)
                        AndroidUtilities.showSetWalletPasswordDialog(this@ChargeActivity,null)
                    else {
                        showAlertWithDismiss(throwable.message) { _ ->finishFragment() }
                    }
                }
            })
    }

    /**
     * Precondition: depositableCoins is non-empty, because first() throws on an empty list;
     * onCreateView calls this only after checking that.
     */
    fun loadCoinList(isInit: Boolean) {
        if (AppConfig.getCoinType().isEmpty()){
            AppConfig.setCoinType(depositableCoins.first().coinType)
        }
        val coinName = AppConfig.getCoinType()
        // If the stored coin is depositable, its address is loaded. Otherwise, only an initial
        // call refetches wallet info, which then picks a fallback coin; with isInit false nothing
        // happens.
        val info = depositableCoins.find { it.coinType == coinName }
        if (info != null) {
            this.loadCoinAddress(coinName)
        } else if (isInit) {
            this@ChargeActivity.loadFullWalletInfoForCharge()
        }
    }



     /**
      * Only the tab with index 0 starts selected, so the first tab added after clearCoinTabs
      * appears chosen.
      */
     fun addCoinTab(name: String, index: Int) {
        val menuTop = TextView(getParentActivity()).also { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
            textView.text = name
            textView.setPadding(AndroidUtilities.dp(20F), AndroidUtilities.dp(5F), AndroidUtilities.dp(20F), AndroidUtilities.dp(5F))
            if (index == 0) {
                applySelectedStyle(textView)
            } else {
                applyUnselectedStyle(textView)
            }
            // A click restyles every child of the container as unselected, marks the clicked view
            // as selected and passes the tab's name to the view model.
            textView.setOnClickListener { it2 ->
                val childCount = mBinding.chainSwitchContainer.childCount
                for (i in 0..childCount) {
                    applyUnselectedStyle(mBinding.chainSwitchContainer.getChildAt(i))
                }
                applySelectedStyle(it2)
                mViewModel.selectChain(name)
            }
        }
        mBinding.chainSwitchContainer.addView(menuTop, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0F, 0F, 15F, 0F))
    }

    /**
     * Both styles use the same fill colour key and differ only in outline and text colour. The
     * cast assumes the container holds only TextViews.
     */
    private fun applySelectedStyle(view: View?) {
        view?.background = Theme.createStrokeDrawable(0.0f, Theme.getColor("key_global_theme_color"), AndroidUtilities.dp(0.5f), Theme.getColor("key_walletChargeCopyBg"))
        (view as TextView?)?.setTextColor(Theme.getColor("key_global_theme_color"))
    }

    private fun applyUnselectedStyle(view: View?) {
        view?.background = Theme.createStrokeDrawable(0.0f, Color.TRANSPARENT, Color.TRANSPARENT, Theme.getColor("key_walletChargeCopyBg"))
        (view as TextView?)?.setTextColor(Theme.getColor("key_global_general_text_color"))
    }

    @SuppressLint("CheckResult")
    fun loadCoinAddress(coin: String) {
        // The request names a single coin, and the response's first address entry is the one
        // bound, so the response must hold at least one address.
        val addressByte = BalanceRequest(arrayListOf(coin))
        val headerData = ApiTypes.HeaderData()
        headerData.header = 4L
        headerData.data = addressByte.toJson()
        getConnectionsManager().sendRequest(headerData, ChargeAddressInfo::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                    this@ChargeActivity.showLoading()
                }
            }
            .doFinally {
                AndroidUtilities.runOnUIThread {
                    this@ChargeActivity.dismissProgressDialog()
                }
            }
            .compose(RxSchedulers.mainThread())
            .subscribe({
                // mViewModel.bindChargeInfo receives the first address entry and drives the bound
                // layout from it.
                this@ChargeActivity.mViewModel.bindChargeInfo(it.address[0])
            }, { throwable ->
                AndroidUtilities.runOnUIThread {
                    if ("100020"==throwable.message)
                        AndroidUtilities.showSetWalletPasswordDialog(this@ChargeActivity,null)
                    else {
                        showAlertWithDismiss(throwable.message) { _ ->finishFragment() }
                    }
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only results for request code 201 are handled, and one denied entry counts as a refusal.
        // An empty grantResults array leaves allGranted true, so saveQrCode still
        // runs.
        if (requestCode == 201) {
            var allGranted = true
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
            if (!allGranted) {
                // A refusal opens a dialog whose positive button leads to system settings. The
                // negative button just closes it.
                val builder = AlertDialog2.AlertDialogBuilder(getParentActivity())
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                builder.setMessage(LocaleController.getString("PermissionStorage", R.string.PermissionStorage))
                builder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)) {
                    _, _ ->
                        try {
                            // The "package:" URI opens this app's own details page. Any failure to
                            // start it is logged instead of thrown.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:" + ApplicationLoader.appContext.packageName)
                            getParentActivity()!!.startActivity(intent)
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                }
                builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
                builder.show()
            } else {
                // Saving goes back through the view model, which was waiting for this permission
                // result.
                mViewModel.saveQrCode()
            }
        }
    }

    /**
     * The image height is the sum of the scroll view's direct child heights, and its width is the
     * fragment view's width. It must be called after layout, since a total height of zero makes
     * createBitmap throw.
     */
    fun captureQrBitmap(): kotlin.Pair<Bitmap, File> {
        val qrCodeLayout = mBinding.scrollView
        val numChildren = qrCodeLayout.childCount
        var height = 0
        for (i in 0..<numChildren) {
            height += qrCodeLayout.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(fragmentView.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgColor = themeDrawables.backgroundColor()
        canvas.drawColor(bgColor)
        // Children are drawn one below another over the background colour. Example: with child
        // heights 300 and 500, the bitmap is 800 tall and the second child starts at y = 300.
        for (i in 0..<numChildren) {
            val child = qrCodeLayout.getChildAt(i)
            child.draw(canvas)
            canvas.translate(0f, child.height.toFloat())
        }
        // The file goes in the app-specific external "qrCode" directory. The millisecond timestamp
        // gives each capture a new file name.
        val cacheFile = File(ApplicationLoader.appContext
            .getExternalFilesDir("qrCode"), "tmpQrCode-${System.currentTimeMillis()}.png")

        val fileBytes = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileBytes)
        FileOutputStream(cacheFile).use { fileBytes.writeTo(it) }
        fileBytes.flush()
        fileBytes.close()

        // The caller receives both the bitmap and the written file.
        return Pair(bitmap, cacheFile)
    }

    /**
     * Removing all tabs lets the next addCoinTab with index 0 start a fresh, correctly selected
     * row.
     */
    fun clearCoinTabs() {
        mBinding.chainSwitchContainer.removeAllViews()
    }

    /**
     * Colour getters call Theme.getColor on every call, so they follow the current theme. The six
     * drawables, by contrast, are built once at construction and keep the colours from that
     * moment.
     */
    open class ChargeTheme(val context: Context) {
        private val addressBackgroundFill = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeAddressBg"))
        private val addressBackgroundAfter = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeAddressBg"))
        private val copyBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeCopyBg"))
        private val copyBackgroundAfter = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeCopyBg"))
        private val copyBackgroundFocus = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeCopyBg"))
        private val copyBackgroundPressed = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_walletChargeCopyBg"))

        fun backgroundColor(): Int = Theme.getColor("key_walletBg")

        /**
         * mutate() gives this drawable its own state, so the tint applied here does not change
         * other users of the same resource.
         */
        fun copyCodeIcon(): Drawable = context.resources.getDrawable(R.drawable.icon_wallet_copycode).mutate().apply {
            colorFilter = PorterDuffColorFilter(generalTextColor(), PorterDuff.Mode.SRC_IN)
        }

        fun saveCodeIcon(): Drawable = context.resources.getDrawable(R.drawable.icon_wallet_savecode).mutate().apply {
            colorFilter = PorterDuffColorFilter(generalTextColor(), PorterDuff.Mode.SRC_IN)
        }

        /**
         * The same drawable instance is returned on every call and is shared by every view that
         * uses it.
         */
        fun addressBackground(): Drawable = addressBackgroundFill

        fun memoTextColor(): Int = Theme.getColor("key_global_general_text_color")

        fun addressSwitchNormalColor(): Int = Theme.getColor("key_walletChargeAddressSwitchNormal")

        fun generalTextColor(): Int = Theme.getColor("key_global_general_text_color")

        fun cornerBgDrawable(): Drawable =
            context.resources.getDrawable(R.drawable.wallet_corner_bg).mutate().apply {
                colorFilter = PorterDuffColorFilter(addressSwitchSelectedColor(), PorterDuff.Mode.SRC_IN)
            }

        fun addressSwitchSelectedColor(): Int = Theme.getColor("key_walletChargeAddressSwitchSelected")

        fun copyBgColor(): Int = Theme.getColor("key_walletChargeCopyBg")

        fun addressBackgroundAfterDrawable(): Drawable = addressBackgroundAfter

        /**
         * Unlike the other icons, the arrow is tinted with a fixed colour value rather than a
         * theme key, so it does not change with the theme.
         */
        fun arrowIcon(): Drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow).mutate().apply {
            colorFilter = PorterDuffColorFilter(-5066062, PorterDuff.Mode.SRC_IN)
        }

        fun memoColor(): Int = Theme.getColor("key_walletChargeMemo")

        fun ruleTitleColor(): Int = Theme.getColor("key_walletChargeRuleTitle")

        fun ruleContentColor(): Int = Theme.getColor("key_walletChargeRuleContent")

        fun copyBackgroundFocusDrawable(): Drawable = copyBackgroundFocus

        fun copyBackgroundAfterDrawable(): Drawable = copyBackgroundAfter

        fun copyBackgroundPressedDrawable(): Drawable = copyBackgroundPressed

        fun copyBackgroundDrawable(): Drawable = copyBackground

        fun tipTextColor(): Int = Theme.getColor("key_global_general_text_color")

        fun coinTipColor(): Int = Theme.getColor("key_walletChargeCoinTip")
    }

    companion object {
        /**
         * One ChargeTheme is created from the application context when the companion is first
         * accessed. It holds no activity and is shared by every ChargeActivity.
         */
        @SuppressLint("StaticFieldLeak")
        private val themeDrawables: ChargeTheme = ChargeTheme(ApplicationLoader.appContext)

        /**
         * getDrawables exposes the same shared ChargeTheme that onCreateView binds as chargeData.
         */
        fun getDrawables(): ChargeTheme {
            return themeDrawables
        }
    }
}
