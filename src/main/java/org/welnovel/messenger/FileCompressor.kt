/*
 * Packs files and folders into zip archives, either on the calling thread or as a task on this
 * instance's DispatchQueue. The async methods wrap the work in a Runnable, post it, and return it
 * so the caller can later pass it to post to withdraw it; the result reaches the delegate as the
 * archive File or null. compressPathAsync zips one path into a sibling named path.zip by handing
 * over to compressAsync, which posts a second task. Every route deletes any old target first, then
 * writeZip walks each input recursively and writes one entry per regular file.
 */
package org.welnovel.messenger

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.CRC32
import java.util.zip.CheckedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileCompressor {

    /**
     * Every async task of this instance is posted here, and the Runnables returned to callers are
     * the ones post can remove again.
     */
    private val queue = DispatchQueue("compressFile")

    /**
     * The File is returned even if the delete fails, and FileOutputStream truncates an existing
     * file anyway, so the archive always starts empty.
     */
    private fun prepareOutputFile(tempPath: String): File = File(tempPath).apply {
        if(exists()) {
            delete()
        }
    }

    /**
     * The folder prefix grows by each subdirectory name plus a slash, so zipping foo that holds
     * bar/a.txt gives the entry bar/a.txt; the top folder's own name is not stored, and empty
     * directories produce no entry.
     */
    private fun addToZip(zipOut: ZipOutputStream, fileToZip: File, folder: String = "") {
        if (fileToZip.isDirectory) {
            fileToZip.listFiles().forEach { f->
                addToZip(zipOut, f, if (f.isDirectory) folder + f.name + "/" else folder)
            }
        } else {
            writeFileEntry(zipOut, fileToZip, folder)
        }
    }

    private fun writeFileEntry(zipOut: ZipOutputStream, fileToZip: File, folder: String) {
        // Entries are named by their path below the folder given to the archive (a given file by
        // its name), so files of the same name in different subfolders stay apart.
        val zipEntry = ZipEntry(folder + fileToZip.name)
        zipOut.putNextEntry(zipEntry)
        val fis = FileInputStream(fileToZip)
        val bytes = ByteArray(4096)
        var length = 0
        // length starts at 0, so the first write is empty; each later pass writes the bytes read
        // before it, and a read returning -1 at end of file ends the loop before -1 can reach
        // write.
        while (length != -1) {
            try {
                zipOut.write(bytes, 0, length)
                length = fis.read(bytes)
            }catch (e: Exception){
                e.printStackTrace()
                // The input is closed quietly and the exception rethrown, so writeZip's catch
                // marks the whole archive as failed.
                runCatching { fis.close() }
                throw e
            }
        }
        // Errors while closing the entry are only logged, so the archive is still reported as
        // written.
        try {
            zipOut.closeEntry()
        }catch (e: Exception){
            FileLog.e(e)
        }

        try {
            fis.close()
        }catch (e: Exception){
            FileLog.e(e)
        }
    }

    /**
     * A source at /data/x/doc becomes /data/x/doc.zip; a missing source gives null to the delegate
     * without posting anything further.
     */
    private fun compressPathTask(path: String, delegate: (File?) -> Unit, compressor: FileCompressor) {
        val file = File(path)
        if(!file.exists()){
            delegate.invoke(null)
            return
        }
        val dest = file.parent + File.separator + file.name + ".zip"
        compressor.compressAsync(dest, arrayListOf(file), delegate)
    }

    private fun writeZip(temp: File, paths: ArrayList<File>): File? {
        var zipOut:ZipOutputStream? = null
        var ok = true
        // apply hands back temp itself, so dest is the same File; inputs that no longer exist are
        // skipped without error.
        val dest = temp.apply {
            try {
                zipOut= ZipOutputStream(CheckedOutputStream(FileOutputStream(this), CRC32()))
                paths.forEach {file->
                    if (file.exists()) {
                        addToZip(zipOut!!, file)
                    }
                }
                zipOut!!.flush()
            }catch (e: Exception) {
                ok = false
                FileLog.e(e)
            }
        }
        // Closing sits outside the first try so it happens even after a failure; close also writes
        // the zip's central directory, so an error here makes the result null too.
        zipOut?.apply {
            try {
                close()
            }catch (e: Exception){
                ok = false
                FileLog.e(e)
            }
        }
        // null is returned if an exception stopped writing early.
        return if (ok) dest else null
    }

    /**
     * An empty list gives null without creating or deleting any file.
     */
    private fun compressTask(files: ArrayList<File>, delegate: (File?) -> Unit, compressor: FileCompressor, tempPath: String) {
        if (files.isEmpty()) {
            delegate.invoke(null)
            return
        }
        val temp = compressor.prepareOutputFile(tempPath)
        val dest = compressor.writeZip(temp, files)
        delegate.invoke(dest)
    }

    // removes a task returned by the async methods from the queue
    fun post(runnable: Runnable) {
        queue.cancelRunnable(runnable)
    }

    /**
     * The returned Runnable is the handle that post accepts to remove the task before it runs.
     */
    fun compressPathAsync(path: String, delegate: (File?) -> Unit): Runnable {
        val compressor = this
        return Runnable { compressPathTask(path, delegate, compressor) }.apply {
            queue.postRunnable(this)
        }
    }

    fun compressAsync(tempPath: String, files: ArrayList<File>, delegate: (File?) -> Unit): Runnable {
        val compressor = this
        return Runnable { compressTask(files, delegate, compressor, tempPath) }.apply {
            queue.postRunnable(this)
        }
    }

    /**
     * Blocks the calling thread until the archive is fully written.
     */
    fun compressSync(tempPath: String, files: ArrayList<File>): File? {
        if (files.isEmpty()) {
            return null
        }
        val temp = prepareOutputFile(tempPath)
        return writeZip(temp, files)
    }
}
