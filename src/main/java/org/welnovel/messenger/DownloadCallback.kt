package org.welnovel.messenger

import java.io.File

/**
 * A file loaded by byte ranges, which a reader may follow while it loads: onCancel starts the
 * load, onStart and onProgress name the reader and the offset it reads at next, and
 * checkRangeAvailable tells how much of a span is there already.
 */
interface DownloadCallback {
    fun onStart(dataListener: DataListener?)
    fun onCancel()
    fun onProgress(dataListener: DataListener?, offset: Int)
    fun cancel()
    fun isFinished(): Boolean
    fun clearDataListener()
    fun checkRangeAvailable(start: Int, size: Int): Int
    fun getTargetFile(): File?
    fun getOutputFile(): File?
}
