package org.welnovel.messenger

import com.gen.mh.webapp_extensions.fragments.JsonParser2
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlin.jvm.internal.Ref
import org.welnovel.tgnet.TLRPC

/**
 * Adapters that turn a raw JSON-string result into a typed response and deliver it to the caller
 * on the UI thread.
 */
object BuyCoinManager {

    /**
     * Every adapter keeps the same contract: error and buyMoneyError pass through untouched, and
     * the typed value is null whenever the body is null or empty, so a null result alone does not
     * tell the caller which error occurred.
     */
    private class JsonResultCallbackAlpha(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, CancelOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            // The holder lets the lambda posted below read the value set in this branch; it stays
            // null when there is no body.
            val dataObject = Ref.ObjectRef<CancelOrderResponse>()
            // An empty string is handled like null, so the parser is never called without JSON
            // text.
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, CancelOrderResponse::class.java)
            }


            // Parsing runs on the calling thread; only the callback is posted, so code inside it
            // can touch the UI directly.
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackBeta(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, BuyCoinCancelOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<BuyCoinCancelOrderResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, BuyCoinCancelOrderResponse::class.java)
            }


            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackGamma(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, CheckUnpaidOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<CheckUnpaidOrderResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, CheckUnpaidOrderResponse::class.java)
            }


            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackDelta(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, CreateOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<CreateOrderResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, CreateOrderResponse::class.java)
            }


            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackEpsilon(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, BuyCoinPlaceOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<BuyCoinPlaceOrderResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, BuyCoinPlaceOrderResponse::class.java)
            }


            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    /**
     * Same contract as the other adapters, except that a missing body is also logged with both
     * errors before the null result is delivered.
     */
    private class ThirdPartWalletUrlCallback(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, GetThirdPartWalletUrlResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val response = Ref.ObjectRef<GetThirdPartWalletUrlResponse>()
            // Only the missing-body case is logged; a body that parses is delivered without a log
            // line.
            if (json == null || json.isEmpty()) {
                FileLog.o("getThirdPartWalletUrl\uff1a " + error + " " + buyMoneyError)
            } else {
                response.element = JsonParser2.fromJson(json, GetThirdPartWalletUrlResponse::class.java)
            }

            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, response.element) }
        }
    }

    private class JsonResultCallbackZeta(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, BuyCoinConfigResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<BuyCoinConfigResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, BuyCoinConfigResponse::class.java)
            }


            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackEta(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, DiscoveryLiveDataResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<DiscoveryLiveDataResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, DiscoveryLiveDataResponse::class.java)
            }

            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    /**
     * The body must be a top-level JSON array; each element becomes one QueryOrderListResponse, in
     * array order.
     */
    private class QueryListCallback(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, List<QueryOrderListResponse>?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObjects = Ref.ObjectRef<MutableList<QueryOrderListResponse>>()
            if (json != null && json.isNotEmpty()) {
                // The list is created only when a body exists, so "[]" yields an empty list while
                // a missing body yields null.
                dataObjects.element = ArrayList()
                val jsonParser = JsonParser()
                val gson = Gson()
                // A malformed body or one that is not an array throws here, before anything is
                // posted, so the callback is not called in that case.
                val jsonArray = jsonParser.parse(json).asJsonArray
                for (item in jsonArray) {
                    dataObjects.element!!.add(gson.fromJson(item, QueryOrderListResponse::class.java))
                }
            }
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObjects.element) }
        }
    }

    private class JsonResultCallbackTheta(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, OrderDetailRequestResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<OrderDetailRequestResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, OrderDetailRequestResponse::class.java)
            }
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackIota(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, PaymentConfirmResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<PaymentConfirmResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, PaymentConfirmResponse::class.java)
            }
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    private class JsonResultCallbackKappa(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, BuyCoinConfirmPayResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObject = Ref.ObjectRef<BuyCoinConfirmPayResponse>()
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, BuyCoinConfirmPayResponse::class.java)
            }
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }
}
