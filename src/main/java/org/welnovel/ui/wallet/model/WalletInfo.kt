package org.welnovel.ui.wallet.model

/**
 * The wallet's main info (header 6): the balances and their sum, the coins and what each allows,
 * the watched coins' quotes, the currency and precision configs, the controls and banners of the
 * wallet tab, the account's wallet state and the ways of paying it offers (fingerpay, facepay,
 * nosecrectpay). Every field has a default, so Gson fills a missing
 * key with it.
 */
data class WalletInfo(
        var assets: WalletAssets = WalletAssets(),
        var coin_conf: ArrayList<CoinInfo> = ArrayList(),
        var coin_detail: ArrayList<ChartData> = ArrayList(),
        var currency_conf: ArrayList<CurrencyConfig> = ArrayList(),
        var precision: ArrayList<PrecisionConfig> = ArrayList(),
        var kchart_type: ArrayList<IndicatorType> = ArrayList(),
        var control: ControlConfig = ControlConfig(),
        var broadcast: Broadcast? = null,
        var buycoins_support: Int = 0,
        var buycoins_support_info: BuycoinsSupportInfo = BuycoinsSupportInfo(),
        var buycoins_order_url: String = "",
        var order_buy_note: String = "",
        var cny_rate: String = "1",
        var password_state: Int = 0,
        var email_state: String = "",
        var locked: Int = 0,
        var unban_time: Long = 0,
        var bill_state: Int = 0,
        var bill_url: String = "",
        var withdraw_tips: String = "",
        var exchange_maintain_tips: String = "",
        var online_service_info: OnlineServiceInfo = OnlineServiceInfo(),
        var ptwallet_download: String = "",
        var support_payway: ArrayList<String> = ArrayList()
) : BaseResponse() {

    data class WalletAssets(
            var balance: ArrayList<AssetCoin> = ArrayList(),
            var sum: Sum = Sum()
    ) {
        /** One coin's holding: the amount, its price and value in the sum's currency. */
        data class AssetCoin(
                var coinType: String = "",
                var coinName: String = "",
                var symbol: String = "",
                var currency: String = "",
                var amount: String = "0",
                var balance: String = "0",
                var price: String = "0",
                var open: String = "0",
                var rate: String = "0",
                var trendsPercent: String = "0",
                var coin_sum: String = "0",
                var balanceValue: String = "0",
                var convertedAmount: String = "0",
                var pic_url: String = "",
                var locked: String = "0",
                var rawPrice: String = "0",
                var changeRate: String = "0",
                var focused: Int = 0,
                /** 1 when the user follows the coin's quote. */
                var focus: Int = 0
        ) {
            fun updateFocus(focus: Int) {
                this.focus = focus
            }
        }

        data class Sum(var currency: String = "", var balance_sum: String = "0")
    }

    /** A coin and what the wallet allows with it (1 allowed). */
    data class CoinInfo(
            var coinType: String = "",
            var coinName: String = "",
            var symbol: String = "",
            var pic_url: String = "",
            var withdrawable: Int = 0,
            var depositable: Int = 0,
            var exchangeable: Int = 0,
            var tradable: Int = 0,
            var buyStatus: Int = 0,
            var transferStatus: Int = 0,
            var depositStatus: Int = 0,
            var withdrawStatus: Int = 0,
            var tradeStatus: Int = 0,
            var exchangeStatus: Int = 0,
            var status: Int = 0,
            var range: ArrayList<String> = ArrayList(),
            var limits: Limits = Limits(),
            var system: String = "",
            var buyConfig: BuyConfig? = null,
            var chains: ArrayList<Chain> = ArrayList(),
            var payConfig: PayConfig = PayConfig(),
            var price: HashMap<String, String> = HashMap(),
            /** 1 while the coin is listed (its detail and quote pages open); the server may send 0. */
            var state: Int = 1
    ) {
        data class BuyConfig(var BUY_SUPPORT: Int = 0)

        /** The withdrawal limits: per withdrawal, per day and in all. */
        data class Limits(var SINGLE_LIMIT: String = "", var DAY_LIMIT: String = "", var SUM_LIMIT: String = "")

        /** Whether any chain of the coin takes a memo. */
        fun hasMemo(): Boolean = chains.any { it.usememo == 1 }

        /** Deposits of the coin are open. */
        fun isRechargeEnabled(): Boolean = depositable == 1

        /** The coin can be bought (its buy page opens). */
        fun isCoinPageEnabled(): Boolean = buyConfig?.BUY_SUPPORT == 1

        /**
         * A chain the coin moves on, with its withdrawal limits, whether it needs a memo, and the
         * limits of an amount bought on it.
         */
        data class Chain(
                var chain: String = "",
                var name: String = "",
                var minWithdraw: String = "0",
                var maxWithdraw: String = "0",
                var fee: String = "0",
                var usememo: Int = 0,
                var min: String = "0",
                var max: String = "0",
                var minFee: String = "",
                var percentRate: Double = 0.0,
                var percentRatePrecision: Int = 0,
                var percentFeeMin: Double = 0.0,
                var percentFeeMax: Double = 0.0,
                var percentMinFee: String = ""
        )

        /** How the coin can be bought: the pay methods and the pay support they go through. */
        data class PayConfig(var payList: Array<PayMethod> = emptyArray(), var paySupport: String = "")

        /** A way to pay for bought coins: its name, icon and the number an order names it by. */
        data class PayMethod(var name: String = "", var payIconUrl: String = "", var number: Int = 0)

        /** The chain orders go on (the first); null when the coin names none. */
        fun chainInfo(): Chain? = chains.firstOrNull()

        /** The smallest and largest amount an order may buy, from the chain orders go on (0 when not set). */
        fun minAmount(): Float = chainInfo()?.min?.toFloatOrNull() ?: 0f

        fun maxAmount(): Float = chainInfo()?.max?.toFloatOrNull() ?: 0f

        /** The coin's price in a currency ("" when not known). */
        fun getPrice(currency: String): String = price[currency] ?: ""
    }

    /** A watched coin's quote in the currency lc. */
    data class ChartData(
            var coin: String = "",
            var lc: String = "",
            var price: String = "",
            var open: String = "",
            var usd_rate: String = "1",
            var trends: String = "",
            var trends_percent: String = "",
            var trends_state: Int = 0,
            var pic_url: String = "",
            var series: ChartSeries = ChartSeries()
    ) {
        data class ChartSeries(
                var data: ArrayList<Point> = ArrayList(),
                var x_min: Double = 0.0,
                var x_max: Double = 0.0,
                var y_min: Double = 0.0,
                var y_max: Double = 0.0,
                var startPrice: Double = 0.0
        ) {
            data class Point(var x: Double = 0.0, var y: Double = 0.0)
        }
    }

    data class CurrencyConfig(var currency: String = "", var symbol: String = "", var state: Int = 0)

    data class PrecisionConfig(var coin_type: String = "", var limit: String? = null)

    data class IndicatorType(var type: String = "", var text: String = "")

    data class ControlConfig(var info: ArrayList<ControlInfo> = ArrayList()) {
        data class ControlInfo(var type: String = "", var pic_url: String = "", var web_url: String = "")
    }

    /** The tab's scrolling notices: shown when state is 1, each for time seconds. */
    data class Broadcast(var state: Int = 0, var time: Int = 5, var info: ArrayList<Item> = ArrayList()) {
        data class Item(var text: String = "", var url: String = "")
    }

    data class BuycoinsSupportInfo(var entrytips: EntryTips = EntryTips(), var supportsymbol: ArrayList<SupportSymbol> = ArrayList()) {
        data class EntryTips(var title1: String = "", var title2: String = "", var icon: String = "")

        /** A coin the buy entry supports, with the tips its asset page shows. */
        data class SupportSymbol(var symbol: String = "", var asserttips: String = "")
    }

    data class OnlineServiceInfo(var group_id: String = "")
}
