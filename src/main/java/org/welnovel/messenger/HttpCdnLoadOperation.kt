/*
 * Downloads a photo location or document over HTTP as pieces listed by CDN hash entries, writing
 * each at its offset into a temp file, or a .gz temp file for compressed documents, then renaming
 * it to the final file. onCancel opens the files, restores finished ranges from the .part file,
 * creates HttpTask workers and requests the hash list. Each task streams one piece on an IO
 * coroutine, XOR-decodes it and passes it to writeData. A finished piece is merged into
 * loadedRanges, saved, and removed from cdnHashes. Once cdnHashes is empty the file is inflated if
 * needed, renamed and reported finished.
 */
package org.welnovel.messenger

import android.util.SparseArray
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlin.coroutines.CoroutineContext
import kotlin.experimental.xor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.tgnet.ApiTypes

/**
 * When both location and document are null, fileId is null and onCancel fails with code 0.
 * storePath receives the finished file; tempPath holds the temp, gzip and .part files.
 */
class HttpCdnLoadOperation(
    val currentAccount: Int,
    val location: TLRPC.FileLocation?,
    val locationSize: Int,
    val document: TLRPC.Document?,
    val storePath: File,
    val tempPath: File,
    val ext: String?,
    val delegate: HttpDownloadBase.DownloadListener2
) : HttpDownloadBase() {

    /**
     * Numeric id whose bits pick the XOR key for every downloaded buffer.
     */
    private val fileId: Long? = location?.volume_id ?: document?.id

    /**
     * Base name shared by the final, temp, gzip and part files; volume 5 and local 7 give "5_7",
     * so the finished photo is "5_7.jpg".
     */
    private val fileKey = location?.let { "${it.volume_id}_${it.local_id}" }
        ?: document?.let { "${it.dc_id}_${it.id}" }

    /**
     * When true, downloaded bytes go to the .gz temp file and are inflated into the temp file at
     * the end.
     */
    private val gzipped = MessageObject.isCompressedDocument(document)

    private val fileExt = location?.let { ext ?: "jpg" }
        ?: document?.let { FileLoader.getDocumentFileExtension(it) }

    private val finalFile = if (fileKey != null) {
        File(storePath, "$fileKey.$fileExt")
    } else null

    private val tempFile = if (fileKey != null) {
        File(tempPath, "${fileKey}.temp_v2")
    } else null

    private val gzipFile = if (gzipped && !fileKey.isNullOrEmpty()) {
        File(tempPath, "${fileKey}.temp_v2.gz")
    } else null

    /**
     * Holds the loaded-range table: an int count followed by a start and an end int per range,
     * written from position 0 by saveRanges and read back in onCancel.
     */
    private val partFile: File? = File(tempPath, "${fileKey}.part")

    /**
     * Expected byte count, -1 when unknown; reportProgress and reportLoadedBytes divide by it.
     */
    private val totalSize = if (location != null) {
        if (locationSize <= 0) -1 else locationSize
    } else {
        document?.size ?: -1
    }

    /**
     * Sorted, merged byte ranges already written, kept both as a list and keyed by start;
     * addLoadedRange rebuilds both together.
     */
    private var loadedRangesByStart = SparseArray<ByteRanges.ByteRange>()
    private var loadedRanges = ArrayList<ByteRanges.ByteRange>()
    private var loadedBytes = 0
    private var lastEnd = 0

    private var tempFileAccess: RandomAccessFile? = null
    private var gzipTempFileAccess: RandomAccessFile? = null
    private var partFileAccess: RandomAccessFile? = null

    /**
     * IDLE until onCancel begins loading; FAILED and FINISHED are terminal, and cancel ignores
     * them.
     */
    private val STATE_IDLE = 0
    private val STATE_LOADING = 1
    private val STATE_FAILED = 2
    private val STATE_FINISHED = 3
    private var state = STATE_IDLE

    private var dataListener: DataListener? = null

    /**
     * runTask lets a task continue only while it is still in this list, so clearing the list
     * retires old tasks.
     */
    private val tasks = ArrayList<HttpTask>()
    /**
     * Pieces still to download, sorted by offset; null until the server replies and drained as
     * pieces finish, so empty means done.
     */
    private var cdnHashes: ArrayList<TLRPC.TL_cdnFileHash>? = null
    /**
     * Set once from the media type and read only by getPriority.
     */
    private var chunkSize = 0
    /**
     * Direction assignTasks walks the hash list: +1 forward, -1 after it passes the end.
     */
    private var cdnStep = 1

    private var readMode = 1

    init {
        updateChunkSize()
    }

    /**
     * Adds bits 56..59 of the id (0..15) to getKeyOffset (0, 0..15 or 32..47), so the index stays
     * within 0..62, inside the 64-entry xorKeys table.
     */
    private fun getKeyIndex(value: Long): Int {
        val part1 = ((value shr 56) and 0xF).toInt()
        val part2 = getKeyOffset(value)
        return part1 + part2
    }

    var xorKeys = arrayOf(
        "wonderful", "sl", "as", "cv", "zo", "mkp", "fc", "ck", "ez", "zp",
        "we", "xo", "io", "bi", "in", "ui", "aw", "uy", "ml", "po",
        "90", "qw", "df", "jh", "ki", "4h", "il", "so", "pr", "ub",
        "ep", "lp", "d8", "jl", "ko", "u8", "2h", "b9", "cx", "p9",
        "ia", "q0", "oj", "l9", "h4", "8d", "ey", "yd", "oy", "bt",
        "u0", "cc", "85", "tp", "bf", "6d", "zl", "xt", "iv", "ye",
        "ll", "21", "rr", "av"
    )

    /**
     * Keeps only the low 32 bits, so getKeyOffset compares the lower half of the id as an unsigned
     * value.
     */
    private fun toUnsigned(value: Long): Long {
        return value and 0xFFFFFFFFL
    }

    /**
     * Returns 0 at or below the first threshold, the low nibble between the two thresholds, and
     * the low nibble plus 32 above the second; a low nibble of 9 above both gives 41.
     */
    private fun getKeyOffset(value: Long): Int {
        if (toUnsigned(value) > 1605064261L) {
            if (toUnsigned(value) > 1675180800L) {
                return (value and 15).toInt() + 32
            }
            return (value and 15).toInt()
        }
        return 0
    }

    /**
     * Only feeds getPriority: photo locations 16 MiB, ogg audio 48 MiB, mp4 video 32 MiB, anything
     * else 64 MiB.
     */
    private fun updateChunkSize() {
        chunkSize = if (location != null) {
            16 * 1024 * 1024
        } else if (document != null && document.mime_type == "audio/ogg") {
            48 * 1024 * 1024
        } else if (document != null && document.mime_type == "video/mp4") {
            32 * 1024 * 1024
        } else {
            64 * 1024 * 1024
        }
    }

    /**
     * Does nothing while cdnHashes still has entries; removeTask calls it after each finished
     * piece. For gzipped documents it inflates the .gz file into the temp file with a 2 MiB copy
     * buffer and fails with code 0 if that throws. It then renames temp to final, deletes the
     * .part file and reports success.
     */
    private fun decompressAndRename() {
        if (cdnHashes.isNullOrEmpty()) {
            if (gzipped) {
                runCatching {
                    // check turns a false result from copyStreamToFile into an exception, so
                    // onFailure handles it like a read error.
                    GZIPInputStream(FileInputStream(gzipFile)).use { stream ->
                        check(FileLoader.copyStreamToFile(stream, tempFile, 2048 * 1024))
                    }
                    gzipFile?.delete()
                }.onFailure {
                    handleFailure(updateTask = false, errorCode = 0)
                    return
                }
            }
            tempFile?.renameTo(finalFile)
            runCatching { partFile?.delete() }
            completeLoad(success = true)
        }
    }

    /**
     * Called from onCancel. The first call only requests the hash list; progress is reported with
     * whatever the .part file restored.
     */
    private fun continueLoad() {
        loadFromCdnHashes()
        reportProgress()
    }

    /**
     * Running coroutines see cancelled at their next check. Nulling the handles makes later
     * writeData calls return without writing.
     */
    private fun releaseResources() {
        tasks.forEach { it.cancelled = true }
        tasks.clear()
        tempFileAccess.also { tempFileAccess = null }?.close()
        gzipTempFileAccess.also { gzipTempFileAccess = null }?.close()
        runCatching { partFileAccess.also { partFileAccess = null }?.close() }
    }

    // Every byte is XORed with each byte of the key picked from the file id.
    private fun xorDecrypt(buf: ByteArray, count: Int, offset: Long) {
        // The inner loop applies every key byte to the same position, so each byte ends up XORed
        // once with the XOR of all key bytes. onData passes the file id as offset.
        val key = xorKeys[getKeyIndex(offset)].toByteArray(Charsets.UTF_8)
        for (i in 0 until count) {
            for (k in key.indices) {
                val idx = i
                buf[idx] = (buf[idx] xor key[k])
            }
        }
    }

    /**
     * Hands a task whose hash was just cleared back to runTask on the global queue, so it can pick
     * another piece.
     */
    private fun dispatchTask(task: HttpTask) {
        Utilities.globalQueue.postRunnable { runTask(task) }
    }

    /**
     * Acts only while loading and while the task is still listed. Without a data listener it takes
     * the first piece at or after the furthest end any task has reached: tasks ending at 4000 and
     * 9000 search from 9000. A task with no hash counts as end 0, and in the backward fallback as
     * offset 0. With a listener attached the task stays idle until onProgress reassigns tasks.
     */
    private fun runTask(task: HttpTask) {
        if (task.cancelled) return
        if (state != STATE_LOADING) return

        Utilities.stageQueue.postRunnable {
            if (tasks.indexOf(task) < 0) return@postRunnable
            if (dataListener == null) {
                var start = tasks.maxOf { x ->
                    val hash = x.cdnHash
                    if (hash == null) 0 else hash.offset + hash.limit
                }
                var hash = findCdnHash(start, false)
                if (hash == null) {
                    start = tasks.minOf { x ->
                        val hash = x.cdnHash
                        (if (hash == null) 1 else hash.offset) - 1
                    }
                    hash = findCdnHash(start, true)
                }
                // Resets the back-off, so a newly assigned piece first retries after 1 second.
                task.retryDelay = 0
                if (hash == null) return@postRunnable
                task.start(hash)
            }
        }
    }

    /**
     * Maps the chunk size back to a category for the download statistics: 16 MiB gives 4, 48 MiB
     * 3, 32 MiB 2 and 64 MiB 5.
     */
    private fun getPriority(): Int {
        return when (chunkSize) {
            16 * 1024 * 1024 -> 4
            48 * 1024 * 1024 -> 3
            32 * 1024 * 1024 -> 2
            else -> 5
        }
    }

    override fun clearDataListener() {
        dataListener = null
    }

    /**
     * While loading, returns length only if one merged range covers offset..offset+length,
     * otherwise 0. With range [0,5000], offset 4000 and length 1000 give 1000, and length 1001
     * gives 0. Once finished, every request counts as available.
     */
    override fun checkRangeAvailable(offset: Int, length: Int): Int {
        if (!isFinished()) {
            val found = loadedRanges.any { it.start <= offset && it.end >= offset + length }
            return if (found) length else 0
        }
        return length
    }

    override fun getTargetFile(): File? = finalFile

    /**
     * Otherwise fails at once on the calling thread with code 1.
     */
    override fun cancel() {
        when (state) {
            STATE_FAILED, STATE_FINISHED -> {}
            else -> handleFailure(updateTask = false, errorCode = 1)
        }
    }

    override fun getOutputFile(): File? = if (state == STATE_FINISHED) finalFile else tempFile

    override fun isFinished(): Boolean = state == STATE_FINISHED

    /**
     * Runs on the stage queue. success is false when the final file already existed, so nothing is
     * counted as received.
     */
    private fun completeLoad(success: Boolean) {
        Utilities.stageQueue.postRunnable {
            state = STATE_FINISHED
            releaseResources()
            delegate.onFinished(this, finalFile)
            if (success) {
                DownloadController.getInstance(currentAccount).incrementReceivedItemsCount(
                    ConnectionsManager.getCurrentNetworkType(),
                    getPriority(),
                    1
                )
            }
        }
    }

    /**
     * Only stores the listener. With it set, createTasks makes one task instead of three and
     * runTask stops picking pieces by itself.
     */
    override fun onStart(listener: DataListener?) {
        dataListener = listener
    }

    /**
     * Starts the load. Finishes at once if the final file exists. Opens the temp file in "rws"
     * mode so each write reaches storage synchronously, restores ranges from the .part file and
     * opens the .gz file for compressed documents. It then builds tasks and requests the hash
     * list. Failing to open the temp or .gz file ends with code 0.
     */
    override fun onCancel() {
        if (fileId == null || tempFile == null || finalFile == null || gzipped && gzipFile == null) {
            handleFailure(updateTask = true, errorCode = 0)
            return
        }
        if (finalFile.exists()) {
            completeLoad(success = false)
            return
        }
        state = STATE_LOADING
        try {
            tempFileAccess = RandomAccessFile(tempFile, "rws")
        } catch (e: Exception) {
            handleFailure(updateTask = true, errorCode = 0)
            return
        }
        // A missing or unreadable .part file is ignored and loading starts with no restored
        // ranges; the handle is kept for saveRanges only when reading succeeded.
        partFile?.let { pf ->
            runCatching {
                val access = RandomAccessFile(pf, "rws")
                if (access.length() > 0) {
                    val cnt = access.readInt()
                    for (i in 0 until cnt) {
                        val start = access.readInt()
                        val end = access.readInt()
                        loadedRanges.add(ByteRanges.ByteRange(start, end))
                    }
                }
                partFileAccess = access
            }
        }
        try {
            if (gzipped) {
                gzipTempFileAccess = RandomAccessFile(gzipFile, "rws")
            }
        } catch (e: Exception) {
            handleFailure(updateTask = true, errorCode = 0)
            return
        }
        // Tasks exist before continueLoad, so assignTasks has workers once the hash list arrives.
        createTasks()
        continueLoad()
    }

    /**
     * Finds the first remaining piece at or after the playback offset. If no task holds it,
     * replaces all tasks (one task when listener is non-null) and starts them from there. Does
     * nothing before the hash list arrives.
     */
    override fun onProgress(listener: DataListener?, offset: Int) {
        if (dataListener != listener) dataListener = listener
        cdnHashes?.let {
            val target = findCdnHash(offset, forward = false) ?: return
            val exists = tasks.any { it.cdnHash == target }
            if (!exists && state == STATE_LOADING) {
                createTasks()
                assignTasks(offset)
            }
        }
    }

    /**
     * Downloads one hash's URL at a time on Dispatchers.IO. cancelled is checked between steps and
     * before retries, and listener receives decoded data and the completion.
     */
    inner class HttpTask(val currentAccount: Int) : CoroutineScope {

        override val coroutineContext: CoroutineContext = Dispatchers.IO

        var cancelled = false
        var cdnHash: TLRPC.TL_cdnFileHash? = null
        var listener: LoadListener? = null
        var retryDelay = 0L

        /**
         * The URL is the base from getUserStatus plus "/" and the hash bytes read as UTF-8 text;
         * both timeouts are 5 seconds. Any error returns null, which download reports as error 0.
         */
        private fun openConnection(cdnHash: TLRPC.TL_cdnFileHash): HttpURLConnection? {
            return try {
                val userStatus = UrlConfig.getInstance().getUserStatus()
                (URL("$userStatus/" + String(cdnHash.hash, Charsets.UTF_8)).openConnection() as? HttpURLConnection)?.apply {
                    connectTimeout = 5000
                    readTimeout = connectTimeout
                    requestMethod = "GET"
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Each call launches a new coroutine; retryDownload calls it too, so a failed piece
         * restarts from its own offset.
         */
        fun start(cdnHash: TLRPC.TL_cdnFileHash) {
            this.cdnHash = cdnHash
            launch {
                download()
            }
        }

        /**
         * 404 and 410 fail the whole load with code -1. Other responses are read as data, and
         * connection or read exceptions retry the same piece after a back-off.
         */
        private suspend fun download() {
            val connection = openConnection(cdnHash!!)
            if (connection == null) {
                listener?.onError(0)
                return
            }
            if (cancelled) return

            try {
                connection.connect()
                if (cancelled) return
                FileLog.debug("${HttpLoadOperation.LOG_TAG} $fileKey connection response code was ${connection.responseCode}")
                when (connection.responseCode) {
                    404, 410 -> listener?.onError(-1)
                    else -> readDataFromConnection(connection)
                }
            } catch (e: Exception) {
                FileLog.debug("$TAG $fileKey failed to connect server ,\r\n$e")
                retryDownload()
            }
        }

        /**
         * Fills a 2 MiB buffer and flushes it through onData when it is full or the stream ends,
         * advancing the offset by what was flushed. A 5 MiB body at offset 0 is written as 2 MiB
         * at 0, 2 MiB at 2 MiB and 1 MiB at 4 MiB. A normal end leaves readBytes at -1, which
         * onTaskFinished treats as success.
         */
        private suspend fun readDataFromConnection(connection: HttpURLConnection) {
            var stream: InputStream? = null
            try {
                stream = connection.inputStream
                val data = stream ?: return
                val buffer = ByteArray(2048 * 1024)
                val hash = cdnHash!!
                var offset = hash.offset
                var readBytes: Int
                var bufferPos = 0
                do {
                    readBytes = data.read(buffer, bufferPos, buffer.size - bufferPos)
                    if (readBytes != -1) bufferPos += readBytes
                    if (readBytes == -1 || bufferPos == buffer.size) {
                        // onData decodes the buffer in place and writes it before returning, since
                        // the same buffer is refilled right after.
                        listener?.onData(buffer, offset, bufferPos)
                        offset += bufferPos
                        bufferPos = 0
                    }
                } while (readBytes != -1)
                readMode = 1
                listener?.onTaskFinished(this, readBytes, hash.offset, hash.limit)
            } catch (e: Exception) {
                FileLog.debug("$TAG failed to read the data of the '$fileKey' from the server.\r\n$e")
                retryDownload()
            } finally {
                runCatching { stream?.close() }
                connection.disconnect()
            }
        }

        /**
         * 0 gives 1000; 1000/10000 is 0, giving 10000; 10000/10000 is 1, giving 30000; 30000/10000
         * is 3, giving 60000, which then repeats. Cancelling during the wait stops the retry.
         */
        private suspend fun retryDownload() {
            val delay = when {
                retryDelay == 0L -> 1000L
                retryDelay / 10000 == 0L -> 10000L
                retryDelay / 10000 == 1L -> 30000L
                else -> 60000L
            }
            retryDelay = delay
            kotlinx.coroutines.delay(delay)
            if (cancelled) return
            start(cdnHash!!)
        }
    }

    /**
     * Shared by every task; passes results from worker coroutines to the operation's queues.
     */
    private val taskListener = object : LoadListener {
        override fun onError(type: Int) {
            handleFailure(updateTask = true, errorCode = type)
        }

        @Throws(IOException::class)
        override fun onData(buf: ByteArray, offset: Int, count: Int) {
            // Decodes in place with the key chosen from fileId, then writes at the piece's
            // absolute offset.
            xorDecrypt(buf, count, fileId!!)
            writeData(buf, offset, count)
        }

        // Only type -1, a stream that ended normally, records the range and retires the piece. The
        // range update goes to the global queue and the task bookkeeping to the stage queue.
        override fun onTaskFinished(task: HttpTask, type: Int, offset: Int, limit: Int) {
            if (type == -1) {
                Utilities.globalQueue.postRunnable { onDataRangeReady(offset, limit) }
                Utilities.stageQueue.postRunnable { removeTask(task) }
            }
        }

        private fun onDataRangeReady(offset: Int, limit: Int) {
            // The range covers the piece's declared limit, not a count of bytes read.
            addLoadedRange(offset, offset + limit)
            dataListener?.newDataAvailable()
        }

        // Removing the hash makes findCdnHash skip it. Clearing the task's hash makes it count as
        // empty in runTask's search. The task is then sent on for its next piece, and finishing
        // the file is attempted.
        private fun removeTask(task: HttpTask) {
            cdnHashes?.let { hash -> task.cdnHash?.let { hash.remove(it) } }
            task.cdnHash = null
            dispatchTask(task)
            decompressAndRename()
        }
    }

    /**
     * Synchronized because several tasks share one RandomAccessFile, and one task's seek and write
     * must not interleave with another's. Returns without reporting when count is 0 or less, or
     * when the handle was released.
     */
    @Synchronized
    @Throws(IOException::class)
    fun writeData(buf: ByteArray?, offset: Int, count: Int) {
        if (count <= 0) return
        if (gzipped) {
            gzipTempFileAccess?.let {
                it.seek(offset.toLong())
                it.write(buf, 0, count)
            } ?: return
        } else {
            tempFileAccess?.let {
                it.seek(offset.toLong())
                it.write(buf, 0, count)
            } ?: return
        }
        Utilities.globalQueue.postRunnable { reportLoadedBytes(count) }
    }

    /**
     * Progress comes from the merged ranges, not from count, so an unfinished piece only shows
     * once its range is added. count goes only into the per-network statistics.
     */
    private fun reportLoadedBytes(count: Int) {
        loadedBytes = loadedRanges.sumOf { it.end - it.start }
        val progress = loadedBytes / totalSize.toFloat()
        delegate.onProgressUpdate(this, progress)
        DownloadController.getInstance(currentAccount)
            .incrementReceivedBytesCount(ConnectionsManager.getCurrentNetworkType(), getPriority(), count)
    }

    private fun failOnThread(errorCode: Int) {
        fail(errorCode)
    }

    /**
     * true defers fail to the stage queue and is used from task callbacks and onCancel; false
     * fails on the caller's thread.
     */
    private fun handleFailure(updateTask: Boolean, errorCode: Int) {
        if (updateTask) {
            Utilities.stageQueue.postRunnable { failOnThread(errorCode) }
        } else {
            fail(errorCode)
        }
    }

    /**
     * Marks the load failed before releasing resources, so runTask and onProgress stop assigning
     * work, then passes the code to the delegate.
     */
    private fun fail(errorCode: Int) {
        state = STATE_FAILED
        releaseResources()
        delegate.onStatusChanged(this, errorCode)
    }

    /**
     * The first call requests the list. When handleCdnHashes stores it and calls back here,
     * loadedBytes is recomputed from the restored ranges and tasks are assigned from offset 0.
     */
    private fun loadFromCdnHashes() {
        if (cdnHashes == null) {
            requestCdnHashes()
        } else if (state != STATE_LOADING) {
        } else {
            loadedBytes = loadedRanges.sumOf { it.end - it.start }
            assignTasks(0)
        }
    }

    /**
     * Photo locations send volume, local id and secret; documents send id and access hash. With
     * neither, the delegate gets code 0 and the state is left unchanged.
     */
    private fun requestCdnHashes() {
        val request = ApiTypes.FileLocationVector()
        when {
            location != null -> {
                request.fileLocation = TLRPC.TL_cdnFileLocation().apply {
                    volume_id = location.volume_id
                    local_id = location.local_id
                    secret = location.secret
                }
            }
            document != null -> {
                request.fileLocation = TLRPC.TL_cdnFileLocation().apply {
                    volume_id = document.id
                    secret = document.access_hash
                }
            }
            else -> {
                FileLog.error("$TAG load file with cdn failed;")
                delegate.onStatusChanged(this, 0)
                return
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(request) { response, error ->
            onCdnHashesResponse(response, error)
        }
    }

    /**
     * Moves the reply onto the stage queue, where task and hash state are handled.
     */
    private fun onCdnHashesResponse(response: TlObject?, error: TLRPC.TL_error?) {
        Utilities.stageQueue.postRunnable { handleCdnHashes(response, error) }
    }

    /**
     * Drops pieces already inside a restored range and sorts the rest by offset; findCdnHash and
     * assignTasks rely on that order. An error fails with code 0, and other responses are ignored.
     */
    private fun handleCdnHashes(response: TlObject?, error: TLRPC.TL_error?) {
        if (response is TLRPC.ObjectVector) {
            @Suppress("UNCHECKED_CAST")
            val hashes = response.objects as ArrayList<TLRPC.TL_cdnFileHash>
            if (loadedRanges.isNotEmpty()) {
                // Walks backward so removals do not shift unvisited entries. A piece at offset 100
                // with limit 50 covers 100..149 and is dropped by range [0,200].
                for (i in hashes.size - 1 downTo 0) {
                    val hash = hashes[i]
                    var isDuplicate = false
                    for (range in loadedRanges) {
                        if (hash.offset >= range.start && hash.offset + hash.limit - 1 <= range.end) {
                            isDuplicate = true
                            break
                        }
                    }
                    if (isDuplicate) {
                        hashes.remove(hash)
                    }
                }
            }
            if (hashes.size > 1) {
                hashes.sortBy { it.offset }
            }
            cdnHashes = hashes
            loadFromCdnHashes()
        } else if (error != null) {
            FileLog.error("$TAG Http load cdn info failed, error: ${error.text}")
            handleFailure(updateTask = false, errorCode = 0)
        }
    }

    /**
     * Merges start..end into the sorted list. startIndex is the first range ending at or after
     * start, and endIndex the first ending at or after end; ranges between them are absorbed.
     * [0,100],[200,300] plus [150,250] gives startIndex = endIndex = 1, which merges to
     * [0,100],[150,300]. With no range ending at or after start, the new range is appended.
     */
    private fun addLoadedRange(start: Int, end: Int) {
        lastEnd = end
        var startIndex = -1
        var endIndex = -1
        for (i in loadedRanges.indices) {
            val range = loadedRanges[i]
            if (startIndex == -1 && range.end >= start) startIndex = i
            if (endIndex == -1 && range.end >= end) endIndex = i
            if (startIndex != -1 && endIndex != -1) break
        }
        val newRanges = ArrayList<ByteRanges.ByteRange>()
        if (startIndex < 0) {
            newRanges.addAll(loadedRanges)
            newRanges.add(ByteRanges.ByteRange(start, end))
        } else {
            newRanges.addAll(loadedRanges.subList(0, startIndex))
            // No range ends past end, so every range from startIndex on is covered and replaced by
            // one range ending at end.
            if (endIndex < 0) {
                val range = loadedRanges[startIndex]
                newRanges.add(ByteRanges.ByteRange(Math.min(range.start, start), end))
            } else {
                val startRange = loadedRanges[startIndex]
                if (startIndex == endIndex) {
                    // The new range lies wholly before startRange, so it is inserted on its own,
                    // and the tail copy below keeps startRange.
                    if (startRange.start > end) {
                        newRanges.add(ByteRanges.ByteRange(start, end))
                    } else {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(startRange.start, start),
                                Math.max(startRange.end, end)
                            )
                        )
                        // Skips the range just merged when the tail is copied.
                        endIndex++
                    }
                } else {
                    val endRange = loadedRanges[endIndex]
                    // endRange begins after end, so it stays separate and only the ranges before
                    // it are merged.
                    if (endRange.start > end) {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(start, startRange.start),
                                end
                            )
                        )
                    } else {
                        newRanges.add(
                            ByteRanges.ByteRange(
                                Math.min(start, startRange.start),
                                Math.max(endRange.end, end)
                            )
                        )
                        endIndex++
                    }
                }
                newRanges.addAll(loadedRanges.subList(endIndex, loadedRanges.size))
            }
        }
        val map = SparseArray<ByteRanges.ByteRange>()
        for (r in newRanges) {
            map.put(r.start, r)
        }
        loadedRanges = newRanges
        loadedRangesByStart = map
        // Saved after every merge, so a restarted load can skip finished pieces.
        saveRanges()
    }

    /**
     * Writes from position 0 each time. Leftover bytes past the new data remain, but the leading
     * count limits what onCancel reads. Write errors are ignored.
     */
    private fun saveRanges() {
        val ranges = loadedRanges
        runCatching {
            partFileAccess?.let { access ->
                access.seek(0)
                access.writeInt(ranges.size)
                for (r in ranges) {
                    access.writeInt(r.start)
                    access.writeInt(r.end)
                }
            }
        }
    }

    // Forward searches from the end for the hash containing or preceding the offset;
    // otherwise the first hash containing or following it is returned.
    private fun findCdnHash(offset: Int, forward: Boolean): TLRPC.TL_cdnFileHash? {
        // With pieces [0,1000), [1000,2000) and [2000,3000), the forward search for 1500 skips the
        // last piece and returns the middle one. The other branch returns the middle piece for
        // 1500 and null for 3500.
        val hashes = cdnHashes!!
        if (forward) {
            val iterator = hashes.listIterator(hashes.size)
            while (iterator.hasPrevious()) {
                val hash = iterator.previous()
                if (hash.offset <= offset && offset < hash.offset + hash.limit || offset >= hash.offset + hash.limit) {
                    return hash
                }
            }
        } else {
            for (hash in hashes) {
                if (hash.offset <= offset && offset < hash.offset + hash.limit || offset <= hash.offset) {
                    return hash
                }
            }
        }
        return null
    }

    /**
     * Starts at the first piece containing or after offset and hands consecutive pieces to tasks.
     * Past the last piece it turns back to the pieces before the start. With five pieces, start
     * index 3 and three tasks, the tasks get pieces 3, 4 and then 2.
     */
    private fun assignTasks(offset: Int) {
        val hashes = cdnHashes!!
        var index = -1
        for (i in hashes.indices) {
            val hash = hashes[i]
            if (hash.offset <= offset && offset < hash.offset + hash.limit || offset <= hash.offset) {
                index = i
                break
            }
        }
        // No piece at or after offset leaves the tasks unassigned.
        if (index < 0) return
        cdnStep = 1
        var current = index
        for (task in tasks) {
            task.retryDelay = 0
            task.start(hashes[current])
            current += cdnStep
            if (current >= hashes.size) {
                cdnStep = -1
                current = index - 1
                if (current < 0) break
            } else if (current < 0) {
                break
            }
        }
    }

    /**
     * Cancels and drops the existing tasks, then makes three parallel workers, or one when a data
     * listener is attached.
     */
    private fun createTasks() {
        tasks.forEach { it.cancelled = true }
        tasks.clear()
        val count = if (dataListener == null) 3 else 1
        repeat(count) {
            val task = HttpTask(currentAccount)
            task.listener = taskListener
            tasks.add(task)
        }
    }

    /**
     * Uses loadedBytes as last computed: 3 MiB loaded of a 12 MiB file reports 0.25.
     */
    private fun reportProgress() {
        val progress = loadedBytes / totalSize.toFloat()
        delegate.onProgressUpdate(this, progress)
    }

    /**
     * Tasks report mode 0 for a failed connection and -1 for 404 or 410; type in onTaskFinished is
     * the last read result.
     */
    interface LoadListener {
        fun onError(mode: Int)

        @Throws(IOException::class)
        fun onData(buf: ByteArray, offset: Int, count: Int)

        fun onTaskFinished(task: HttpTask, type: Int, offset: Int, limit: Int)
    }

    companion object {
        val TAG = "httpcdnload :"
    }
}
