/*
 * Holds a class name and a method name and writes them to JSON under the keys "class" and
 * "method". If building the JSON fails, it logs a warning and returns null.
 */
package org.welnovel.messenger

import org.json.JSONObject
import org.welnovel.CollectMessage

data class StackInfo(val clazz: String, val method: String) : CollectMessage.JsonSource {

    override fun toJson(): JSONObject? {
        try {
            val json = JSONObject()
            json.putOpt("class", clazz)
            json.putOpt("method", method)
            return json
        } catch (e: Exception) {
            FileLog.warning("get stack json error", e)
            return null
        }
    }
}
