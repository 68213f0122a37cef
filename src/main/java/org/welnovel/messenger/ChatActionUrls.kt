/*
 * Builds launch URLs for bot commands and holds small OkHttp helpers. buildActionUrl checks the
 * command's cmd, decodes its JSON args with Gson into applet or dialog data, and appends query
 * parameters to the command's URL. NoOpCallback ignores both success and failure.
 */
package org.welnovel.messenger

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.welnovel.tgnet.ApiTypes

inline fun logText(text: String) {
    // no-op
}

class NoOpCallback internal constructor() : Callback {

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
    }
}

private val chatJson: JSONObject by lazy {
    JSONObject().apply {
        put("chat_type", 3)
        put("chat_id", 12295393)
    }
}

/**
 * Appends the command's arguments to its URL for "applet" and "dialog" commands.
 */
fun buildActionUrl(action: ApiTypes.BotCommand, chat_id: Int): String {
    val cmd = action.cmd
    var url = action.url

    // Example: url "/a", appid 7, chat_id 5 gives "/a?appid=7&chatId=5&appRelaunch=true". The "?"
    // is added whether or not url already has one.
    if (cmd == "applet") {
        val args = action.args
        // Null or empty data skips parsing, so appid is written into the URL as the text null.
        val data = if (args.data.isNullOrEmpty()) null else Gson().fromJson(action.args.data, BotActionAppletData::class.java)
        val appid = data?.appid
        url += "?appid=$appid&chatId=$chat_id&appRelaunch=true"
    } else if (cmd == "dialog") {
        val args = action.args
        val data = if (args.data.isNullOrEmpty()) null else Gson().fromJson(action.args.data, BotActionDialogData::class.java)
        val domain = data?.domain
        url += "?domain=$domain"
    }
    // Any other cmd returns url unchanged.
    return url
}
