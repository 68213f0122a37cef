/*
 * Stores, looks up and clears byte files in one cache subdirectory named AD. A single lazily built
 * instance holds the Context, and every public method resolves the folder through getDirectory.
 * Saving and lookup run on the caller's thread and create the folder if absent, while clearing is
 * launched on the application scope and runs on the IO dispatcher.
 */
package org.welnovel.messenger

import android.content.Context
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 路径管理类，用于缓存广告信息
 */
class FilePathManager private constructor(private val context: Context) {
    companion object {
        @Volatile
        private var instance: FilePathManager? = null

        fun obtain(context: Context): FilePathManager? {
            if (instance == null) {
                synchronized(FilePathManager::class) {
                    if (instance == null) {
                        instance =
                            FilePathManager(
                                context
                            )
                    }
                }
            }
            return instance
        }
    }

    private var tag = "FilePathManager"
    private val cacheDirName = "AD"

    /**
     * 删除广告数据缓存
     */
    fun clearAdCache() {
        // Returns at once and the files are deleted later; only the folder's direct children are
        // removed, the folder itself stays.
        ApplicationLoader.appScope.launch {
            withContext(Dispatchers.IO){
                val directory = getDirectory(cacheDirName)
                if(directory?.exists() == true){
                    val files = directory.listFiles()
                    for (file in files) {
                        file.delete()
                    }
                }
            }
        }
    }

    /**
     * 根据名称获取广告缓存数据文件
     */
    fun getCachedFile(fileName: String): File? {
        val directory = getDirectory(cacheDirName)
        if(directory == null){
            FileLog.v("local storage can't useful")
            return null
        }
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val files = File(directory, fileName)
        if(files.exists()){
            return files
        }
        return null
    }

    /**
     * 保存广告缓存数据到本地
     */
    fun saveAdCache(fileName: String, data: ByteArray) {
        try {
            val directory = getDirectory(cacheDirName)
            // Empty data is treated like missing storage: nothing is written and an existing file
            // of that name keeps its old content.
            if(directory == null || data.isEmpty()){
                FileLog.info("save ad cache file failed file name:" + fileName +" data length:" + data.size)
                return
            }
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val files = File(directory, fileName)
            if(!files.exists()){
                files.createNewFile()
            }
            FileLog.info("$tag save ad cache file: ${files.absolutePath}")
            files.writeBytes(data)
        } catch (e: Exception) {
            FileLog.w(tag, e)
        }
    }

    /**
     * 获取缓存文件夹路径
     */
    private fun getDirectory(directoryName : String): File? {
        // Decided on every call, so a save and a later lookup can resolve to different folders if
        // the mount state changes in between.
        return if (isExternalStorageMounted()) {
            if (context.externalCacheDir != null) File(context.externalCacheDir, directoryName) else null
        } else {
            if (context.cacheDir != null) File(context.cacheDir, directoryName) else null
        }
    }

    private fun isExternalStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        return state == Environment.MEDIA_MOUNTED
    }
}
