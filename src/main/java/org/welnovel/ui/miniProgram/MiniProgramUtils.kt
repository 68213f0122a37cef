package org.welnovel.ui.miniProgram

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import org.welnovel.messenger.web.R

/**
 * The app's side of the mini-program SDK: it starts with the application (the SDK's host,
 * com.web.browser.App, is the Application itself) and keeps its context for opening
 * mini-programs, the programs it knows by id, and the signed-in user they are opened for.
 */
object MiniProgramUtils {

    /** The address a mini program's link has: https://<host>/startapp/<appId>. */
    private const val START_APP = "/startapp/"

    @Volatile
    lateinit var appContext: Context
        private set

    private val programs = HashMap<String, MiniProgramInfo>()

    /** Whether the floating entry of a running mini program shows (only over the chat list). */
    @Volatile
    var floatEntryVisible = false
        private set

    /** The user the mini programs are opened for, as the SDK reads it: appId + user id + ",". */
    @Volatile
    var userInfo: String? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun setFloatEntryVisible(visible: Boolean) {
        floatEntryVisible = visible
    }

    @JvmStatic
    fun isMiniProgramUrl(url: String?): Boolean = url != null && url.contains(START_APP)

    /**
     * The program a link opens: a start-app link names its id; any other web address is a web
     * program whose id is the address itself.
     */
    @JvmStatic
    fun parseMiniProgramInfo(url: String?): MiniProgramInfo? {
        if (url.isNullOrEmpty()) {
            return null
        }
        if (isMiniProgramUrl(url)) {
            val appId = url.substringAfter(START_APP).substringBefore('?').substringBefore('/')
            if (appId.isEmpty()) {
                return null
            }
            return programs[appId] ?: MiniProgramInfo(appId, appId, null, url)
        }
        return MiniProgramInfo(url, Uri.parse(url).host ?: url, null, url)
    }

    @JvmStatic
    fun findProgram(appId: String?): MiniProgramInfo? = if (appId == null) null else programs[appId]

    @JvmStatic
    fun registerProgram(context: Context, info: MiniProgramInfo) {
        programs[info.appId] = info
    }

    /** What the center shows: whether the account has recently used programs. */
    class Config {
        @Volatile
        var hasRecentlyUsed = false
    }

    @JvmField
    val config = Config()

    private const val CACHE = "mini_program_cache"
    private val gson = com.google.gson.Gson()

    private fun cache() = appContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE)

    private fun <T> readList(key: String, type: Class<Array<T>>): MutableList<T> {
        val json = cache().getString(key, null) ?: return ArrayList()
        return gson.fromJson(json, type)?.toMutableList() ?: ArrayList()
    }

    /** The center's list of programs kept for an account (shown before the list is fetched again). */
    @JvmStatic
    fun saveMiniProgramList(account: Int, items: List<RecommendItem>) {
        cache().edit().putString("recommend_$account", gson.toJson(items)).apply()
    }

    @JvmStatic
    fun getRecommendApps(account: Int): List<RecommendItem> =
        readList("recommend_$account", Array<RecommendItem>::class.java)

    /** Every program known here: the registered ones, then the kept list's others. */
    @JvmStatic
    fun knownPrograms(account: Int): List<RecommendItem> {
        val all = LinkedHashMap<String, RecommendItem>()
        programs.values.forEach { all[it.appId] = RecommendItem(it.appId, it.name, it.icon, it.url) }
        getRecommendApps(account).forEach { all.putIfAbsent(it.appId, it) }
        return ArrayList(all.values)
    }

    /** The recently used programs of an account, the last used first. */
    @JvmStatic
    fun getRecentApps(account: Int): List<MiniProgramInfo> =
        readList("recent_$account", Array<MiniProgramInfo>::class.java)

    @JvmStatic
    fun saveRecentApps(account: Int, apps: List<MiniProgramInfo>) {
        cache().edit().putString("recent_$account", gson.toJson(apps)).apply()
        config.hasRecentlyUsed = apps.isNotEmpty()
    }

    /** Puts a program first in the signed-in account's recent list. */
    @JvmStatic
    fun recordRecentApp(info: MiniProgramInfo) {
        val account = org.welnovel.messenger.UserConfig.selectedAccount
        val recent = getRecentApps(account).filter { it.appId != info.appId }.toMutableList()
        recent.add(0, info)
        saveRecentApps(account, recent)
        org.welnovel.messenger.NotificationCenter.getInstance(account)
            .postNotificationName(org.welnovel.messenger.NotificationCenter.recentlyUsedMiniProgramsChanged)
    }

    @JvmStatic
    fun removeRecentlyUsed(appId: String) {
        val account = org.welnovel.messenger.UserConfig.selectedAccount
        saveRecentApps(account, getRecentApps(account).filter { it.appId != appId })
    }

    /** Forgets what is kept to start a program (its registered record). */
    @JvmStatic
    fun removeFromCache(appId: String) {
        programs.remove(appId)
    }

    @JvmStatic
    fun setRecentVisibility(visible: Boolean) {
        config.hasRecentlyUsed = visible
    }

    /** The program a search hit's link names: its registered record, else the kept list's. */
    @JvmStatic
    fun parseLink(link: String?): MiniProgramInfo? {
        val info = parseMiniProgramInfo(link) ?: return null
        if (findProgram(info.appId) != null) {
            return info
        }
        val kept = getRecommendApps(org.welnovel.messenger.UserConfig.selectedAccount).firstOrNull { it.appId == info.appId }
        return if (kept == null) info else MiniProgramInfo(kept.appId, kept.name, kept.icon, kept.appUrl)
    }

    /** The link a program is started by. */
    @JvmStatic
    fun startAppLink(appId: String): String = "https://localhost$START_APP$appId"

    /** Opens a program picked in the center: it is kept as recently used, then started. */
    @JvmStatic
    fun openMiniProgram(info: MiniProgramInfo) {
        if (findProgram(info.appId) == null && info.url != null) {
            programs[info.appId] = info
        }
        recordRecentApp(info)
        launch(findProgram(info.appId) ?: info, emptyMap())
    }

    @JvmStatic
    fun saveUserInfo(info: String) {
        userInfo = info
    }

    /** The program a launch was readied for, until it starts. */
    @Volatile
    var launchingAppId: String? = null
        private set

    /** Readies the launch of a program: it is the one the next launch starts. */
    @JvmStatic
    fun prepareLaunch(appId: String) {
        launchingAppId = appId
    }

    /**
     * Starts a program with what its host hands it (user, token, device, source). The SDK's engine
     * is not in this build, so a program with a web address opens there, the values as its query;
     * one with none (and none registered under its id) does not start.
     */
    @JvmStatic
    fun launch(info: MiniProgramInfo, params: Map<String, String>) {
        launchingAppId = null
        val url = info.url ?: programs[info.appId]?.url ?: return
        val uri = Uri.parse(url).buildUpon()
        params.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        val intent = Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            appContext.startActivity(intent)
        } catch (e: Exception) {
            org.welnovel.messenger.FileLog.e(e)
        }
    }

    /** Opens the program an id names (its registered record, else by id and name) from a screen. */
    @JvmStatic
    fun openMiniProgram(activity: Activity?, appId: String, appName: String) {
        launch(programs[appId] ?: MiniProgramInfo(appId, appName), emptyMap())
    }

    /** Puts a shortcut to the program on the home screen; it opens the program's link. */
    @JvmStatic
    fun addToHomeScreen(activity: Activity, info: MiniProgramInfo?) {
        val target = info?.url ?: return
        val shortcut = ShortcutInfoCompat.Builder(activity, "miniprogram_" + info.appId)
            .setShortLabel(info.name)
            .setIcon(IconCompat.createWithResource(activity, R.drawable.ic_launcher))
            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
            .build()
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)
    }

    /**
     * Returns from a screen a mini program opened in the app (the share screen) to the program:
     * the program runs in the SDK's own task, behind the app's, so the app's task goes back.
     */
    @JvmStatic
    @JvmOverloads
    fun backToMiniProgram(activity: Activity?, appId: String? = null) {
        activity?.moveTaskToBack(true)
    }

    /**
     * Opens a link as a mini program when it is one, reporting where it was opened from (source);
     * false when the link is no mini program's, so the caller opens it its own way.
     */
    @JvmStatic
    fun tryOpen(activity: Activity?, url: String?, source: Int): Boolean {
        if (!isMiniProgramUrl(url)) {
            return false
        }
        val info = parseMiniProgramInfo(url) ?: return false
        MiniProgramApi.reportOpen(info.appId, source)
        launch(info, emptyMap())
        return true
    }
}
