package org.welnovel.ui.miniProgram

import android.content.Context
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AppContextHolder
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.ui.moment.UrlConfig
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import org.welnovel.ui.components.NotificationCallback

/**
 * The mini-program platform's side the app reports to. Each open of a program is reported with
 * where it was opened from (the source code the caller passes); the platform itself is the SDK's,
 * so the reports are kept with the mini-program preferences: the last open time and source of
 * each program, which also orders the recently used ones. The center's list comes from the
 * platform's console; search, the recent list and deletes work on what MiniProgramUtils keeps (the
 * registered programs and the kept list). Answers come on the UI thread.
 */
object MiniProgramApi {

    private const val PREFS = "mini_program_opens"

    @JvmStatic
    fun reportOpen(appId: String?, source: Int) {
        if (appId.isNullOrEmpty()) {
            return
        }
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong("time_$appId", System.currentTimeMillis())
            .putInt("source_$appId", source)
            .apply()
    }

    /**
     * The center's list, one page, from the platform's console (the applet host's recommend list:
     * `{code, data: [{appId, name, icon, appUrl, description}]}`); no arguments when it failed.
     */
    @JvmStatic
    fun fetchMiniProgramList(page: Int, callback: NotificationCallback) {
        val url = UrlConfig.getInstance().appletRecommendUrl + "?page=" + page
        Utilities.globalQueue.postRunnable {
            val list = try {
                val reply = JSONObject(URL(url).readText())
                val data = reply.optJSONArray("data") ?: JSONArray()
                val items = ArrayList<RecommendItem>()
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    items.add(RecommendItem(item.getString("appId"), item.getString("name"), item.optString("icon", null),
                        item.optString("appUrl", null), item.optString("description", null)))
                }
                items
            } catch (e: Exception) {
                FileLog.e(e)
                null
            }
            AndroidUtilities.runOnUIThread { if (list == null) callback.onResult() else callback.onResult(list) }
        }
    }

    /** The known programs whose name holds the keyword (any case); one page holds them all. */
    @JvmStatic
    fun search(userId: Int, page: Int, keyword: String, callback: NotificationCallback) {
        val apps = ArrayList<MiniProgramApp>()
        if (page == 1) {
            MiniProgramUtils.knownPrograms(UserConfig.selectedAccount)
                .filter { it.name.contains(keyword, ignoreCase = true) }
                .mapTo(apps) { MiniProgramApp(MiniProgramUtils.startAppLink(it.appId), it.name, it.icon, it.description) }
        }
        AndroidUtilities.runOnUIThread { callback.onResult(SearchResponse(SearchResponse.Data(apps))) }
    }

    /** The ad rows placed among the programs: no ad service runs here, so none. */
    @JvmStatic
    fun fetchAdItems(callback: NotificationCallback) {
        AndroidUtilities.runOnUIThread { callback.onResult(ArrayList<MiniProgramItem>()) }
    }

    @JvmStatic
    fun fetchRecentApps(userId: Int, callback: NotificationCallback) {
        val recent = ArrayList(MiniProgramUtils.getRecentApps(UserConfig.selectedAccount))
        AndroidUtilities.runOnUIThread { callback.onResult(recent) }
    }

    /** Takes a program off the recently used ones; answers whether it was done. */
    @JvmStatic
    fun deleteRecentlyUsed(userId: Int, appId: String, callback: NotificationCallback) {
        MiniProgramUtils.removeRecentlyUsed(appId)
        AndroidUtilities.runOnUIThread { callback.onResult(true) }
    }
}
