/*
 * Downloads a photo or document over HTTP with byte-range GET requests run as coroutines, writing
 * each chunk at its file offset into a temp file, or into a gzip temp file for compressed
 * documents. Written intervals are merged into a sorted list that is saved to the ".part" file
 * after every merge, so a later run can resume. onCancel opens the files, reloads saved ranges and
 * creates the tasks, and prepareDownload fetches the content length when it is unknown before
 * giving ranges to the tasks. Each finished task takes the next gap after the last task's range.
 * When the downloaded bytes equal the total size, finalizeIfComplete unpacks the gzip file if
 * needed and moves the temp file into place. The stage queue, the global queue and IO coroutines
 * all touch the state, the task list and the range list.
 */
package org.welnovel.messenger

import android.util.SparseArray
import com.google.android.gms.common.util.Base64Utils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.tgnet.ApiTypes

/**
 * Downloads a photo or document over HTTP in byte ranges with several parallel tasks,
 * keeping the list of downloaded ranges in a ".part" file.
 */
class HttpLoadOperation(
    val currentAccount: Int,
    val location: TLRPC.FileLocation?,
    val locationSize: Int,
    val document: TLRPC.Document?,
    val storePath: File,
    val tempPath: File,
    val ext: String?,
    val delegate: HttpDownloadBase.DownloadListener2,
) : HttpDownloadBase() {

    /**
     * Lifecycle values: the state starts here, becomes downloading in onCancel, and then ends as
     * stopped (finishWithError) or completed (completeDownload).
     */
    private val initialState = 0
    private var dataListener: DataListener? = null
    /**
     * The location's volume_id is used when a location is given, otherwise the document id; with
     * neither it is null, and onCancel then fails with code 0.
     */
    private val fileId = location?.volume_id ?: document?.id
    private val compressed: Boolean = MessageObject.isCompressedDocument(document)
    /**
     * Shared by all tasks: each retryDownload waits this many seconds. It grows 1, 2 … 10 and then
     * stays at 10, and it goes back to 1 after any read that ends normally.
     */
    private var retryCount = 1
    /**
     * -1 or 0 means unknown; prepareDownload then asks the server for the content length before
     * any range is assigned.
     */
    private var totalSize = 0

    /**
     * Sum of the lengths of downloadedRanges; finalizeIfComplete compares it with totalSize.
     */
    private var downloadedSize = 0
    /**
     * Makes sure the unpack and move run at most once, even though findNextRange and onDataWritten
     * both call finalizeIfComplete from different queues.
     */
    private val finalizeStarted = AtomicBoolean(false)
    /**
     * Half-open [start, end) intervals in ascending order with no overlaps. Intervals that touch
     * are merged, so a complete file becomes the single range [0, totalSize).
     */
    private var downloadedRanges = ArrayList<ByteRanges.ByteRange>()
    private var rangesByStart = SparseArray<ByteRanges.ByteRange>()
    private var lastRangeEnd = 0
    private val stateDownloading = 1
    private val stateStopped = 2
    private val stateCompleted = 3
    private var state = initialState

    /**
     * Order matters: reassignTaskRange and assignTaskRanges search for the next gap after the
     * range of the last task, or of the previous task.
     */
    private val tasks = ArrayList<HttpTask>()
    /**
     * Set by checkRangeAvailable to the size that was missing; findNextRange uses it, with a 10
     * MiB floor, as the cap on a range while a data listener is attached.
     */
    private var readAheadSize = 0
    /**
     * Last offset passed to onRangeRequested, so that repeated requests for the same positive
     * offset are ignored; -1 means none.
     */
    private var lastRequestOffset = -1


    private var fileKey: String? = null
    private var fileExtension: String? = null
    private var finalFile: File? = null
    private var tempFile: File? = null
    private var compressedTempFile: File? = null
    private var partFile: File? = null
    private var fileType = 0
    /**
     * Opened in onCancel and closed and cleared by stopAndCloseFiles; writeData and saveRanges do
     * nothing once these are null.
     */
    private var tempFileAccess: RandomAccessFile? = null
    private var compressedFileAccess: RandomAccessFile? = null
    private var rangesFileAccess: RandomAccessFile? = null

    /**
     * Connects HttpTask coroutines back to the operation: errors stop it, chunks are written to
     * disk, and a normally ended read leads to a new range.
     */
    private val taskListener = object : TaskListener {
        override fun onError(httpCode: Int) {
            // cancel=true posts the failure to the stage queue instead of stopping on the IO
            // thread.
            finishWithErrorAsync(true, httpCode)
        }

        @Throws(IOException::class)
        override fun onDataReceived(buf: ByteArray, offset: Int, length: Int) {
            writeData(buf, offset, length)
        }

        override fun onTaskFinished(task: HttpTask, reason: Int) {
            // readDataFromConnection passes the length of its last read, which is -1 once the
            // stream has ended, so only a fully read response gets a new range.
            if (reason == -1) {
                postTaskCheck(task)
            }
        }
    }

    init {
        // The key joins the location's volume_id and local_id, or the document's dc_id and id, and
        // it names every file the operation uses.
        fileKey = if (location != null) {
            "${location.volume_id}_${location.local_id}"
        } else if (document != null) {
            "${document.dc_id}_${document.id}"
        } else {
            null
        }

        // With neither a location nor a document, finalFile and tempFile stay null, which onCancel
        // treats as an error.
        if (location != null) {
            fileExtension = ext ?: "jpg"
            finalFile = File(storePath, "$fileKey.$fileExtension")
            tempFile = File(tempPath, "$fileKey.temp_v2")
        } else if (document != null) {
            fileExtension = FileLoader.getDocumentExtension(document)
            finalFile = File(storePath, "$fileKey.$fileExtension")
            tempFile = File(tempPath, "$fileKey.temp_v2")
        }

        // The gzip temp file is only created for compressed documents; onCancel fails if
        // compressed is set but this file is missing.
        if (compressed && !fileKey.isNullOrEmpty()) {
            compressedTempFile = File(tempPath, "$fileKey.temp_v2.gz")
        }
        partFile = File(tempPath, "$fileKey.part")
        initMediaType()

        // A document size of 0 also counts as unknown, because prepareDownload checks for
        // totalSize <= 0.
        totalSize = when {
            location != null -> if (locationSize <= 0) -1 else locationSize
            document != null -> document.size
            else -> -1
        }
    }

    // File type codes: photo, audio, video, other file
    private fun initMediaType() {
        // A location takes priority over the document's mime type, and the mime types are matched
        // as exact strings.
        fileType = when {
            location != null -> 16777216
            "audio/ogg" == document?.mime_type -> 50331648
            "video/mp4" == document?.mime_type -> 33554432
            else -> 67108864
        }
    }

    /**
     * When the size is unknown, the content-length request calls this method again on the stage
     * queue with the reported value. Once the size is known, ranges are assigned starting at
     * offset 0 and the first progress is reported.
     */
    private fun prepareDownload() {
        if (totalSize <= 0) {
            val request = GetContentLengthHttpTask(currentAccount, buildUrl())
            request.listener = object : HttpDownloadBase.ContentLengthListener {
                override fun onContentLength(contentLength: Int) {
                    Utilities.stageQueue.postRunnable{
                        this@HttpLoadOperation.totalSize = contentLength
                        this@HttpLoadOperation.prepareDownload()
                    }
                }
            }
            request.start()
        } else {
            recalculateDownloaded()
            reportProgress()
        }
    }

    /**
     * Setting isCancelled lets running coroutines stop at their next check. Each file field is
     * cleared before it is closed, so a later writeData finds null and returns instead of writing
     * to a closed file.
     */
    private fun stopAndCloseFiles() {
        tasks.forEach { it.isCancelled = true }
        tasks.clear()
        tempFileAccess.also { tempFileAccess = null }?.close()
        compressedFileAccess.also { compressedFileAccess = null }?.close()
        rangesFileAccess.also { rangesFileAccess = null }?.close()
    }

    /**
     * The check runs on the global queue and the reassignment runs on the stage queue.
     */
    private fun postTaskCheck(task: HttpTask) {
        Utilities.globalQueue.postRunnable { checkTaskAndReplace(task) }
    }

    /**
     * A task that was cancelled by resetTasks or stopAndCloseFiles, or that finished after the
     * operation stopped, gets no new range.
     */
    private fun checkTaskAndReplace(task: HttpTask) {
        if (task.isCancelled) {
            return
        }
        if (state != stateDownloading) {
            return
        }
        Utilities.stageQueue.postRunnable { reassignTaskRange(task) }
    }

    /**
     * The search starts from the end of the last task's range, and the finished task is then
     * swapped to the end of the list. Example: with tasks [A, B, C], if A finishes it takes the
     * gap after C's range and the list becomes [C, B, A], so the next search continues after A's
     * new range.
     */
    private fun reassignTaskRange(task: HttpTask) {
        val index = tasks.indexOf(task)
        if (index < 0) {
            return
        }
        val last = tasks.last()
        val next = findNextRange(last.range.end)
        // With no gap left, the task stays idle; completion is handled by findNextRange and
        // onDataWritten.
        if (next == null) {
            return
        }
        if (index != tasks.size - 1) {
            tasks[tasks.size - 1] = tasks[index]
            tasks[index] = last
        }
        task.startRequest(next)
    }

    /**
     * Walks the sorted ranges: start jumps past any range that covers it, and end stops at the
     * start of the next range. Example: with totalSize 100, ranges [0,30) and [50,100) and offset
     * 0, start becomes 30 and end becomes 50, which gives (30, 50).
     */
    private fun findNextRange(offset: Int): ByteRanges.ByteRange? {
        var start = Math.max(0, offset)
        var end = totalSize - 1
        // A single range covering the whole file means everything is downloaded, so finalization
        // is tried and no range is returned.
        if (totalSize > 0 && downloadedRanges.size == 1 && downloadedRanges[0].start == 0 &&
            downloadedRanges[0].end == totalSize
        ) {
            finalizeIfComplete()
            return null
        }
        for (i in downloadedRanges.indices) {
            val range = downloadedRanges[i]
            if (range.start > start) {
                end = range.start
                break
            }
            if (range.end > start) {
                start = range.end
            }
        }
        if (start >= totalSize) {
            return null
        }
        // A search that reaches the last byte starts again from offset 0, so gaps earlier in the
        // file are still filled.
        if (totalSize > 0 && start == totalSize - 1) {
            return findNextRange(0)
        }
        // While a data listener is streaming, a range is at most max(readAheadSize, 10485760)
        // bytes long; without a listener it runs up to the next downloaded range.
        val maxReadAhead = Math.max(readAheadSize, 10485760)
        if (dataListener != null && end - start > maxReadAhead) {
            end = start + maxReadAhead
        }
        return ByteRanges.ByteRange(start, end)
    }

    override fun clearDataListener() {
        dataListener = null
    }

    /**
     * Returns size only when a single downloaded range covers [start, start + size), or when the
     * download is complete; otherwise it returns 0. Example: with range [0,1000), start 200 and
     * size 500 return 500, but start 800 returns 0 and readAheadSize is set to 500.
     */
    override fun checkRangeAvailable(start: Int, size: Int): Int {
        if (isFinished()) {
            return size
        }
        var needPreload = size
        var found = false
        for (range in downloadedRanges) {
            if (range.start <= start && range.end >= start + size) {
                found = true
                break
            }
        }
        if (found) {
            // A hit clears lastRequestOffset, so the next onProgress at the same offset is handled
            // again.
            readAheadSize = 0
            lastRequestOffset = -1
        } else {
            needPreload = 0
            readAheadSize = size
        }
        return needPreload
    }

    override fun getTargetFile(): File? = finalFile

    /**
     * Takes the synchronous path with code 1 and does nothing once the operation has stopped or
     * completed.
     */
    override fun cancel() {
        if (state != stateStopped && state != stateCompleted) {
            finishWithErrorAsync(false, 1)
        }
    }

    /**
     * Until completion, reads go to the temp file being filled; after completion they go to the
     * final file.
     */
    override fun getOutputFile(): File? {
        return if (state == stateCompleted) finalFile else tempFile
    }

    /**
     * Only stores the listener; because resetTasks creates one task or three depending on it, it
     * needs to be set before onCancel.
     */
    override fun onStart(dataListener: DataListener?) {
        this.dataListener = dataListener
    }

    /**
     * Despite its name, this starts the download: it checks the inputs, reuses an existing final
     * file, opens the files, reloads saved ranges and starts the tasks.
     */
    override fun onCancel() {
        if (fileId == null || tempFile == null || finalFile == null) {
            finishWithErrorAsync(true, 0)
            return
        }
        if (compressed && compressedTempFile == null) {
            finishWithErrorAsync(true, 0)
            return
        }
        // An already downloaded file completes at once with notify=false, so no received item is
        // counted.
        if (finalFile!!.exists()) {
            completeDownloadAsync(false)
            return
        }
        state = stateDownloading
        try {
            // "rws" mode writes content and metadata to the device synchronously on each write.
            tempFileAccess = RandomAccessFile(tempFile, "rws")
        } catch (e: Exception) {
            finishWithErrorAsync(true, 0)
            return
        }
        if (partFile != null) {
            var partAccess: RandomAccessFile? = null
            try {
                partAccess = RandomAccessFile(partFile, "rws")
                // Reads the layout written by saveRanges: an int count, then count pairs of start
                // and end ints.
                if (partAccess.length() > 0) {
                    val count = partAccess.readInt()
                    for (i in 0 until count) {
                        val start = partAccess.readInt()
                        val end = partAccess.readInt()
                        downloadedRanges.add(ByteRanges.ByteRange(start, end))
                    }
                }
                rangesFileAccess = partAccess
            } catch (ignore: Throwable) {
                runCatching { partAccess?.close() }
            }
        }
        try {
            if (compressed) {
                compressedFileAccess = RandomAccessFile(compressedTempFile, "rws")
            }
        } catch (e: Exception) {
            finishWithErrorAsync(true, 0)
            return
        }
        // Tasks have to exist before prepareDownload, because assigning ranges only loops over the
        // current task list.
        resetTasks()
        prepareDownload()
    }

    /**
     * The request is moved to the stage queue, where the task list is rearranged.
     */
    override fun onProgress(dataListener: DataListener?, offset: Int) {
        Utilities.stageQueue.postRunnable{ onRangeRequested(offset, dataListener) }
    }

    override fun isFinished(): Boolean = state == stateCompleted

    /**
     * Old tasks are only flagged, not awaited, so a flagged task can still deliver a chunk that is
     * in flight to writeData.
     */
    private fun resetTasks() {
        tasks.forEach {
            it.isCancelled = true
        }
        tasks.clear()
        // A streaming listener gets one task, and a plain download gets three parallel tasks.
        val count = if (dataListener != null) {
            1
        } else {
            3
        }
        repeat(count) {
            val task = HttpTask(currentAccount, buildUrl())
            task.listener=taskListener
            tasks.add(task)
        }
    }

    /**
     * The fid is the file id read as unsigned, so a negative id such as -1 becomes
     * 18446744073709551615. openConnection appends a random int after "unique=" for each request.
     */
    private fun buildUrl(): String {
        val phtotId = UrlConfig.getInstance().getUserRole() + "?fid=" + fileId!!.toULong().toString()
        return "$phtotId&unique="
    }

    /**
     * cancel=true posts the stop to the stage queue; false stops at once on the caller's thread.
     */
    private fun finishWithErrorAsync(cancel: Boolean, code: Int) {
        if (cancel) {
            Utilities.stageQueue.postRunnable{ failOnMainThread(code) }
        } else {
            finishWithError(code)
        }
    }

    /**
     * The state changes before the files are closed, so queued task checks see that the operation
     * has stopped and do nothing.
     */
    private fun finishWithError(code: Int) {
        state = stateStopped
        stopAndCloseFiles()
        delegate.onStatusChanged(this, code)
    }

    private fun completeDownloadAsync(notify: Boolean) {
        Utilities.stageQueue.postRunnable { completeDownload(notify) }
    }

    /**
     * Synchronized because every task shares the same RandomAccessFile, and the seek followed by
     * the write must not interleave. Here offset is the file position, and buf is always read from
     * its index 0.
     */
    @Synchronized
    @Throws(IOException::class)
    fun writeData(buf: ByteArray?, offset: Int, length: Int) {
        if (length <= 0) {
            return
        }
        if (compressed) {
            val access = compressedFileAccess ?: return
            access.seek(offset.toLong())
            access.write(buf, 0, length)
        } else {
            val access = tempFileAccess ?: return
            access.seek(offset.toLong())
            access.write(buf, 0, length)
        }
        // Range bookkeeping and progress run later on the global queue, so they can lag behind
        // what is already on disk.
        Utilities.globalQueue.postRunnable{ onDataWritten(offset, length) }
    }

    private fun recalculateDownloaded() {
        if (state != stateDownloading) return
        // The sum is taken as a Long and then narrowed to Int.
        downloadedSize = downloadedRanges.sumOf { (it.end - it.start).toLong() }.toInt()
        assignTaskRanges(0)
    }

    /**
     * startIndex is the first range whose end reaches start, and endIndex is the first range whose
     * end reaches end. Example: adding (5,25) to [0,10) and [20,30) gives indices 0 and 1 and the
     * list becomes [0,30); adding (12,18) instead keeps all three ranges separate.
     */
    private fun addDownloadedRange(start: Int, end: Int) {
        lastRangeEnd = end
        val ranges = downloadedRanges
        var startIndex = -1
        var endIndex = -1
        for (i in ranges.indices) {
            val range = ranges[i]
            if (startIndex == -1 && range.end >= start) {
                startIndex = i
            }
            if (endIndex == -1 && range.end >= end) {
                endIndex = i
            }
            if (startIndex != -1 && endIndex != -1) {
                break
            }
        }
        val newRanges = ArrayList<ByteRanges.ByteRange>()
        // No existing range reaches start, so the new range lies after all of them and is
        // appended.
        if (startIndex < 0) {
            newRanges.addAll(ranges)
            newRanges.add(ByteRanges.ByteRange(start, end))
        } else {
            newRanges.addAll(ranges.subList(0, startIndex))
            // The new range ends past every existing range, so it absorbs every range from
            // startIndex on.
            if (endIndex < 0) {
                newRanges.add(
                    ByteRanges.ByteRange(
                        Math.min(ranges[startIndex].start, start),
                        end,
                    ),
                )
            } else {
                if (startIndex == endIndex) {
                    if (ranges[startIndex].start > end) {
                        newRanges.add(ByteRanges.ByteRange(start, end))
                    } else {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(ranges[startIndex].start, start),
                                Math.max(ranges[startIndex].end, end),
                            ),
                        )
                        // The merged range replaced ranges[startIndex], so copying continues after
                        // it.
                        endIndex++
                    }
                } else {
                    if (ranges[endIndex].start > end) {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(start, ranges[startIndex].start),
                                end,
                            ),
                        )
                    } else {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(start, ranges[startIndex].start),
                                Math.max(ranges[endIndex].end, end),
                            ),
                        )
                        endIndex++
                    }
                }
                // Copies the ranges that lie wholly after the new or merged one.
                newRanges.addAll(ranges.subList(endIndex, ranges.size))
            }
        }
        val sparse = SparseArray<ByteRanges.ByteRange>()
        newRanges.forEach { sparse.put(it.start, it) }
        downloadedRanges = newRanges
        rangesByStart = sparse
        // Saved after every merge so that the part file matches what has been written.
        saveRanges()
    }

    /**
     * Overwrites from position 0 without truncating; when the list shrinks, old pairs stay after
     * it, but readers stop at the count.
     */
    private fun saveRanges() {
        val ranges = downloadedRanges
        val access = rangesFileAccess ?: return
        access.seek(0)
        access.writeInt(ranges.size)
        ranges.forEach {
            access.writeInt(it.start)
            access.writeInt(it.end)
        }
    }

    /**
     * The first task gets the gap at offset, and each later task searches from the end of the
     * previous task's range. A task is skipped if its gap would end where the previous one ends,
     * and a task with no gap stays idle.
     */
    private fun assignTaskRanges(offset: Int) {
        for (i in tasks.indices) {
            if (i == 0) {
                val next = findNextRange(offset) ?: continue
                tasks[i].startRequest(next)
            } else {
                val after = Math.max(0, tasks[i - 1].range.end)
                val next = findNextRange(after) ?: continue
                if (next.end != tasks[i - 1].range.end) {
                    tasks[i].startRequest(next)
                }
            }
        }
    }

    /**
     * Converts fileType into the code passed to DownloadController's byte and item counters; any
     * unmatched value gives 5.
     */
    private fun getMediaTypeCode(): Int {
        return when (fileType) {
            33554432 -> 2
            16777216 -> 4
            50331648 -> 3
            else -> 5
        }
    }

    /**
     * Only called after prepareDownload has a positive totalSize, so the division is well defined.
     */
    private fun reportProgress() {
        val progress = downloadedSize.toFloat() / totalSize.toFloat()
        delegate.onProgressUpdate(this, progress)
    }

    private fun finalizeIfComplete() {
        // Runs once, when downloadedSize equals totalSize. A gzip error fails the operation and
        // the rename is not tried.
        if (downloadedSize == totalSize && finalizeStarted.compareAndSet(false, true)) {
            if (compressed) {
                try {
                    // The gzip data is unpacked into tempFile, so the move below handles
                    // compressed and plain downloads the same way.
                    val inputStream = GZIPInputStream(FileInputStream(compressedTempFile))
                    val copied = FileLoader.copyToFile(inputStream, tempFile, 2097152)
                    inputStream.close()
                    if (!copied) throw IOException("gzip copy failed")
                    compressedTempFile?.delete()
                } catch (e: Throwable) {
                    finishWithErrorAsync(true, 0)
                    return
                }
            }
            if (!FileLoader.moveTempFile(tempFile!!, finalFile!!)) {
                finishWithErrorAsync(true, 0)
                return
            }
            // The file is already in place, so a failed delete of the part file is ignored.
            try {
                if (partFile?.exists() == true) {
                    partFile?.delete()
                }
            } catch (ignore: Throwable) {
            }
            completeDownloadAsync(true)
        }
    }

    /**
     * Runs on the global queue for each written chunk: it merges the range, recomputes the total,
     * reports progress, wakes the streaming listener, tries to finalize and counts the received
     * bytes.
     */
    private fun onDataWritten(offset: Int, length: Int) {
        addDownloadedRange(offset, offset + length)
        downloadedSize = downloadedRanges.sumOf { (it.end - it.start).toLong() }.toInt()
        val progress = downloadedSize / totalSize.toFloat()
        delegate.onProgressUpdate(this, progress)
        dataListener?.newDataAvailable()
        finalizeIfComplete()
        DownloadController.getInstance(currentAccount)
            .incrementReceivedBytesCount(ConnectionsManager.getCurrentNetworkType(), getMediaTypeCode(), length)
    }

    private fun onRangeRequested(offset: Int, dataListener: DataListener?) {
        // Requests are ignored before the size is known or after the operation has stopped.
        if (totalSize < 0 || state != stateDownloading) {
            return
        }
        // Because only positive values are compared, repeated requests at offset 0 are always
        // handled.
        if (lastRequestOffset > 0 && lastRequestOffset == offset) {
            return
        }
        lastRequestOffset = offset
        if (this.dataListener != dataListener) {
            this.dataListener = dataListener
        }
        // If a task's range starts at or before the offset and the offset is within 1 MiB of that
        // start (and not past the range end), the current tasks are kept. This return leaves
        // onRangeRequested itself.
        tasks.forEach { task ->
            if (offset >= task.range.start && offset <= Math.min(task.range.start + 1 * 1024 * 1024, task.range.end)) {
                return
            }
        }
        // Restarts 512 KiB before the offset, never below 0. Example: offset 3,000,000 restarts at
        // 2,475,712, and offset 100,000 restarts at 0.
        val start = if (offset - 1024 * 512 >= 0) offset - 1024 * 512 else 0
        resetTasks()
        assignTaskRanges(start)
    }

    /**
     * Runs on the stage queue when posted by finishWithErrorAsync.
     */
    private fun failOnMainThread(code: Int) {
        finishWithError(code)
    }

    private fun completeDownload(notify: Boolean) {
        // The state changes first, so getOutputFile already returns finalFile when onFinished is
        // called.
        state = stateCompleted
        stopAndCloseFiles()
        delegate.onFinished(this, finalFile)
        if (notify) {
            DownloadController.getInstance(currentAccount).incrementReceivedItemsCount(
                ConnectionsManager.getCurrentNetworkType(),
                getMediaTypeCode(),
                1,
            )
        }
    }

    /**
     * Prefix for log lines written by the tasks.
     */
    companion object HttpLoadCompanion {
        val LOG_TAG: String = "httpload :"
    }

    interface TaskListener {
        fun onError(httpCode: Int)

        @Throws(IOException::class)
        fun onDataReceived(buf: ByteArray, offset: Int, length: Int)

        fun onTaskFinished(task: HttpTask, reason: Int)
    }

    /**
     * One range downloader. Each startRequest launches a new coroutine on Dispatchers.IO; the
     * scope has no cancellable Job, so work stops through the isCancelled checks.
     */
    inner class HttpTask(val account: Int, val url: String) : CoroutineScope {
        override val coroutineContext: CoroutineContext = Dispatchers.IO
        var listener: TaskListener? = null
        private val lock = java.lang.Object()
        var isCancelled = false
        /**
         * readDataFromConnection moves start forward in place as chunks are written, so a restart
         * resumes after the data already delivered.
         */
        var range: ByteRanges.ByteRange = ByteRanges.ByteRange(0, 0)
        var lastStart: Int = -1


        /**
         * The coroutine may block its IO thread inside getMediaToken while a token is fetched.
         */
        fun startRequest(range: ByteRanges.ByteRange, isRefreshToken: Boolean = false) {
            this.range = range
            lastStart = range.start
            FileLog.d("$LOG_TAG ${finalFile?.name} http task start download $range $url")
            launch {
                download(getMediaToken(isRefreshToken), range)
            }
        }

        /**
         * The Range header leaves the end empty when end <= start, so the default (0,0) asks for
         * "bytes=0-". The connect timeout is 5 s, and any exception here returns null, which
         * download reports as error 0.
         */
        private fun openConnection(token: String, range: ByteRanges.ByteRange): HttpURLConnection? {
            try {
                val connectionUrl = URL(url.plus(kotlin.random.Random.nextInt()))
                val conn = connectionUrl.openConnection()
                if (conn !is HttpURLConnection) {
                    return null
                }
                conn.connectTimeout = 5_000
                conn.requestMethod = "GET"
                conn.setRequestProperty("Cookie", "token=$token")
                conn.setRequestProperty("Range", "bytes=${range.start}-${if (range.end > range.start) range.end else ""}")
                return conn
            } catch (e: Exception) {
            }
            return null
        }


        /**
         * 401 fetches a fresh token and restarts; 200 or 206 reads the body; 208 and exceptions
         * retry after a delay; 400 and 410 report -1; any other code reports 0.
         */
        private suspend fun download(token: String, range: ByteRanges.ByteRange) {
            val conn = openConnection(token, range)
            if (conn == null) {
                listener?.onError(0)
                return
            }
            if (isCancelled)
                return
            try {
                conn.connect()
                if (isCancelled)
                    return
                FileLog.d("$LOG_TAG $fileKey connection response code was ${conn.responseCode}")
                if (conn.responseCode == 401) {
                    startRequest(range, true)
                    return
                } else if (conn.responseCode == 200 || conn.responseCode == 206) {
                    readDataFromConnection(range,conn)
                } else if (conn.responseCode == 208) {
                    retryDownload(range, false)
                    return
                } else if (conn.responseCode == 400 || conn.responseCode == 410) {
                    listener?.onError(-1)
                    return
                } else {
                    listener?.onError(0)
                }
            } catch (e: Exception) {
                retryDownload(range, false)
            } finally {
                conn.disconnect()
            }
        }


        /**
         * Fills a buffer of 2097152 bytes and writes it at range.start whenever it is full or the
         * stream ends. Example: a 5 MiB body is written as 2 MiB, 2 MiB and then 1 MiB at
         * increasing offsets.
         */
        private suspend fun readDataFromConnection(range: ByteRanges.ByteRange,httpConnection: HttpURLConnection) {
            var stream: InputStream? = null
            var len = 0
            try {
                stream = httpConnection.inputStream
                if (stream != null) {
                    // 2 MB read buffer
                    val buf = ByteArray(2097152)
                    var bufferLen = 0
                    while (len != -1) {
                        len = stream.read(buf, bufferLen, 2097152 - bufferLen)
                        if (len != -1) {
                            bufferLen += len
                        }
                        if (len == -1 || bufferLen == 2097152) {
                            listener?.onDataReceived(buf, range.start, bufferLen)
                            range.start += bufferLen
                            bufferLen = 0
                        }
                    }
                    retryCount = 1
                    FileLog.d("$LOG_TAG $fileKey read end, last len = $len")
                    listener?.onTaskFinished(this@HttpTask, len)
                }
            } catch (e: Exception) {
                FileLog.e("$LOG_TAG $url $range processReadDataError $e")
                // A live task restarts at once from its advanced start; a cancelled task goes
                // through retryDownload, which returns after its delay.
                if (!isCancelled) {
                    startRequest(range)
                } else {
                    retryDownload(range, false)
                }
            } finally {
                try {
                    stream?.close()
                } catch (ignore: Throwable) {
                }
                httpConnection.disconnect()
            }
        }

        /**
         * Post-increment sets the delay to the old count: 1, 2 … 9 seconds, then 10 seconds on
         * every later retry.
         */
        private suspend fun retryDownload(range: ByteRanges.ByteRange, isRefreshToken: Boolean) {
            val delay = if (retryCount == 10) {
                retryCount
            } else {
                retryCount++
            }
            kotlinx.coroutines.delay(delay * 1000L)
            if (isCancelled)
                return
            startRequest(range, isRefreshToken)
        }

        /**
         * Returns the cached media token, requesting a new one and waiting for it
         * when none is cached or [isRefreshToken] is set.
         */
        private fun getMediaToken(isRefreshToken: Boolean): String {
            // The lock is held across the request and the wait. When the callback runs on another
            // thread, its notify can only happen after wait has released the lock. The wait has no
            // timeout.
            synchronized(lock) {
                if (FileLoader.getInstance(account).mediaToken.isNullOrEmpty() || isRefreshToken) {
                    MessagesController.getInstance(account).requestMediaToken { o -> onTokenReceived(o) }
                    lock.wait()
                }
            }
            return FileLoader.getInstance(account).mediaToken
        }

        /**
         * Any response wakes the waiting task, but only a MomentToken replaces the cached token;
         * the token is stored as URL-safe Base64 without padding.
         */
        private fun onTokenReceived(o: Array<out Any?>) {
            val response = o[0]
            if (response is ApiTypes.MomentToken) {
                FileLoader.getInstance(account).mediaToken = Base64Utils.encodeUrlSafeNoPadding(response.token)
            }
            synchronized(lock) {
                lock.notify()
            }
        }
    }
}
