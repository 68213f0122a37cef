package org.welnovel.ui.moment.messenger

import org.welnovel.messenger.ApplicationLoader
import java.io.File

/** Where the app's own update APKs are downloaded: one folder in the cache, cleared before a new download. */
object ApkFileUtils {

    private fun apkDir(): File {
        val dir = File(ApplicationLoader.appContext.cacheDir, "apk")
        dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun getApkFile(fileName: String): File = File(apkDir(), fileName)

    @JvmStatic
    fun clearApkFiles() {
        apkDir().listFiles()?.forEach { it.delete() }
    }
}
