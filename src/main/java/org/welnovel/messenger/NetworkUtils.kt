package org.welnovel.messenger

import android.app.Activity
import android.content.pm.PackageManager
import org.welnovel.tgnet.ConnectionsManager

/** The distribution channel this build was made for (the manifest's "CHANNEL" meta-data), sent with update checks. */
object NetworkUtils {

    @JvmStatic
    fun getChannel(): String {
        return try {
            val context = ApplicationLoader.appContext
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("CHANNEL")?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Whether the connection banner ("Connecting…", "Waiting for network…") shows over the
     * screen: the current account is not connected (3) nor updating (5).
     */
    @JvmStatic
    fun isStatusBannerVisible(activity: Activity?): Boolean {
        val state = ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState()
        return state != 3 && state != 5
    }
}
