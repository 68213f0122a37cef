package org.welnovel.messenger

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle

import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.ActionBarLayout
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.miniProgram.activity.MiniProgramFragment
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.WithdrawFragment

/**
 * 切换货币页面 - 统一入口
 * @param parentLayout ActionBarLayout 实例
 */
fun toggleCurrencyPage(parentLayout: ActionBarLayout) {
    val existingCurrencyPage = parentLayout.findFragment(VirtualCurrencyActivity::class.java)
    // The existing page is reused only if it was opened on the app store URL; a page with any
    // other initial URL is discarded and the stack is rebuilt.
    if (existingCurrencyPage != null && existingCurrencyPage.initialUrl == UrlConfig.getInstance().getAppStoreUrl()) {
        parentLayout.popToFragment(VirtualCurrencyActivity::class.java)
    } else {
        // The stack is cleared before the page is added, so the new page is not pushed on top of
        // whatever was open.
        parentLayout.removeAllFragments()
        val args = Bundle()
        args.putString("url", UrlConfig.getInstance().getAppStoreUrl())
        // The page is opened without a navigation bar and with swipe-back turned off.
        args.putBoolean("showNav", false)
        args.putBoolean("swipeBackEnabled", false)
        parentLayout.presentFragment(VirtualCurrencyActivity(args))
    }
}

/**
 * 切换货币页面 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 */
fun toggleCurrencyPageFromFragment(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    toggleCurrencyPage(parentLayout)
}

/**
 * 打开币种购买页面
 * @param parentLayout ActionBarLayout 实例
 * @param coinType 币种类型
 */
fun openCoinPurchase(parentLayout: ActionBarLayout, coinType: String?) {
    // This is an exact, case-sensitive match. Null or any other coin type shows the "not
    // supported" alert instead of navigating.
    if (coinType == "usdt-trc20") {
        // 检查是否已有 BuyCoinFragment
        if (parentLayout.findFragment(BuyCoinFragment::class.java) != null) {
            parentLayout.popToFragment(BuyCoinFragment::class.java)
        } else {
            parentLayout.removeAllFragments()
            parentLayout.presentFragment(BuyCoinFragment())
        }
    } else {
        // 显示不支持的币种提示
        val errorAlert = AlertDialog2(parentLayout.context, 0)
        errorAlert.setTitle(LocaleController.getString("BuyCoinTypeNotSupported", R.string.BuyCoinTypeNotSupported))
        errorAlert.setCancelable(true)
        // The only button just dismisses the alert. Nothing is navigated.
        errorAlert.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK)) { dialog, which ->
            dismissDialog(dialog, which)
        }
        errorAlert.show()
    }
}
/**
 * 关闭对话框的辅助函数
 */
private fun dismissDialog(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
}

/**
 * 打开币种购买页面 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 * @param coinType 币种类型
 */
fun openCoinPurchaseFromFragment(fragment: BaseFragment, coinType: String) {
    val parentLayout = fragment.parentLayout
    openCoinPurchase(parentLayout, coinType)
}

/**
 * 切换钱包页面 - 统一入口
 * @param parentLayout ActionBarLayout 实例
 */
fun toggleWalletPage(parentLayout: ActionBarLayout) {
    // The same pattern applies to every toggle: pop back to an existing instance, otherwise clear
    // the stack and open a new one.
    if (parentLayout.findFragment(ChargeActivity::class.java) != null) {
        parentLayout.popToFragment(ChargeActivity::class.java)
    } else {
        parentLayout.removeAllFragments()
        parentLayout.presentFragment(ChargeActivity())
    }
}

/**
 * 切换钱包页面 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 */
fun toggleWalletPageFromFragment(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    toggleWalletPage(parentLayout)
}

/**
 * 禁用主页面 Tab 显示
 */
fun disableMainActivityTabs(parentLayout: ActionBarLayout) {
    // This does nothing if no MainActivity_V2 is in the stack. It is the counterpart of
    // enableMainActivityTabs, which passes true.
    val mainActivity = parentLayout.findFragment(MainActivity_V2::class.java)
    mainActivity?.switchToWeb3Mode(false)
}

fun openSecondPage(fragment: BaseFragment) {
     // The tab index is set before the notification is posted.
     fragment.setTabIndex(4)
        fragment.getNotificationCenter().postNotification(NotificationCenter.R)

}
fun openLastPage(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    // This targets the top of the stack, for example index 2 when three fragments are stacked. It
    // throws if parentLayout is null, and an empty stack gives -1.
    fragment.setTabIndex(parentLayout!!.fragmentsStack.size-1)
    fragment.getNotificationCenter().postNotification(NotificationCenter.R)
}
fun openMomentUrl(fragment: BaseFragment) {
    val  baseUrl = UrlConfig.getInstance().getUsername()
    BrowserUtils.openUrl(fragment.parentLayout!!.context, baseUrl)
}
/**
 * 打开游戏直播链接
 * @param parentLayout ActionBarLayout 实例
 * @param roomId 直播间ID
 */
fun openGameLive(parentLayout: ActionBarLayout, roomId: Long? = null, appData: BuyCoinManager.SmallAppData? = null) {
    var baseUrl = UrlConfig.getInstance().userDeviceId
    if (roomId != null) {
        // Optional parts are appended with "?" when the base value has no query yet, otherwise
        // with "&". For example, roomId 42 adds "?roomid=42" to a base value without a query.
        baseUrl += (if (baseUrl.contains('?')) "&" else "?") + "roomid=${roomId}";
    }
    if (appData != null) {
        // Each appData field is URL-encoded before it is inserted into the string.
        baseUrl += (if (baseUrl.contains('?')) "&" else "?") + "token=${Uri.encode("${appData.token}")}&entryUid=${Uri.encode("${appData.entryUid}")}&appletid=${Uri.encode("${appData.appid}")}&url=${Uri.encode("${appData.url}")}";
    }
    FileLog.o("openGameLive url = $baseUrl")
    BrowserUtils.openUrl(parentLayout.context, baseUrl)
}

/**
 * 打开游戏直播链接 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 * @param roomId 直播间ID
 */
fun openGameLiveFromFragment(fragment: BaseFragment, roomId: Long? = null, appData: BuyCoinManager.SmallAppData? = null) {
    val parentLayout = fragment.parentLayout
    openGameLive(parentLayout, roomId, appData)
}

/**
 * 切换小程序页面 - 统一入口
 * @param parentLayout ActionBarLayout 实例
 */
fun toggleMiniProgramPage(parentLayout: ActionBarLayout) {
    if (parentLayout.findFragment(MiniProgramFragment::class.java) != null) {
        parentLayout.popToFragment(MiniProgramFragment::class.java)
    } else {
        parentLayout.removeAllFragments()
        parentLayout.presentFragment(MiniProgramFragment())
    }
}

/**
 * 切换小程序页面 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 */
fun toggleMiniProgramPageFromFragment(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    toggleMiniProgramPage(parentLayout)
}

fun openServiceUrl(parentLayout: ActionBarLayout) {
    // The value of getAccountId is opened directly as the URL.
    val baseUrl = UrlConfig.getInstance().getAccountId()
    BrowserUtils.openUrl(parentLayout.context, baseUrl)
}

fun openServiceUrlFromFragment(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    openServiceUrl(parentLayout)
}

fun enableMainActivityTabs(parentLayout: ActionBarLayout) {
    val mainActivity = parentLayout.findFragment(MainActivity_V2::class.java)
    mainActivity?.switchToWeb3Mode(true)
}

/**
 * 切换提现页面 - 统一入口
 * @param parentLayout ActionBarLayout 实例
 */
fun toggleSettingsPage(parentLayout: ActionBarLayout) {
    if (parentLayout.findFragment(WithdrawFragment::class.java) != null) {
        parentLayout.popToFragment(WithdrawFragment::class.java)
    } else {
        parentLayout.removeAllFragments()
        parentLayout.presentFragment(WithdrawFragment())
    }
}
/**
 * 切换提现页面 - 从 Fragment 调用
 * @param fragment BaseFragment 实例
 */
fun toggleSettingsPageFromFragment(fragment: BaseFragment) {
    val parentLayout = fragment.parentLayout
    toggleSettingsPage(parentLayout)
}
