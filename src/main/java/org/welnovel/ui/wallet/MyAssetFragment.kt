/*
 * Shows the current wallet's asset list and exchange-rate currencies on a data-bound screen.
 * onCreateView registers for two wallet notifications and wires the binding to a profile, an
 * AssetViewModel2 and an AssetAdapterBinder. It then starts loadAssets and loadCurrencies.
 * loadAssets stores the fetched assets on currentWalletInfo and broadcasts them as
 * walletAssetsUpdated. This fragment receives that broadcast itself and refreshes both view models
 * from it. A walletAssetsReload notification hands reloading to WalletDappHelper, and currency
 * results go straight to the asset view model.
 */
package org.welnovel.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.ActivityMyAssetBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.wallet.model.LangRequest
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.openWalletUrl
import org.welnovel.ui.wallet.utils.WalletDappHelper
import org.welnovel.ui.wallet.viewModel.AssetAdapterBinder
import org.welnovel.ui.wallet.viewModel.AssetViewModel2
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

/**
 * Observers for walletAssetsUpdated and walletAssetsReload are registered in onCreateView and
 * removed when the fragment is destroyed.
 */
class MyAssetFragment : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate{
 private   lateinit var mBinding: ActivityMyAssetBinding
    private   lateinit var mProfile: DigitalWalletView.WalletResources
    private   lateinit var mAssetViewModel:AssetViewModel2
    private   lateinit var mAssetListViewModel:AssetAdapterBinder
    private var progressDialog2: LottieLoadingDialog? = null
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.walletAssetsUpdated)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletAssetsReload)
    }
private    val tag= "MyAssetActivity"

    @SuppressLint("CheckResult")
    private    fun  loadAssets(){
        // The body is a LangRequest serialized to JSON under header 3, and the reply is parsed as
        // WalletInfo.WalletAssets.
        var request= ApiTypes.HeaderData()
        request.header=3
        request.data= LangRequest().toJson()
       getConnectionsManager().sendRequestObservable(request,WalletInfo.WalletAssets::class.java)
           .compose(RxSchedulers.io())
           .doOnSubscribe{
       // Loading is shown when the subscription starts and hidden in doOnTerminate, which fires on
       // both success and error. Both are posted to the UI thread rather than called directly.
       AndroidUtilities.runOnUIThread { showLoading() }
   }.doOnTerminate{
           AndroidUtilities.runOnUIThread {  dismissProgressDialog() }
   }
         .compose(RxSchedulers.mainThread())
       .subscribe({ assets->
           val walletInfo = currentWalletInfo
           walletInfo.assets = assets
           // The view models are not updated here: the broadcast reaches didReceivedNotification,
           // which updates them, so the observers must already be registered.
           getNotificationCenter().postNotificationName(
               NotificationCenter.walletAssetsUpdated,
              assets
           )
       }) {error->

           AndroidUtilities.runOnUIThread {
               // An error whose message is exactly "100020" opens the set-wallet-password dialog.
               // Any other error shows an alert whose dismissal closes this fragment.
               if("100020" == error.message){
                   AndroidUtilities.showSetWalletPasswordDialog(this,null)
               }else{
                   showAlert(error.message) { finishFragment() }
               }
           }

       }
    }

    /**
     * 加载汇率货币
     */
    private    fun  loadCurrencies(){
        WalletDappHelper.requestCurrencyList(currentAccount,this,{ results ->
            onCurrenciesLoaded(results)
        })
    }

    /**
     * 汇率货币加载完成
     * 货币列表更新
     */
    private fun onCurrenciesLoaded(results: Array<Any?>?) {
        // Null or empty results are ignored, and a null first element also returns early, leaving
        // the currencies unchanged. Only results[0] is used.
        if(!results.isNullOrEmpty()) {
            val first = results[0] ?: return
            mAssetViewModel.setCurrencies(first as ArrayList<WalletCurrencyRes.CurrencyListData>)
        }
    }

    override fun onCreateView(context: Context): View {
        // Registered before loadAssets runs, so the walletAssetsUpdated posted from its success
        // path can reach this fragment.
        getNotificationCenter().addObserver(this,NotificationCenter.walletAssetsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.walletAssetsReload);
        actionBar.setTitle(LocaleController.getString("myAssets", R.string.wallet_my_asset))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 is the back button. 1 is the transactions item, which opens bill_url with the
                // "ALL_C" argument.
                when (id) {
                    -1 -> {
                        finishFragment()
                    }
                    1 -> {
                        openWalletUrl(currentWalletInfo.bill_url,this@MyAssetFragment,false,"ALL_C")
                    }
                }
            }
        })
        // The transactions item is added only when bill_state is 1 or 2, so id 1 can reach
        // onItemClick only in those states.
        if(currentWalletInfo.bill_state == 1 || currentWalletInfo.bill_state == 2){
            actionBar.createMenu().addItem(1, LocaleController.getString("transactions", R.string.wallet_transactions))
        }

           var  inflater= LayoutInflater.from(context);
            fragmentView=inflater.inflate(R.layout.activity_my_asset, null)
           // The !! turns a null from bind, which happens for a layout without data binding, into
           // an immediate exception.
           mBinding=DataBindingUtil.bind<ActivityMyAssetBinding>(fragmentView)!!
        mBinding.assetListLayout.recyclerView.layoutManager=LinearLayoutManager(context)
        mBinding.assetListLayout.recyclerView.addItemDecoration( BottomSpacingDecoration())
               mProfile=DigitalWalletView.WalletResources(parentActivity)
        progressDialog2= LottieLoadingDialog(context)
           // Both view models are created before loadAssets and loadCurrencies, whose results are
           // delivered to them.
           mAssetViewModel= AssetViewModel2(this,true)
           mAssetListViewModel= AssetAdapterBinder(this,mAssetViewModel)
           mBinding.setProfile(mProfile)
           mBinding.getRoot().isClickable=true
           mBinding.setAssetListViewModel(mAssetListViewModel)
           mBinding.setAssetViewModel(mAssetViewModel)
           loadAssets()
           loadCurrencies()
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
       if(id== NotificationCenter.walletAssetsUpdated){
           try {
               // A missing argument or a payload of another type throws inside the try and is only
               // printed, leaving both view models unchanged.
               val assets= args[0] as WalletInfo.WalletAssets
              currentWalletInfo.assets = assets
           mAssetViewModel.updateAssets(assets, null)
           mAssetListViewModel.setBalances(assets.balance)
           }catch (e:java.lang.Exception){
               e.printStackTrace()
           }
       }else if(id== NotificationCenter.walletAssetsReload){
           // Reloading is delegated to WalletDappHelper with the current account and this
           // fragment.
           WalletDappHelper.requestAssets(currentAccount, this)
       }
    }
     class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Adds 10dp below every row, including the last.
            outRect.bottom = AndroidUtilities.dp(10f)
        }
    }
}
