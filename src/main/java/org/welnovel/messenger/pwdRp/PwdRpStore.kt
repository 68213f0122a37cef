package org.welnovel.messenger.pwdRp

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SendMessagesHelper
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC

/**
 * The password red packets of one account. Each request goes to the red-packet backend as JSON
 * in a PayloadWithType of type [TYPE_PWD] ({"action": ..., ...}); the answer is one PT_UpdateRpm
 * holding {"code", "msg", "data"}, code 0 when done. Results and errors (code, message) are handed
 * on on the UI thread.
 */
class PwdRpStore private constructor(private val account: Int) {

    companion object {
        /** The PayloadWithType type of the password red packet requests. */
        const val TYPE_PWD = 2

        private val instances = arrayOfNulls<PwdRpStore>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        @Synchronized
        fun getInstance(account: Int): PwdRpStore =
            instances[account] ?: PwdRpStore(account).also { instances[account] = it }
    }

    private val gson = Gson()
    private var cachedRecords: RedPacketRecords? = null
    /** The kinds the backend lets the user send (2 normal, 3 lucky); both until it says otherwise. */
    private var enabledTypes: List<Int> = listOf(2, 3)

    /** Whether the wallet's pay password is set: sending needs it. */
    fun isPasswordSet(): Boolean = UserConfig.getInstance(account).isWalletActivated()

    /** Sends each chosen dialog the invitation to open a password red packet. */
    fun shareToDialogs(dialogIds: ArrayList<Long>) {
        val text = LocaleController.getString("PwdRpShareToFriend", R.string.PwdRpShareToFriend)
        for (id in dialogIds) {
            SendMessagesHelper.getInstance(account).sendMessage(text, id)
        }
    }

    /** Looks up the packet the password opens (not yet taken). */
    fun grabByPassword(password: String, onResult: (RedPacketInfo?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply { addProperty("action", "grab"); addProperty("password", password) }, {
            onResult(parse(it, RedPacketInfo::class.java))
        }, onError)
    }

    /** Takes the user's share of the packet; the result is the packet's detail with it. */
    fun openRedPacket(rpmId: String, onResult: (RedPacketDetail?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply { addProperty("action", "open"); addProperty("rpmid", rpmId) }, {
            onResult(parse(it, RedPacketInfo::class.java))
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.redPacketUpdated)
        }, onError)
    }

    /** The latest sent and received packets, kept for [getCachedRecords]. */
    fun fetchRecords(onResult: (RedPacketRecords?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply { addProperty("action", "records") }, {
            val records = parse(it, RedPacketRecords::class.java)
            if (records != null) {
                cachedRecords = records
            }
            (it as? JsonObject)?.getAsJsonArray("types")?.let { types -> enabledTypes = types.map { t -> t.asInt } }
            onResult(records)
        }, onError)
    }

    fun getCachedRecords(): RedPacketRecords? = cachedRecords

    fun getEnabledTypes(): List<Int> = enabledTypes

    /** A page of the year's sent ("sent") or received ("recv") packets, from offset. */
    fun getHistory(type: String, year: String, offset: Int, onResult: (PwdRpResponse?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply {
            addProperty("action", "history"); addProperty("type", type); addProperty("year", year); addProperty("offset", offset)
        }, { onResult(parse(it, PwdRpResponse::class.java)) }, onError)
    }

    /** One packet's detail with the shares taken. */
    fun getDetail(rpmId: String, onResult: (RedPacketInfo?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply { addProperty("action", "detail"); addProperty("rpmid", rpmId) }, {
            onResult(parse(it, RedPacketInfo::class.java))
        }, onError)
    }

    /** The send limits: most shares a packet, most USD a packet (group, single) and a day. */
    class LimitConfig {
        var countLimit: String = "100"
        var groupLimit: String = "1000"
        var signalLimit: String = "200"
        var dayLimit: String = "3000"
    }

    /** What the send screen offers, as the backend sets it. */
    class SendConfig {
        var types: ArrayList<Int> = ArrayList()
        var scopes: ArrayList<Int> = ArrayList()
        var coins: ArrayList<org.welnovel.ui.redpacket.jsondata.TokenInfo> = ArrayList()
        var limits: LimitConfig? = null
        var accountHash: String? = null
    }

    private var sendConfig: SendConfig? = null

    /** The wallet account the packets are paid from. */
    val accountHash: String? get() = sendConfig?.accountHash

    fun isConfigReady(): Boolean = sendConfig != null

    fun getLimitConfig(): LimitConfig? = sendConfig?.limits

    fun getTypes(): List<Int> = sendConfig?.types ?: emptyList()

    fun getScopes(): List<Int> = sendConfig?.scopes ?: emptyList()

    fun getCoins(): ArrayList<org.welnovel.ui.redpacket.jsondata.TokenInfo> = sendConfig?.coins ?: ArrayList()

    /** The first coin the user can send in. */
    fun getSelectedCoin(): org.welnovel.ui.redpacket.jsondata.TokenInfo? = sendConfig?.coins?.firstOrNull()

    /** Loads the send config (kinds, scopes, coins with balances, limits); onError when it could not. */
    fun requestConfig(onReady: () -> Unit, onError: () -> Unit) {
        request(JsonObject().apply { addProperty("action", "config") }, {
            parse(it, SendConfig::class.java)?.let { config ->
                sendConfig = config
                enabledTypes = config.types
            }
            onReady()
        }, { _, _ -> onError() })
    }

    /**
     * Sends a packet paid from the wallet: the order's password is the pay password, encrypted
     * for the backend. The result is the new packet with its own password (tokenstring).
     */
    fun sendPacket(order: PwdRpOrder, onResult: (RedPacketInfo?) -> Unit, onError: (Int, String) -> Unit) {
        request(JsonObject().apply {
            addProperty("action", "send")
            add("order", gson.toJsonTree(order))
        }, {
            onResult(parse(it, RedPacketInfo::class.java))
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.redPacketUpdated)
        }, onError)
    }

    private fun <T> parse(data: com.google.gson.JsonElement?, type: Class<T>): T? =
        if (data == null || data.isJsonNull) null else try {
            gson.fromJson(data, type)
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }

    private fun request(body: JsonObject, onData: (com.google.gson.JsonElement?) -> Unit, onError: (Int, String) -> Unit) {
        val req = ApiTypes.PayloadWithType()
        req.flags = 1
        req.type = TYPE_PWD
        req.data = TLRPC.CaptchaAnswer()
        req.data.data = body.toString()
        ConnectionsManager.getInstance(account).sendRequest(req, { response, error ->
            var answer: JsonObject? = null
            if (error == null && response is TLRPC.TlPrefixedBase) {
                response.updates?.firstOrNull { it is ApiTypes.PtUpdateRpm }?.let {
                    answer = try {
                        JsonParser.parseString((it as ApiTypes.PtUpdateRpm).data.data).asJsonObject
                    } catch (e: Exception) {
                        FileLog.e(e)
                        null
                    }
                }
            }
            AndroidUtilities.runOnUIThread {
                val result = answer
                when {
                    error != null -> onError(error.code, error.text ?: "")
                    result == null -> onError(-1, LocaleController.getString("InternalError", R.string.InternalError))
                    result.get("code")?.asInt ?: 0 != 0 -> onError(result.get("code").asInt, result.get("msg")?.asString ?: "")
                    else -> onData(result.get("data"))
                }
            }
        }, 8)
    }
}
