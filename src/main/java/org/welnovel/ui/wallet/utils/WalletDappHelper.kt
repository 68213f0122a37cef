/*
 * Sends wallet and dapp requests for an account and routes their results back on the main thread.
 * Each method wraps a JSON request body in a HeaderData envelope whose numeric header picks the
 * server operation, calls requestData with the expected response class, runs the call on the io
 * scheduler and handles results on the main thread. Each pipeline posts walletLoadingEnd once it
 * terminates. Failures whose message is exactly "100020" open the set-wallet-password dialog on
 * the given fragment, and other failures show the message. Results go back through a
 * NotificationCallback, through NotificationCenter, or by opening a page.
 */
package org.welnovel.ui.wallet.utils

import android.annotation.SuppressLint
import android.os.Bundle
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.NotificationCenter
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.miniProgram.MiniProgramInfo
import org.welnovel.ui.miniProgram.MiniProgramApi
import org.welnovel.ui.miniProgram.MiniProgramUtils
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.model.AddressModel
import org.welnovel.ui.wallet.model.AddressRequest
import org.welnovel.ui.wallet.model.CoinDetailRequest
import org.welnovel.ui.wallet.model.DappModel
import org.welnovel.ui.wallet.model.LangRequest
import org.welnovel.ui.wallet.model.WalletChangeCurrencyRs
import org.welnovel.ui.wallet.model.WalletCurrencyReq
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import java.util.HashMap
import org.welnovel.tgnet.ApiTypes

object WalletDappHelper {

    @JvmStatic
    @SuppressLint("CheckResult")
    fun requestAddress(currentAccount: Int, coin_type: String, callback: NotificationCallback) {

        val data = ApiTypes.HeaderData()
        data.header = 18L   //钱包地址请求
        val request = AddressRequest(coin_type)
        // The coin type travels only inside the JSON body. The header alone tells the server which
        // operation to run.
        data.data = request.toJson()
        ConnectionsManager.getInstance(currentAccount)
            .requestData(data, AddressModel::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { } }
            .doAfterTerminate {
                // doAfterTerminate fires on success and on error alike, so the loading indicator
                // is closed either way. It does not fire if the subscription is disposed.
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                }
            }
            .compose(RxSchedulers.mainThread())
            .subscribe({ callback.onResult(it.address) }, { AndroidUtilities.runOnUIThread { AndroidUtilities.showErrorMessage(it.message) } })

    }

    /**
     * Fetches wallet assets with header 3 and a LangRequest body. It stores the result on the
     * shared currentWalletInfo and then broadcasts it.
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun requestAssets(currentAccount: Int, context: BaseFragment) {
        val data = ApiTypes.HeaderData()
        data.header = 3L //资产请求
        val request = LangRequest()
        data.data = request.toJson()
        ConnectionsManager.getInstance(currentAccount)
            .requestData(data, WalletInfo.WalletAssets::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { } }
            .doAfterTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                }
            }
            .compose(RxSchedulers.mainThread())
            .subscribe({
                // currentWalletInfo is shared top-level state. Its assets are replaced wholesale,
                // not merged, before observers are notified.
                val wallet = currentWalletInfo
                wallet.assets = it
                // The assets object is also passed as the notification argument, so listeners can
                // use it directly or read currentWalletInfo.
                NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletAssetsUpdated, it)
            }, {
                AndroidUtilities.runOnUIThread {
                    // The message must equal the code exactly. Any other text, including a null
                    // message, falls through to showErrorMessage.
                    if ("100020" == it.message) {
                        AndroidUtilities.showSetWalletPasswordDialog(context, null)
                    } else {
                        AndroidUtilities.showErrorMessage(it.message)
                    }
                }
            })

    }

    /**
     * Uses header 1 and hands only the currency_list field of the response to the callback, not
     * the whole response.
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun requestCurrencyList(currentAccount: Int, context: BaseFragment, callback: NotificationCallback) {
        val data = ApiTypes.HeaderData()
        data.header = 1L  //货币列表请求
        val currencyReq = WalletCurrencyReq()
        data.data = currencyReq.toJson()
        ConnectionsManager.getInstance(currentAccount)
            .requestData(data, WalletCurrencyRes::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { } }
            .doAfterTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                }
            }
            .compose(RxSchedulers.mainThread())
            .subscribe({
                callback.onResult(it.currency_list)
            }, {
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showSetWalletPasswordDialog(context, null)
                    } else {
                        AndroidUtilities.showErrorMessage(it.message)
                    }
                }
            })
    }


    /**
     * Shares header 1 with requestCurrencyList but sends a CoinDetailRequest body and expects a
     * WalletChangeCurrencyRs. The body therefore decides which of the two the server answers.
     */
    @SuppressLint("CheckResult")
    fun requestCurrencyInfo(currentAccount: Int, context: BaseFragment, currency: String, callback: NotificationCallback) {
        val data = ApiTypes.HeaderData()
        data.header = 1L  //货币详情请求
        val request = CoinDetailRequest(currency = currency)
        data.data = request.toJson()
        ConnectionsManager.getInstance(currentAccount)
            .requestData(data, WalletChangeCurrencyRs::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe {  }
            .doAfterTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                }
            }
            .compose(RxSchedulers.mainThread())
            .map {
                // This map sits after the main-thread compose, so the check runs on the main
                // thread. A response with result == false becomes an error: its message "Failed"
                // is not "100020", so showErrorMessage("Failed") runs and the callback is never
                // called.
                if (!it.result) {
                    throw Exception("Failed")
                }
                it
            }
            .subscribe({
                callback.onResult(it)
            }, {
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showSetWalletPasswordDialog(context, null)
                    } else {
                        AndroidUtilities.showErrorMessage(it.message)
                    }
                }
            })
    }

    /**
     * Takes the account from the fragment instead of a parameter, then sends header 9 with a
     * LangRequest body.
     */
    @SuppressLint("CheckResult")
    fun requestDappList(context: BaseFragment) {

        val currentAccount = context.getCurrentAccount()
        val data = ApiTypes.HeaderData()
        data.header = 9L
        val request = LangRequest()
        data.data = request.toJson()
        ConnectionsManager.getInstance(currentAccount)
            .requestData(data, DappModel::class.java)
            .compose(RxSchedulers.io())
            .doOnSubscribe {
                // Only this method posts walletLoadingStart, on subscription, which pairs with the
                // walletLoadingEnd posted on termination.
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingStart)
                }
            }
            .doAfterTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                }
            }
            .compose(RxSchedulers.mainThread())
            .subscribe({
                // A null or empty app_id opens the href as an in-app page. For example, app_id ""
                // goes to openVirtualCurrencyInternal, while any non-empty id launches the mini
                // program.
                if((it?.app_id ?: "") == ""){
                    openVirtualCurrencyInternal(context, it)
                } else {
                    startMiniProgram(it)
                }
            }, {
                AndroidUtilities.runOnUIThread {
                    // This posts walletLoadingEnd in addition to the doAfterTerminate post, so
                    // listeners may get it twice on failure. Non-password errors go through
                    // showMessage here, not showErrorMessage.
                    NotificationCenter.getInstance(currentAccount).post(NotificationCenter.walletLoadingEnd)
                    if ("100020" == it.message) {
                        AndroidUtilities.showSetWalletPasswordDialog(context, null)
                    } else {
                        AndroidUtilities.showMessage(it.message)
                    }
                }
            })
    }

    /**
     * Turns the dapp fields into arguments for VirtualCurrencyActivity. The fragment is nullable,
     * and nothing is presented when it is null.
     */
    private fun openVirtualCurrencyInternal(baseFragment: BaseFragment?, dappModel: DappModel) {
        val bundle = Bundle()
        bundle.putString("url", dappModel.href)
        bundle.putString("title", dappModel.title)
        // Each flag is true only for the exact string "1". A value of "0", "true" or null gives
        // false.
        bundle.putBoolean("isOTC", dappModel.showNav == "1")
        bundle.putBoolean("swipeBackEnabled", dappModel.enableGestureClosure == "1")
        baseFragment?.presentFragment(VirtualCurrencyActivity(bundle))
    }


    /**
     * 启动小程序
     */
    private fun startMiniProgram(dappModel: DappModel) {
        val appId = dappModel.app_id
        // The launch is prepared for this appId before the launch info is built and before launch
        // is called.
        MiniProgramUtils.prepareLaunch(appId)
        val appName = dappModel.app_name
        val appIcon = dappModel.app_icon
        // The third argument of MiniProgramInfo is passed as an empty string.
        val openData = MiniProgramInfo(appId, appName, "", appIcon)
        // A capacity of 5 matches the five entries put below. The sharing and floating key is
        // always set to "false" for dapp launches.
        val params = HashMap<String, String>(5).apply {
            put("uid", dappModel.uid)
            put("token", dappModel.token)
            put("deviceId", dappModel.device_id)
            put("source", dappModel.source)
            put("app_can_share_and_floating_key_", "false")
        }
        // The open is reported with the fixed value 13 before the launch itself.
        MiniProgramApi.reportOpen(appId, 13)
        MiniProgramUtils.launch(openData,params)
    }
}
