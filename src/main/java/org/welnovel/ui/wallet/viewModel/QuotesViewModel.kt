/*
 * Drives a quotes list: its sort order, opening a coin's detail screen, and live price pushes for
 * each shown coin. Each symbol gets one WalletRequest, kept in pushSubscribeMap under that symbol.
 * updateSubscriptions diffs that map against a new quote list, unsubscribing dropped symbols and
 * subscribing new ones, then hands the list to the adapter. Incoming ticks change the Quote object
 * in place and ask the adapter to redraw it. clearSubscriptions releases every request and empties
 * the map.
 */
package org.welnovel.ui.wallet.viewModel

import android.os.Bundle
import androidx.databinding.ObservableInt
import com.google.gson.Gson
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.wallet.CoinKLineFragment
import org.welnovel.ui.wallet.adapter.QuotesAdapter
import org.welnovel.ui.wallet.model.KLineData
import org.welnovel.ui.wallet.model.KLineRequestActiveParam
import org.welnovel.ui.wallet.model.Quote
import org.welnovel.ui.wallet.model.ReceiveData
import org.welnovel.ui.wallet.model.SendData
import org.welnovel.ui.wallet.utils.WalletPush
import org.welnovel.ui.wallet.utils.WalletPush.WalletRequest
import java.util.HashMap
import kotlin.math.absoluteValue

class QuotesViewModel(val fragment: BaseFragment) {
    /**
     * The absolute value picks the sort column and the sign picks the direction; 0 is the starting
     * state.
     */
    val sortState = ObservableInt(0)
    private val gson = Gson()
    private val pushSubscribeMap = HashMap<String, WalletRequest<*>>()
    var adapter: QuotesAdapter? = null

    /**
     * A tap on the current column flips the sign, so 2 becomes -2. A tap on column 1 from another
     * column sets 1. Any other new column is stored negated, so 3 gives -3.
     */
    fun adjustSort(position:Int){
        if(sortState.get().absoluteValue == position.absoluteValue){
            sortState.set(-sortState.get())
        }else if(position.absoluteValue == 1){
            sortState.set(position)
        }else{
            sortState.set(-position)
        }
        adapter?.sortQuotes(sortState.get())
    }

    fun openCoinDetail(quote:Quote){
        val coinKLineFragment: BaseFragment = CoinKLineFragment()
        // The arguments Bundle is set first, so the getArguments call below gets a non-null Bundle
        // to fill.
        coinKLineFragment.setArguments(Bundle())
        coinKLineFragment.getArguments().apply {
            putString("coin_type",quote.symbol)
            putBoolean("focused",quote.focus==1)
        }
        fragment.presentFragment(coinKLineFragment)
    }

    fun clearSubscriptions(){
        pushSubscribeMap.values.forEach { WalletPush.unsubscribe(it) }
        pushSubscribeMap.clear()
    }

    /**
     * The channel name is "tick_data_" plus the lowercase symbol, so "BTC" uses tick_data_btc. The
     * same channel appears in both the subscribe and the unsubscribe payloads.
     */
    fun subscribe(quote: Quote) {
        val subJson = WalletPush.gson.toJson(
            SendData(
                active = "subscribe",
                activeParam = KLineRequestActiveParam("tick_data_${quote.symbol.lowercase()}")
            )
        )
        val cancelJson = WalletPush.gson.toJson(
            SendData(
                active = "unsubscribe",
                activeParam = KLineRequestActiveParam("tick_data_${quote.symbol.lowercase()}")
            )
        )
        val push = WalletRequest(
            "subscribe",
            subJson,
            cancelJson,
            ReceiveData::class.java,
            { data ->
                try {
                    when (data) {
                        is ReceiveData -> {
                            // The untyped data field is serialized and then parsed again, which
                            // turns it into a KLineData.
                            val klineData = gson.fromJson<KLineData>(
                                gson.toJson(data.data),
                                KLineData::class.java
                            )
                            // Only pushes for this quote's own channel are applied; ticks for
                            // other symbols are ignored.
                            if(klineData.channel.startsWith("tick_data_") && klineData.channel == "tick_data_${quote.symbol.lowercase()}") {
                                val ticker = klineData.kdata
                                if (ticker is ArrayList<*> && ticker.size > 0) {
                                    val item = ticker[0]
                                    // Each tick row needs at least 5 entries. Index 0 is the
                                    // current price, index 1 is the gain and is parsed as a
                                    // double, and index 4 is the amount.
                                    if (item is ArrayList<*> && item.size >= 5) {
                                        quote.curprice = item[0].toString()
                                        quote.gain = item[1].toString().toDouble()
                                        quote.amount = item[4].toString()
                                        adapter?.updateQuote(quote)
                                    }
                                }
                            }
                        }
                    }
                }catch (e:Exception){
                }
            }
        )
        WalletPush.subscribe(push)
        pushSubscribeMap[quote.symbol] = push
    }

    fun updateSubscriptions(quotes:ArrayList<Quote>){
        val userCoins1 = pushSubscribeMap.keys
        val userCoins2 = quotes.map { it.symbol }
        // The difference is a new set, so removing entries from the map while looping over it does
        // not disturb the loop. For example, if BTC and ETH are subscribed and the new quotes are
        // ETH and XRP, BTC is dropped and XRP is added.
        val reduce = userCoins1 - userCoins2.toSet()
        reduce.forEach { coinType ->
            pushSubscribeMap[coinType]?.let {
                WalletPush.unsubscribe(it)
            }
            pushSubscribeMap.remove(coinType)
        }
        quotes.forEach { coinType ->
            if(coinType.symbol !in pushSubscribeMap){
                subscribe(coinType)
            }
        }
        adapter?.updateQuotes(quotes)
    }
}
