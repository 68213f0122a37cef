package org.welnovel.messenger

import android.content.pm.PackageManager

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
}
