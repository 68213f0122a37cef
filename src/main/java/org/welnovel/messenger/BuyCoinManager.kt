/*
 * Sends the coin-buying and order requests of one account over that account's ConnectionsManager
 * and hands typed replies back to UI code. Each public method builds a payload object.
 * buildRequest serialises it with Gson into a CaptchaAnswer under a numeric header id. sendRequest
 * sends it and sorts the reply into one of three results: a transport error, a body whose e field
 * is not zero, or a successful raw JSON body. A per-type callback class parses that body and posts
 * the caller's callback to the UI thread, and the companion keeps one manager per account index in
 * a fixed array.
 */
package org.welnovel.messenger

import com.gen.mh.webapp_extensions.fragments.JsonParser2
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import kotlin.jvm.internal.Ref
import model.ExtraData
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes

/**
 * currentAccount chooses which ConnectionsManager instance carries every request of this manager.
 * Obtain managers through the companion get, so that each account index shares one object.
 */
@Suppress("LocalVariableName")
class BuyCoinManager(val currentAccount: Int) {


    /**
     * Parses a successful body into CancelOrderResponse for cancelOrder. Every callback class
     * below follows the same parse-then-post pattern and differs only in its target type, except
     * ThirdPartWalletUrlCallback and QueryListCallback.
     */
    private class JsonResultCallbackAlpha(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, CancelOrderResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            // The parsed value is kept in a Ref box so that the UI-thread lambda can read what was
            // set on the thread that delivered the reply.
            val dataObject = Ref.ObjectRef<CancelOrderResponse>()
            // On the error paths of sendRequest json is null, so the caller gets a null response
            // together with the TL_error or BuyMoneyError. An empty body gives a null response
            // with both errors null.
            if (json != null && json.isNotEmpty()) {
                dataObject.element = JsonParser2.fromJson(json, CancelOrderResponse::class.java)
            }


            // Parsing finishes before the hop, so only the finished object crosses to the UI
            // thread, and the caller's callback runs there.
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObject.element) }
        }
    }

    /**
     * Target type BuyCoinCancelOrderResponse, used by cancelCoinOrder under header 12.
     */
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

    /**
     * Target type CheckUnpaidOrderResponse, used by checkUnpaidOrder under header 20.
     */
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

    /**
     * Target type CreateOrderResponse, used by createOrder under header 11.
     */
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

    /**
     * Target type BuyCoinPlaceOrderResponse, used by placeOrder, which also sends under header 11.
     */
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
     * Works like the other callbacks, for getThirdPartWalletUrl. The difference is that a null or
     * empty body first logs both error values, and then the null response is posted.
     */
    private class ThirdPartWalletUrlCallback(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, GetThirdPartWalletUrlResponse?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val response = Ref.ObjectRef<GetThirdPartWalletUrlResponse>()
            if (json == null || json.isEmpty()) {
                FileLog.o("getThirdPartWalletUrl\uff1a " + error + " " + buyMoneyError)
            } else {
                response.element = JsonParser2.fromJson(json, GetThirdPartWalletUrlResponse::class.java)
            }

            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, response.element) }
        }
    }

    /**
     * Target type BuyCoinConfigResponse, used by getBuyCoinConfig under header 45.
     */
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

    /**
     * Target type DiscoveryLiveDataResponse, used by getDiscoveryLiveData under header 46.
     */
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
     * Unlike the others, it expects the body to be a top-level JSON array and decodes each element
     * on its own into QueryOrderListResponse with a plain Gson.
     */
    private class QueryListCallback(
            private val callback: Function3<TLRPC.TL_error?, BuyMoneyError?, List<QueryOrderListResponse>?, Unit>
    ) : Function3<TLRPC.TL_error?, BuyMoneyError?, String?, Unit> {

        override operator fun invoke(error: TLRPC.TL_error?, buyMoneyError: BuyMoneyError?, json: String?) {
            val dataObjects = Ref.ObjectRef<MutableList<QueryOrderListResponse>>()
            if (json != null && json.isNotEmpty()) {
                // A non-empty body yields a list, and "[]" yields an empty list. A null or empty
                // body yields null, so the caller can tell a missing reply from an empty order
                // list.
                dataObjects.element = ArrayList()
                val jsonParser = JsonParser()
                val gson = Gson()
                // If the body is not a JSON array, asJsonArray throws here before anything is
                // posted, and the caller's callback is then not invoked.
                val jsonArray = jsonParser.parse(json).asJsonArray
                for (item in jsonArray) {
                    dataObjects.element!!.add(gson.fromJson(item, QueryOrderListResponse::class.java))
                }
            }
            AndroidUtilities.runOnUIThread { callback(error, buyMoneyError, dataObjects.element) }
        }
    }

    /**
     * Target type OrderDetailRequestResponse, used by getOrderDetail under header 14.
     */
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

    /**
     * Target type PaymentConfirmResponse, used by confirmPayment under header 13.
     */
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

    /**
     * Target type BuyCoinConfirmPayResponse, used by confirmPayOrder, which shares header 13 with
     * confirmPayment.
     */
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

    /** Turns the raw JSON body of a successful reply into the typed response of the caller. */
    private inline fun <reified T> jsonResultCallback(crossinline callback: (TLRPC.TL_error?, BuyMoneyError?, T?) -> Unit): (TLRPC.TL_error?, BuyMoneyError?, String?) -> Unit {
        // Unlike the callback classes, this hands the result on in the calling thread with no
        // UI-thread hop, and a null body yields null. Because T is reified, the anonymous
        // TypeToken keeps generic arguments such as List<X>.
        return { error: TLRPC.TL_error?, jsonError: BuyMoneyError?, json: String? ->
            callback(error, jsonError, json?.let { Gson().fromJson<T>(it, object : TypeToken<T>() {}.type) })
        }
    }

    /** Wraps the JSON-encoded payload in a request carrying the given header id. */
    private fun buildRequest(header: Long, data: Any?): ApiTypes.HeaderData {
        val request = ApiTypes.HeaderData()
        // The header id is the only thing that tells the operations apart here. Some operations
        // share one: placeOrder and createOrder use 11, cancelCoinOrder and cancelOrder use 12,
        // and confirmPayOrder and confirmPayment use 13.
        request.header = header
        val answer = TLRPC.CaptchaAnswer()
        // Gson also writes inherited fields, so every BuyCoinVersion subclass carries version. A
        // LangOnlyRequest, for example, becomes an object with lang and version "17". Default Gson
        // settings leave null fields out.
        answer.data = Gson().toJson(data)
        request.data = answer
        return request
    }

    /**
     * Passes responseResult at most one non-null value of its three: the TL_error, the decoded
     * BuyMoneyError or the raw body. A reply that is neither an error nor a CaptchaAnswer does not
     * reach responseResult, and the returned value is the id ConnectionsManager gives the request.
     */
    private fun sendRequest(request: ApiTypes.HeaderData, responseResult: (TLRPC.TL_error?, BuyMoneyError?, String?) -> Unit): Int {
        return ConnectionsManager.getInstance(currentAccount).sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            if (error != null) {
                FileLog.e("buy money error ${error.code} ${error.text}")
                // A transport error carries no body, so the other two arguments are null.
                responseResult(error, null, null)
            } else if (response is TLRPC.CaptchaAnswer) {
                FileLog.d("buy money data json ${response.data}")
                // The whole body is read as a BuyMoneyError only to look at e. On success the same
                // string is parsed again by the typed callback.
                val res: BuyMoneyError? = Gson().fromJson(response.data, BuyMoneyError::class.java)
                // only a body with e == 0 counts as success
                if (res?.e != 0) {
                    responseResult(null, res, null)
                } else {
                    responseResult(null, null, response.data)
                }
            }
        }
    }

    /**
     * Base for replies that carry e and message beside their own fields. DiscoveryLiveDataResponse
     * extends it.
     */
    open class BaseResponse(val e: Int = 0, val message: String? = "") : ExtraData

    /**
     * Every request payload extends this, so each serialised request includes version. Since
     * version is a var, a caller can change it on a given payload.
     */
    open class BuyCoinVersion(var version: String = "17") : ExtraData

    /**
     * lang is read from LocaleController when the object is built, so a request built before a
     * locale change keeps the old short name.
     */
    open class LangOnlyRequest(val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName) : BuyCoinVersion()

    data class BuyCoinServiceInfo(
        val group_id: String,
        val chat_type: Int,
        val access_hash: String
    ) : ExtraData

    data class BuyCoinSupportPayType(
        val icon_url: String,
        val paytype: String = "",
        val name: String = "",
        val bg: Int,
        val min: Float,
        val max: Float,
        val fixed_list: ArrayList<Float>,
        val price: String,
        val symbol: String,
        val symMark: String,
        val paytype_des: String = "",
        val balance: String = "",
        val entrance: Int
    ) : ExtraData

    data class BuyCoinConfigResult(
        val buycoins_service_info: BuyCoinServiceInfo,
        val recharge_help: String,
        val support_paytype: List<BuyCoinSupportPayType>
    ) : ExtraData

    /**
     * Reply of getBuyCoinConfig, decoded by JsonResultCallbackZeta.
     */
    data class BuyCoinConfigResponse(
        val e: Int,
        val message: String?,
        val result: BuyCoinConfigResult
    ) : ExtraData

    object PayType {
        const val TYPE_PRIMARY = 1
        const val TYPE_SECONDARY = 2
    }

    /**
     * 购买数字货币第三方支付下单
     */
    data class BuyCoinPlaceOrderRequest(
        var paytype: String,
        var money: Float,
        var amount: String,
        var price: Float,
        var coinType: String,
        var currency: String,
        var dupid: Long = System.currentTimeMillis(),
        var platform: String = "android",
        var lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    /**
     * Result part of the placeOrder reply, holding url and orderno among others.
     */
    data class BuyCoinPlaceOrderResult(
        val url: String,
        val orderno: String,
        val type: String,
        var paychannel: String = ""
    ) : ExtraData

    /**
     * Reply of placeOrder, decoded by JsonResultCallbackEpsilon.
     */
    data class BuyCoinPlaceOrderResponse(
        val e: Int,
        val message: String?,
        val result: BuyCoinPlaceOrderResult
    ) : ExtraData

    /**
     * Sent by getThirdPartWalletUrl. Besides paytype, it serialises the inherited lang and
     * version.
     */
    data class GetThirdPartWalletUrlRequest(val paytype: String) : LangOnlyRequest()

    /**
     * Reply of getThirdPartWalletUrl, decoded by ThirdPartWalletUrlCallback.
     */
    data class GetThirdPartWalletUrlResponse(
        val e: Int,
        val message: String?,
        val entranceurl: String
    ) : ExtraData

    data class BuyCoinCancelOrderResponse(
        val e: Int,
        val message: String?
    ) : ExtraData

    /**
     * Has the same JSON shape as CancelOrderRequest: orderNo, lang and version. The two differ
     * only in which response type the caller receives.
     */
    data class BuyCoinCancelOrderRequest(
        val orderNo: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    /**
     * Payload of confirmPayOrder. Unlike PaymentConfirmRequest, which shares header 13, it sends
     * only orderNo and lang.
     */
    data class BuyCoinConfirmPayRequest(
        val orderNo: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    data class BuyCoinConfirmPayResponse(
        val e: Int,
        val message: String?
    ) : ExtraData

    /**
     * Every CaptchaAnswer body in sendRequest is read into this, successful or not, so all three
     * fields are nullable.
     */
    data class BuyMoneyError(
        val e: Int?,
        val message: String?,
        val remain: Int?
    ) : ExtraData

    /**
     * buyType and lang may be null, and default Gson then omits them from the JSON. chain,
     * payerName, dataOrigin and payType fall back to "default", "", "" and 0.
     */
    data class CreateOrderRequest(
        var coinType: String,
        var amount: Float,
        var buyType: Int?,
        var lang: String? = LocaleController.getInstance().currentLocaleInfo.shortName,
        var chain: String = "default",
        var payerName: String = "",
        var dataOrigin: String = "",
        var payType: Int = 0
    ) : BuyCoinVersion()

    /**
     * Payload of confirmPayment, which carries the payer's name and bank number along with
     * orderNo.
     */
    data class PaymentConfirmRequest(
        val payName: String,
        val payBankNo: String,
        val orderNo: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    data class CancelOrderRequest(
        val orderNo: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    data class OrderDetailRequest(
        val orderNo: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    /**
     * Unlike the other requests, lang has no default and must be passed. A null limit is dropped
     * from the JSON.
     */
    data class QueryOrderListRequest(
        val offset: Int,
        val limit: Int?,
        val lang: String
    ) : BuyCoinVersion()

    /**
     * Reply of createOrder. Unlike the other replies, it is Serializable rather than ExtraData.
     */
    data class CreateOrderResponse(
        var orderNo: String = "",
        val payeeAccount: String = "",
        val payeeName: String = "",
        val payeeBank: String = "",
        val amount: String = "",
        val orderExpire: Int = 0
    ) : Serializable

    data class LiveRoom(
        val coverUrl: String?,
        val currentHot: Int,
        val nickName: String?,
        val id: Long,
        val title: String?,
        val feeType: Int,
        val gameIcon: String?
    ) : ExtraData

    data class SmallAppData(
        val token: String?,
        val entryUid: String?,
        val appid: String?,
        val url: String?
    ) : ExtraData

    /**
     * Nested inside DiscoveryLiveDataResponse, where smallapp may be null.
     */
    data class LivesData(
        val smallapp: SmallAppData?,
        val roomlist: List<LiveRoom>
    ) : ExtraData

    /**
     * Reply of getDiscoveryLiveData. It inherits e and message from BaseResponse, and livedata may
     * be null.
     */
    data class DiscoveryLiveDataResponse(
        val livedata: LivesData?
    ) : BaseResponse()

    /**
     * Reply of getOrderDetail. Every value, amounts and times included, is declared as a String.
     */
    data class OrderDetailRequestResponse(
        val orderNo: String = "",
        val amount: String = "",
        val price: String = "",
        val coinCount: String = "",
        val orderStatus: String = "",
        val coinType: String = "",
        val picUrl: String = "",
        val sellerAccount: String = "",
        val sellerName: String = "",
        val sellerBank: String = "",
        val createTime: String = "",
        val orderExpire: String = "",
        val payerName: String = "",
        val payType: String = "",
        val currName: String = "",
        val payIconUrl: String = "",
        val tips_part1: String = "",
        val tips_part2: String = ""
    ) : ExtraData

    /**
     * Reply of confirmPayment. Only orderNo is declared.
     */
    data class PaymentConfirmResponse(val orderNo: String) : ExtraData

    /**
     * Reply of cancelOrder. Only orderNo is declared.
     */
    data class CancelOrderResponse(val orderNo: String) : ExtraData

    /**
     * One element of the array that QueryListCallback decodes.
     */
    data class QueryOrderListResponse(
        val coinType: String,
        val orderNo: String,
        val amount: String,
        val buyType: String,
        val coinCount: String,
        val orderStatus: String,
        val createTime: String
    ) : ExtraData

    /**
     * Reply of checkUnpaidOrder, whose orderData is a nested UnpaidOrder.
     */
    data class CheckUnpaidOrderResponse(
        val checkRes: Int = 0,
        val orderData: UnpaidOrder = UnpaidOrder()
    ) : ExtraData

    data class UnpaidOrder(
        val orderNo: String = "",
        val payeeAccount: String = "",
        val payeeName: String = "",
        val payeeBank: String = "",
        val amount: String = "",
        val orderExpire: String = "",
        val payerName: String = ""
    ) : ExtraData

    /**
     * Built by checkUnpaidOrder from the coin type alone. lang is taken when the object is built.
     */
    data class CheckUnpaidOrderRequest(
        val coinType: String,
        val lang: String = LocaleController.getInstance().currentLocaleInfo.shortName
    ) : BuyCoinVersion()

    /**
     * The result arrives on the UI thread through JsonResultCallbackZeta. The request id is not
     * returned.
     */
    fun getBuyCoinConfig(
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: BuyCoinConfigResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(45L, LangOnlyRequest()),
            JsonResultCallbackZeta(callback)
        )
    }

    /**
     * Sends a LangOnlyRequest under header 46, and the result arrives on the UI thread.
     */
    fun getDiscoveryLiveData(
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: DiscoveryLiveDataResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(46L, LangOnlyRequest()),
            JsonResultCallbackEta(callback)
        )
    }

    /**
     * dupid in the payload defaults to the creation time in milliseconds, so two requests built in
     * the same millisecond share it. Returns the ConnectionsManager request id.
     */
    fun placeOrder(
        createOrderRequest: BuyCoinPlaceOrderRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: BuyCoinPlaceOrderResponse?) -> Unit
    ): Int {
        // The data class toString prints every field, dupid included.
        FileLog.d("buy money data json $createOrderRequest")
        return sendRequest(
            buildRequest(11L, createOrderRequest),
            JsonResultCallbackEpsilon(callback)
        )
    }

    /**
     * Returns the request id. A null or empty reply is also logged by ThirdPartWalletUrlCallback.
     */
    fun getThirdPartWalletUrl(
        payType: String,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: GetThirdPartWalletUrlResponse?) -> Unit
    ): Int {
        return sendRequest(
            buildRequest(47L, GetThirdPartWalletUrlRequest(payType)),
            ThirdPartWalletUrlCallback(callback)
        )
    }

    /**
     * Sends under header 13 and posts a BuyCoinConfirmPayResponse.
     */
    fun confirmPayOrder(
        paymentConfirmRequest: BuyCoinConfirmPayRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: BuyCoinConfirmPayResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(13L, paymentConfirmRequest),
            JsonResultCallbackKappa(callback)
        )
    }

    /**
     * Sends under header 12 and posts a BuyCoinCancelOrderResponse.
     */
    fun cancelCoinOrder(
        cancelOrderRequest: BuyCoinCancelOrderRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: BuyCoinCancelOrderResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(12L, cancelOrderRequest),
            JsonResultCallbackBeta(callback)
        )
    }

    /**
     * Uses the same header 11 as placeOrder, but with a CreateOrderRequest payload and a
     * CreateOrderResponse result. Returns the request id.
     */
    fun createOrder(
        createOrderRequest: CreateOrderRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: CreateOrderResponse?) -> Unit
    ): Int {
        return sendRequest(
            buildRequest(11L, createOrderRequest),
            JsonResultCallbackDelta(callback)
        )
    }

    /**
     * Sends under header 13 and posts a PaymentConfirmResponse.
     */
    fun confirmPayment(
        paymentConfirmRequest: PaymentConfirmRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: PaymentConfirmResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(13L, paymentConfirmRequest),
            JsonResultCallbackIota(callback)
        )
    }

    /**
     * Sends under header 14 and posts an OrderDetailRequestResponse.
     */
    fun getOrderDetail(
        orderDetailRequest: OrderDetailRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: OrderDetailRequestResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(14L, orderDetailRequest),
            JsonResultCallbackTheta(callback)
        )
    }

    /**
     * Sends under header 15. The reply body must be a JSON array, as QueryListCallback requires.
     */
    fun queryOrderList(
        queryOrderListRequest: QueryOrderListRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: List<QueryOrderListResponse>?) -> Unit
    ) {
        sendRequest(
            buildRequest(15L, queryOrderListRequest),
            QueryListCallback(callback)
        )
    }

    /**
     * Sends under header 12 and posts a CancelOrderResponse.
     */
    fun cancelOrder(
        cancleOrderRequest: CancelOrderRequest,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: CancelOrderResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(12L, cancleOrderRequest),
            JsonResultCallbackAlpha(callback)
        )
    }

    /**
     * Builds the CheckUnpaidOrderRequest here, so callers pass only the coin type.
     */
    fun checkUnpaidOrder(
        coinType: String,
        callback: (error: TLRPC.TL_error?, jsonError: BuyMoneyError?, response: CheckUnpaidOrderResponse?) -> Unit
    ) {
        sendRequest(
            buildRequest(20L, CheckUnpaidOrderRequest(coinType)),
            JsonResultCallbackGamma(callback)
        )
    }

    companion object {

        /**
         * Holds one slot per account index, so valid indexes run from 0 to 4.
         */
        private val instances = arrayOfNulls<BuyCoinManager>(5)

        /**
         * Creation is double-checked. The unlocked read skips the lock once a slot is filled, and
         * the second read inside the lock stops two threads from each creating a manager for the
         * same index. Callers can write BuyCoinManager[account].
         */
        operator fun get(num: Int): BuyCoinManager {
            var arrayInstance: BuyCoinManager? = instances[num]
            if (arrayInstance == null) {
                synchronized(this) {
                    arrayInstance = instances[num]
                    if (arrayInstance == null) {
                        arrayInstance = BuyCoinManager(num)
                        instances[num] = arrayInstance
                    }
                }
            }
            return arrayInstance!!
        }
    }
}
