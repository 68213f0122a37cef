/*
 * Shares message attachments with other apps through the system chooser, exposing files as
 * FileProvider content URIs. For one message or many it first finds each attachment's file on
 * disk, then posts a task on its own queue that recreates a shareTemp folder in the external cache
 * and copies files whose original names are known into it under those names, swapping them into
 * the list. Only after that task does the callback build the ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent and open the chooser. The temp folder is shared state: every prepareTempDir call wipes
 * it, so copies left from one share disappear when the next begins.
 */
package org.welnovel.messenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import androidx.core.content.FileProvider
import com.google.common.io.Files
import java.io.File
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

object FileShareHelper {

    /**
     * Computed lazily from the external cache dir and set back to null when the folder can't be
     * created, so the next call retries.
     */
    private var tempDir: String? = null
    /**
     * The rename-and-copy step of each share runs here, off the calling thread.
     */
    private val  queue = DispatchQueue("ShareControllerQueue")

    /**
     * Files for which getShareUri gives null are left out of the shared list.
     */
    private fun startShareMultiple(files: ArrayList<File>, s: String?, activity: Activity, callback: NotificationCallback?){
        val uris = ArrayList<Uri>()
        files.forEach { f->
            getShareUri(f)?.apply {
                uris.add(this)
            }
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "${s ?: "*"}/*"
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris)
        // Grants the receiving app read access to the content URIs; the result comes back to the
        // activity under request code 500.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        activity.startActivityForResult(
                Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile))
                , 500
        )
        // Runs right after the chooser opens, not after the user has picked a target.
        callback?.onResult()
    }

    /**
     * Takes the last path component of destName, or src's name when that is empty, "." or "..",
     * inside tempDir; if taken, a counter goes before the extension: report.pdf becomes
     * report0.pdf, then report1.pdf and so on.
     */
    private fun getUniqueFile(src: File, destName: String): File {
        val baseName = File(destName).name
                .takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: src.name
        var path = tempDir + File.separator + baseName
        val file = File(path)
        if (!file.exists()){
            return file
        }
        // has duplicated
        val dotIndex = path.lastIndexOf(".")
        val pathEnd = path.lastIndexOf(File.separator) + 1
        val name: String
        val ext: String
        // A dot only counts as an extension after the last separator, so "/t/.bashrc" has none and
        // its next candidate is "/t/.bashrc0".
        if(dotIndex > pathEnd){
            name = path.substring(0, dotIndex)
            ext = path.substring(dotIndex + 1)
        }else{
            // weird file name
            name = path
            ext = ""
        }
        var index = 0
        var newFile = src
        // Stops at the first free name; index is then one past the number used.
        while (index != Int.MAX_VALUE){
            newFile = File(name + index++ + (if (ext.isEmpty()) "" else ".") + ext)
            if (!newFile.exists()){
                break
            }
        }
        // If every counter value was taken, the plain name is deleted and reused instead.
        if (index == Int.MAX_VALUE){
            try{
                file.delete()
                return file
            }catch (e: Exception){
                FileLog.d("Delete failed when renaming file")
            }
        }
        return newFile
    }

    /**
     * Yields the existing files, their original names keyed by position in that list, and a common
     * mime category; attachPath wins when it exists, otherwise the loader cache path is used, and
     * messages with neither are dropped.
     */
    private fun collectAttachments(messageObjects: List<MessageObject>)
            : Triple<ArrayList<File>, SparseArray<String>, String?> {
        val files = ArrayList<File>()
        val filesNames = SparseArray<String>()
        var shareMime: String? = null
        for(i in 0 until messageObjects.size){
            val messageObject = messageObjects[i]
            var duplicatedPath: File? = messageObject.messageOwner.attachPath.takeIf { !it.isNullOrEmpty()}?.let {
                File(it)
            }
            var duplicated = false
            if(duplicatedPath == null || !duplicatedPath.exists()) {
                duplicatedPath = FileLoader.getPathToAttach(messageObject.messageOwner)
            }else{
                duplicated = true
            }
            // not exists
            if(duplicatedPath == null ||!duplicatedPath.exists()){
                continue
            }
            files.add(duplicatedPath)
            // same mime type check
            val mime = messageObject.mimeType
            // Once "*" it stays: image/png then image/jpeg give "image", and a later video/mp4
            // turns it into "*".
            if (shareMime != "*" && mime != null){
                val index = mime.indexOf("/")
                if(index > 0){
                    val mimeCategory = mime.substring(0, index)
                    when {
                        shareMime == null -> shareMime = mimeCategory
                        shareMime != mimeCategory -> shareMime = "*"
                    }
                }
            }
            // only files taken from the loader cache get their original names back
            if (!duplicated){
                val fileName = messageObject.fileName
                if(!fileName.isNullOrEmpty()) {
                    // Keyed by position in files, not by index in messageObjects.
                    filesNames.put(files.size - 1, fileName)
                }
            }
        }
        return Triple(files, filesNames, shareMime)
    }

    private fun resolveSingleAttachment(messageObject: MessageObject): Triple<String, File?, SparseArray<String>> {
        var mime = messageObject.mimeType
        if (mime.isNullOrEmpty()){
            mime = "*/*"
        }
        val duplicatedPath: File? = messageObject.messageOwner.attachPath
                .takeIf { !it.isNullOrEmpty() }?.let { File(it) }
        val filesNames = SparseArray<String>()
        var file: File? = if (duplicatedPath  == null || !duplicatedPath.exists())  {
            FileLoader.getPathToAttach(messageObject.messageOwner)
        }else{
            duplicatedPath
        }
        return Triple(mime, file, filesNames)
    }

    /**
     * Locks on the object so two calls don't interleave deleting and creating; each call leaves an
     * empty folder, removing earlier copies.
     */
    @Synchronized
    private fun prepareTempDir(): String? {
        if (tempDir.isNullOrEmpty()){
            val context = ApplicationLoader.appContext
            val external = context.externalCacheDir ?: return null
            tempDir = external.absolutePath + File.separator + "shareTemp"
        }

        val file = File(tempDir!!)

        if (file.exists()){
            file.deleteRecursively()
        }

        try {
            if (!file.exists()) {
                file.mkdirs()
            }
        }catch (e: Exception){
            FileLog.d(e.message)
        }
        // Clearing the path makes callers skip renaming and lets the next call compute it again.
        if (!file.exists()){
            tempDir = null
        }
        return tempDir
    }

    /**
     * The callback runs on the queue thread once every copy is done.
     */
    private fun queueRenameAndShare(files: ArrayList<File>, namesMap: SparseArray<String>, callback: NotificationCallback?){
        queue.postRunnable({
            renameFiles(namesMap, files, callback)
        })
    }

    private fun renameFiles(namesMap: SparseArray<String>, files: ArrayList<File>, callback: NotificationCallback?){
        // Without a temp folder the files keep their cache names, but the callback still runs so
        // the share goes ahead.
        if (!prepareTempDir().isNullOrEmpty()) {
            // replace original files with renamed ones
            for (i in 0 until namesMap.size()){
                val key = namesMap.keyAt(i)
                val newName = namesMap.valueAt(i)
                // Keys outside the list are ignored.
                if (key < 0 || key >= files.size)  continue
                try {
                    val source = files[key]
                    val tmpFile = getUniqueFile(source, newName)
                    // Copies rather than moves, leaving the source in place; on failure the entry
                    // keeps the source path.
                    Files.copy(source, tmpFile)
                    files[key] = tmpFile
                }catch (e: Exception){
                    e.printStackTrace()
                    FileLog.w("rename file error")
                }
            }
        }
        callback?.onResult()
    }

    private fun shareSingleFileCallback(file: File, mimeType: String, activity: Activity, callback: NotificationCallback?) {
        val uri = getShareUri(file)
        // With no URI nothing is shared and the callback is not called.
        if (uri == null) {
            return
        }

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        activity.startActivityForResult(
                Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile))
                , 500
        )
        callback?.onResult()

    }

    /**
     * The authority must match the provider declared in the manifest; getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured paths.
     */
    private fun getShareUri(f: File): Uri? {
        return FileProvider.getUriForFile(ApplicationLoader.appContext,
                "org.welnovel.messenger.web.provider", f)
    }

    /**
     * prepareTempDir already empties and recreates the folder, so this delete only removes the
     * empty folder itself.
     */
    fun clearTempDir() {
        prepareTempDir()?.apply {
            File(this).delete()
        }
    }

    fun shareMessages(activity: Activity?, list: List<MessageObject>?,
                      callback: NotificationCallback?) {
        if(activity == null || list == null)  return

        if (list.size == 1) {
            shareMessage(activity, list[0], callback)
            return
        }
        val files: ArrayList<File>
        val filesNames: SparseArray<String>
        var shareMime: String? = null
        // collect all files and perhaps change some names
        val triple = collectAttachments(list)
        files = triple.first
        filesNames = triple.second
        shareMime = triple.third
        // With nothing found the user gets a toast and the callback runs without opening a
        // chooser.
        if (files.size <= 0){
            AndroidUtilities.showToast(LocaleController.getString("SharedFileNotExist", R.string.SharedFileNotExist))
            callback?.onResult()
            return
        }

        // The same ArrayList is renamed in place before this callback reads it, so the share sends
        // the copies.
        queueRenameAndShare(files, filesNames, NotificationCallback {
            startShareMultiple(files, shareMime, activity, callback)
        })

    }

    fun shareMessage(activity: Activity?, messageObject: MessageObject?, callback: NotificationCallback?) {
        if(activity == null || messageObject == null) return
        val file:File?
        val mime:String
        val filesNames: SparseArray<String>
        // collect all files and perhaps change some names
        val triple = resolveSingleAttachment(messageObject)
        mime = triple.first
        file = triple.second
        filesNames = triple.third
        if (file == null || !file.exists()){
            callback?.onResult()
            return
        }
        // Unlike the multi-message route, the original name is requested even when the file came
        // from attachPath.
        filesNames.put(0, messageObject.fileName)
        queueRenameAndShare(arrayListOf(file), filesNames, NotificationCallback{
            shareSingleFileCallback(file, mime, activity, callback)
        })
    }

    /**
     * Starts ACTION_SEND directly, with no chooser and no callback.
     */
    fun shareFile(ctx: Activity, file: File) {
        val uri = FileProvider.getUriForFile(ctx,
                "org.welnovel.messenger.web.provider", file)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "*/*"
        ctx.startActivity(shareIntent)
    }

    fun shareImage(ctx: Context, file: File) {
        val uri = FileProvider.getUriForFile(ctx,
                "org.welnovel.messenger.web.provider", file)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        ctx.startActivity(shareIntent)
    }
}
