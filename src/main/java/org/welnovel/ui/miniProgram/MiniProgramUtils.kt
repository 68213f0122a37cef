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

    @JvmStatic
    fun saveUserInfo(info: String) {
        userInfo = info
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
}
