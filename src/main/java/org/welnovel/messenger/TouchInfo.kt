/*
 * Records one touch sample and turns it into a JSONObject for JsonSource users.
 */
package org.welnovel.messenger

import org.json.JSONObject
import org.welnovel.CollectMessage.JsonSource

data class TouchInfo(
        val action: String,
        val x: Float,
        val y: Float,
        val rawX: Float,
        val rawY: Float,
        val pressure: Float,
        val deviceId: Int,
        val size: Float
) : JsonSource {

    /**
     * Each field goes in under its own property name, so the returned object has eight keys.
     */
    override fun toJson(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("action", action)
            // A NaN or infinite float here or below makes putOpt throw, and the catch turns that
            // into a warning.
            jsonObject.putOpt("x", x)
            jsonObject.putOpt("y", y)
            jsonObject.putOpt("rawX", rawX)
            jsonObject.putOpt("rawY", rawY)
            jsonObject.putOpt("pressure", pressure)
            jsonObject.putOpt("deviceId", deviceId)
            jsonObject.putOpt("size", size)
            return jsonObject
        } catch (e: Exception) {
            FileLog.w("get touch json error",e)
        }
        // Reached only after a failure, so callers must handle a null result.
        return null
    }
}
