/*
 * Drives a coin's price-ticker and K-line chart screen from WalletPush subscriptions. subscribeAll
 * registers a tick channel and a CNY-rate channel, plus a K-line channel once a period is set.
 * Every push returns through onPushMessage, which routes tick and chart pushes to handlePush and
 * rate pushes to applyCnyRate. Ticker results land in the observable text fields, while chart rows
 * are cached per period in klineMap and written only on the UI thread before the fragment redraws.
 * coinType must be set before subscribing, changePeriod swaps the chart subscription, and
 * releaseRequests unregisters everything.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.CoinKLineFragment
import org.welnovel.ui.wallet.model.KLineData
import org.welnovel.ui.wallet.model.KLineRequestActiveParam
import org.welnovel.ui.wallet.model.ReceiveData
import org.welnovel.ui.wallet.model.SendData
import org.welnovel.ui.wallet.model.formatDecimal
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.parseBigDecimalOrZero
import org.welnovel.ui.wallet.utils.WalletPush
import org.welnovel.ui.wallet.view.KLineView

class CoinKLineViewModel(val activity: CoinKLineFragment) {

    var priceText = ObservableField("-.-")  //最新价格
    var cnyText = ObservableField("-.-")   //折合人民币
    var changeText = ObservableField("-.-")    //涨跌幅
    var highText = ObservableField("-.-")  //最高
    var lowText = ObservableField("-.-")  //最低
    var dailyText = ObservableField("-.-") //24h成交额

    val positive = ObservableBoolean(true)
    var cnyToggle = ObservableBoolean(true)

    private var kLineRequest: WalletPush.WalletRequest<*>? = null
    private var cnyRateRequest: WalletPush.WalletRequest<*>? = null
    private var tickRequest: WalletPush.WalletRequest<*>? = null

    /**
     * Starts from the shared wallet info's rate, or zero if that does not parse, and is replaced
     * by each rate push.
     */
    var cnyRate: BigDecimal = parseBigDecimalOrZero(currentWalletInfo.cny_rate)

    /**
     * Both values go into channel keys, with coinType lowercased, so they must be set before any
     * request is built.
     */
    var period: String = ""
    var coinType: String = ""

    private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Stays null until changePeriod picks a format for the new period.
     */
    var dateFormat: SimpleDateFormat? = null //当前日期格式
    var loading = false
    private val gson = Gson()

    /**
     * Keyed by period and replaced wholesale by storeKLines, so readers on the UI thread see a
     * complete list.
     */
    var klineMap: HashMap<String, ArrayList<KLineView.KLineEntry>> = HashMap() //分时数据缓存

    /**
     * Holds the latest tick push that updateTicker renders.
     */
    private var kLineData: KLineData? = null

    /**
     * Shows converted prices by default only when the wallet's asset currency is CNY in any letter
     * case.
     */
    init {
        cnyToggle.set(Locale.getDefault().run {
            currentWalletInfo.assets.sum.currency.uppercase(this) == "CNY" })
    }

    //实时推送数据
    fun onPushMessage(message: ReceiveData?) {
        // Tick and chart pushes both arrive as "subscribe" and are told apart by channel in
        // handlePush; a null message or any other action is ignored.
        when (message?.active) {
            "subscribe" -> handlePush(message)
            "cny_rate_get" -> applyCnyRate(message.data)
        }
    }

    /**
     * Null or non-numeric text gives zero, so "abc" yields 0.
     */
    fun parseDecimal(str: String?): BigDecimal {
        return str?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }

    //==============通知 & 请求=================
    fun subscribeAll() {
        tickRequest = buildTickRequest()
        WalletPush.register(tickRequest)
        cnyRateRequest = buildCnyRateRequest()
        WalletPush.register(cnyRateRequest)
        // the K-line is asked for once a period is picked (changePeriod)
        if (period.isNotEmpty()) {
            kLineRequest = buildKLineRequest()
            WalletPush.register(kLineRequest)
        }
    }

    fun releaseRequests() {
        WalletPush.unregister(kLineRequest)
        WalletPush.unregister(cnyRateRequest)
        WalletPush.unregister(tickRequest)
    }

    //法币切换
    fun toggleCny() {
        cnyToggle.set(!cnyToggle.get())
        updateTicker()
        activity.syncChartInterval()
    }

    //切换周期
    fun changePeriod(type: String) {
        //取消旧请求
        WalletPush.unregister(kLineRequest)
        //清空旧缓存
        klineMap.remove(period)
        period = type
        dateFormat = pickDateFormat()
        // The empty list clears the chart; storeKLines reads period when the posted block runs, so
        // it lands under the new period.
        postKLines(ArrayList())
        //发起新请求
        kLineRequest = buildKLineRequest()
        WalletPush.register(kLineRequest)
    }

    //==============私有方法===================
    private fun updateTicker() {
        // Expects kdata's first element to be a row [price, change %, high, low, 24h amount]; with
        // no data or fewer than five items, every field keeps its previous text.
        val data = kLineData?.kdata as? ArrayList<*>
        //当前CNY
        val cnyRate = if (cnyToggle.get()) cnyRate else BigDecimal.ONE
        if (data != null && data.size > 0) {
            val tick = data[0] as? ArrayList<*>
            if (tick != null && tick.size >= 5) {
                priceText.set(formatDecimal(AndroidUtilities.multiply(parseDecimal(tick[0].toString()), cnyRate)
                    ?: BigDecimal.ZERO))
                // Sign comes from the raw text: "-1.2" gives "-1.2%" and negative, while "3.4"
                // gives "+3.4%".
                positive.set(!tick[1].toString().contains("-"))
                val vary = positive.get().run { if (this) "+" else "" }
                changeText.set("${vary}${tick[1]}" + "%")
                highText.set(LocaleController.getString("highest", R.string.highest) + "  " + formatDecimal(AndroidUtilities
                    .multiply(parseDecimal(tick[2].toString()), cnyRate) ?: BigDecimal.ZERO))
                lowText.set(LocaleController.getString("lowest", R.string.lowest) + "  " + formatDecimal(AndroidUtilities
                    .multiply(parseDecimal(tick[3].toString()), cnyRate) ?: BigDecimal.ZERO))
                // Never converted; for example "1234.567" becomes "24H  1234.57".
                dailyText.set("24H  " + (tick[4].toString().toBigDecimalOrNull()
                    ?: BigDecimal.ZERO)
                    .setScale(2, RoundingMode.HALF_UP)
                    .toPlainString())
                // always converted with the real CNY rate, regardless of the toggle
                cnyText.set("≈" + formatDecimal(AndroidUtilities.multiply(parseDecimal(tick[0].toString()), this.cnyRate))  + "CNY")
            }
        }
    }

    private fun buildCnyRateRequest(): WalletPush.WalletRequest<ReceiveData> {
        val cnyReq = SendData("cny_rate_get").run { WalletPush.gson.toJson(this) }
        val cnyUnReq = SendData("cny_rate_cancle").run { WalletPush.gson.toJson(this) }
        return WalletPush.WalletRequest("cny_rate_get", cnyReq, cnyUnReq, ReceiveData::class.java) {
            if (it is ReceiveData) onPushMessage(it)
        }
    }

    private fun buildKLineRequest(): WalletPush.WalletRequest<ReceiveData> {
        // A coin "BTC" and period p give the channel "kchart_p_btc", and the same key is used to
        // unsubscribe.
        val key = "kchart_${period}_${coinType.lowercase()}"
        val kLineSubMsg = SendData("subscribe", KLineRequestActiveParam(key)).run {
            WalletPush.gson.toJson(this)
        }
        val unSubKey = "kchart_${period}_${coinType.lowercase()}"
        val kLineUnsubMsg = SendData("unsubscribe", KLineRequestActiveParam(unSubKey)).run {
            WalletPush.gson.toJson(this)
        }
        return WalletPush.WalletRequest("subscribe", kLineSubMsg, kLineUnsubMsg, ReceiveData::class.java) {
            if (it is ReceiveData) onPushMessage(it)
        }
    }

    private fun buildTickRequest(): WalletPush.WalletRequest<ReceiveData> {
        // Tick channel is "tick_data_" plus the lowercased coin, matched exactly in handlePush.
        val tickReq = "tick_data_${coinType.lowercase()}".run {
            SendData("subscribe", KLineRequestActiveParam(this)).run {
                WalletPush.gson.toJson(this)
            }
        }
        val unTickReq = "tick_data_${coinType.lowercase()}".run {
            SendData("unsubscribe", KLineRequestActiveParam(this)).run {
                WalletPush.gson.toJson(this)
            }
        }
        return WalletPush.WalletRequest("subscribe", tickReq, unTickReq, ReceiveData::class.java) {
            if (it is ReceiveData) onPushMessage(it)
        }
    }

    /**
     * Any period whose name contains "day" shows dates only, all others show month, day and time.
     */
    private fun pickDateFormat() = if (period.contains("day")) dayFormat else timeFormat

    /**
     * Defers the cache write and redraw to the UI thread.
     */
    private fun postKLines(list: ArrayList<KLineView.KLineEntry>) = AndroidUtilities.runOnUIThread { storeKLines(this, list) }


    private fun applyCnyRate(rates: Any?) {
        // Round-trips the untyped payload through JSON to read it as a map; a missing "CNY" entry
        // sets the rate to zero.
        val rateMap = gson.fromJson<HashMap<String, Any?>>(gson.toJson(rates), HashMap::class.java)
        cnyRate = parseDecimal(rateMap["CNY"]?.toString())
        // Written back to the shared wallet info, so later readers of currentWalletInfo start from
        // this rate.
        currentWalletInfo.cny_rate = cnyRate.toPlainString()
        updateTicker()
        activity.run { this.updateChartConfig() }
    }

    private fun handlePush(message: ReceiveData) {
        val kLineData = gson.run {
            fromJson(toJson(message.data), KLineData::class.java)
        }
        // A tick push for another coin falls through to the K-line check below, which it cannot
        // match.
        if (kLineData.channel.startsWith("tick_data_") && kLineData.channel == "tick_data_${coinType.lowercase()}") {
            this.kLineData = kLineData
            updateTicker()
            return
        }
        // A channel such as "kchart_p_btc" splits into kind, period and coin, and all three must
        // match the current selection.
        val param = kLineData.channel.lowercase().split('_')
        if ("kchart" == param[0] && period == param[1] && coinType.lowercase() == param[2]) {
            // Full pushes replace the cached chart; others are merged into it.
            kLineData.run { if (isFull) parseFullKLineData(this) else appendKLineData(this) }
        }
    }

    private fun storeKLines(viewModel: CoinKLineViewModel, arr: ArrayList<KLineView.KLineEntry>) {
        viewModel.run {
            klineMap[period] = arr
            activity.refreshChartData()
        }
    }

    private fun parseFullKLineData(chart: KLineData) {
        FileLog.d("CoinKLineViewModel processFullChartData start ${System.currentTimeMillis()}")
        // Full data is a hex string that decodes to gzip bytes; it is inflated in 10 KB chunks
        // into one JSON array of rows [time, open, high, low, close].
        val hexData = chart.kdata as String
        val buffer = ByteArray(1024 * 10)
        // the full chart arrives as gzip-compressed JSON
        val gzipInputStream = GZIPInputStream(ByteArrayInputStream(Utilities.hexStringToByteArray(hexData)))
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            var num = gzipInputStream.read(buffer)
            while (num > 0) {
                byteArrayOutputStream.write(buffer, 0, num)
                num = gzipInputStream.read(buffer)
            }
            // Decoded with the platform default charset.
            val json = byteArrayOutputStream.toString()
            val dataType = object : TypeToken<ArrayList<ArrayList<Any?>>>() {}.type
            val newDataArr: ArrayList<ArrayList<Any>>? = gson.fromJson(json, dataType)
            // A null parse result posts an empty list and clears the chart.
            val rows = newDataArr ?: arrayListOf<ArrayList<Any>>()
            val timeList = ArrayList<KLineView.KLineEntry>()
            for (item in rows) {
                // Gson reads untyped numbers as doubles, so each value is parsed from its text;
                // time goes through Double so "1.6E12" becomes 1600000000000.
                val open = item[1].toString().toFloat()
                val close = item[4].toString().toFloat()
                // Entry argument order is time, high, low, open, close, rising, where rising
                // includes close equal to open.
                timeList.add(KLineView.KLineEntry(
                    item[0].toString().toDouble().toLong(),
                    item[2].toString().toFloat(),
                    item[3].toString().toFloat(),
                    open,
                    close,
                    close >= open
                ))
            }
            postKLines(timeList)
        } catch (e: Exception) {
            // Any decode or parse error is logged and nothing is posted, so the previous cached
            // chart stays.
            FileLog.e(e)
        } finally {
            try {
                byteArrayOutputStream.close()
            } catch (e: Exception) {
            }
            try {
                gzipInputStream.close()
            } catch (e: Exception) {
            }
        }
        FileLog.d("CoinKLineViewModel processFullChartData end ${System.currentTimeMillis()}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun appendKLineData(chart: KLineData) {
        FileLog.d("CoinKLineViewModel processAppendData")
        val kData = chart.kdata
        // A list holding any non-row item makes the whole push skipped.
        if (kData is ArrayList<*> && !kData.all { item -> item is ArrayList<*> }) return
        val newArr = chart.kdata as ArrayList<ArrayList<Any?>>
        if (newArr.isEmpty()) return
        // Takes the first new row's time as the cut point and assumes the new rows continue from
        // there.
        val last = newArr[0][0].toString().toDouble().toLong()
        AndroidUtilities.runOnUIThread {
            // Works on a copy of the cached list on the UI thread, after earlier results are stored.
            val newDataList = ArrayList(klineMap[period] ?: arrayListOf())
            // drop cached entries that the new data replaces
            if (newDataList.isNotEmpty()) {
                val iterator = newDataList.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // With cached times 100, 160, 220 and a cut at 220, only 220 is removed, so
                    // the new rows 220 and 280 replace and extend it.
                    if (item.time >= last) {
                        iterator.remove()
                    }
                }
            }
            newArr.forEach { item ->
                val open = item[1].toString().toFloat()
                val close = item[4].toString().toFloat()
                newDataList.add(KLineView.KLineEntry(item[0].toString().toDouble().toLong(), item[2].toString().toFloat(), item[3].toString().toFloat(), open, close, close >= open))
            }
            // The merged list becomes the cache for whatever period is current when this runs.
            storeKLines(this, newDataList)
        }
    }

}
