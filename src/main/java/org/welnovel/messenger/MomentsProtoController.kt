package org.welnovel.messenger

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import io.grpc.CallOptions
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM
import srv.download.DownloadRequest
import srv.download.DownloadResponse
import srv.download.DownloadStub
import srv.download.GameDownloadRequest
import srv.operating.OperatingStub
import srv.operating.SendRequest
import srv.operating.SendResponse
import srv.operating.UrlParseRequest
import srv.operating.UrlParseResult
import srv.schema.MomentResponse
import srv.upload.UploadBlockingStub
import srv.upload.UploadRequest
import srv.upload.UploadResult
import srv.upload.UploadStub
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The moments client of one account: it publishes moments (text, link, game, pictures, video,
 * audio) and loads their files over gRPC from the moments services. The channel goes to the
 * address of the MOMENTS_GRPC setting (the account's "moments" preferences), by default
 * 127.0.0.1 on the port the system property messenger.moments.port gives.
 *
 * A moment is first stored here (the first callback of each send), then published one at a time
 * on the send queue: its files are uploaded under a label the upload service hands out, and the
 * moment is sent under that label (the second callback, once the server has stored it).
 */
class MomentsProtoController private constructor(val accountId: Int) {

    /** One file of a moment to upload: the picture or its thumbnail, at its index. */
    class FileUploadTask(
        @JvmField val file: File,
        @JvmField val index: Int,
        @JvmField val isThumb: Boolean,
        @JvmField val isLast: Boolean,
        @JvmField val isGif: Boolean
    )

    /** The callers waiting for one fid's download. */
    class DownloadCallbacks {
        val successCallbacks = ArrayList<(File) -> Unit>()
        val errorCallbacks = ArrayList<(Exception) -> Unit>()
    }

    companion object {
        const val PORT_PROPERTY = "messenger.moments.port"
        private const val CHUNK = 64 * 1024
        private const val SEND_TIMEOUT_SECONDS = 120L
        private val instances = ConcurrentHashMap<Int, MomentsProtoController>()

        @JvmStatic
        fun getInstance(account: Int): MomentsProtoController =
            instances.getOrPut(account) { MomentsProtoController(account) }
    }

    val tag = "MomentsProtoController$accountId"
    val fids: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val tasks = ConcurrentHashMap<String, DownloadCallbacks>()
    val progressMap = ConcurrentHashMap<String, Float>()
    private val sendQueue = DispatchQueue("momentsSend$accountId")
    private val uploadQueue = DispatchQueue("momentsUpload$accountId")
    private val disposables = CompositeDisposable()
    @Volatile
    private var latch = CountDownLatch(0)
    private var channel: ManagedChannel? = null

    @Synchronized
    private fun channel(): ManagedChannel {
        var c = channel
        if (c == null) {
            val address = AppContextHolder.getContext().getSharedPreferences("moments$accountId", 0)
                .getString("MOMENTS_GRPC", "127.0.0.1:" + Integer.getInteger(PORT_PROPERTY, 3490))!!
            val host = address.substringBeforeLast(':')
            val port = address.substringAfterLast(':').toInt()
            c = OkHttpChannelBuilder.forAddress(host, port).usePlaintext().build()
            channel = c
        }
        return c!!
    }

    fun getStub() = OperatingStub(channel(), CallOptions.DEFAULT)

    fun getUploader() = UploadStub(channel(), CallOptions.DEFAULT)

    fun getDownloader() = DownloadStub(channel(), CallOptions.DEFAULT)

    fun getUploadQueue() = uploadQueue

    fun getLatch() = latch

    /** The stub, handed on on an io thread: the stubs' calls block or stream. */
    fun <T : Any> callStub(stub: T): Observable<T> = Observable.just(stub).subscribeOn(Schedulers.io())

    /** Keeps each subscription so that nothing runs on after the controller is cleaned up. */
    fun createObserver(): Consumer<Disposable> = Consumer { disposables.add(it) }

    fun cleanup() {
        disposables.clear()
    }

    // ---- sending ----

    fun sendTextMoment(
        momentBuilder: MomentResponse.MomentBuilder, onSaved: (MomentDM) -> Unit, onPublishSuccess: (MomentDM) -> Unit,
        onError: (Exception) -> Any?, isResend: Boolean
    ) {
        val localMoment = saveLocalMoment(momentBuilder, ArrayList())
        SaveTextSuccessAction(this)()
        onSaved(localMoment)
        sendWithLabel(localMoment, momentBuilder, onPublishSuccess) { e -> onError(e) }
    }

    fun sendUrlMoment(
        momentBuilder: MomentResponse.MomentBuilder, url: String, urlContent: String, urlFileKey: String, urlFileName: String,
        title: String, onSaved: (MomentDM) -> Unit, onPublishSuccess: (MomentDM) -> Unit, onError: (Exception) -> Any?,
        isResend: Boolean
    ) {
        // The link's title is the label parseUrl handed out: its picture was stored under it.
        momentBuilder.setUrl(url, urlContent, urlFileKey, urlFileName)
        val localMoment = saveLocalMoment(momentBuilder, ArrayList())
        localMoment.authLabel = title
        localMoment.save()
        SaveTextSuccessAction(this)()
        onSaved(localMoment)
        post(localMoment) { MomentSendAction(localMoment, this, momentBuilder, { e -> onError(e) }, onPublishSuccess)(title) }
    }

    fun sendGameMoment(
        momentBuilder: MomentResponse.MomentBuilder, onSaved: (MomentDM) -> Unit, onPublishSuccess: (MomentDM) -> Unit,
        onError: (Exception) -> Any?, isResend: Boolean
    ) {
        val localMoment = saveLocalMoment(momentBuilder, ArrayList())
        SaveGameSuccessHandler(this)()
        onSaved(localMoment)
        sendWithLabel(localMoment, momentBuilder, onPublishSuccess) { e -> onError(e) }
    }

    fun sendImageMoment(
        momentBuilder: MomentResponse.MomentBuilder, images: List<*>, onSaved: (MomentDM) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Any?, isResend: Boolean
    ) {
        val files = images.map { it as File }
        val localMoment = saveLocalMoment(momentBuilder, files.map { localFile(it, 1) })
        SaveImageSuccessLogger(this)()
        onSaved(localMoment)
        post(localMoment) {
            val tasks = ArrayList<FileUploadTask>()
            files.forEachIndexed { index, file ->
                val gif = AndroidUtilities.isGif(file.path)
                val thumb = makeThumbnail(file)
                if (thumb != null) {
                    tasks.add(FileUploadTask(thumb, index, true, false, gif))
                }
                tasks.add(FileUploadTask(file, index, false, index == files.size - 1, gif))
            }
            requestLabel(localMoment, { e -> onError(e) }) { label ->
                AuthLabelCallback(localMoment, this, tasks, momentBuilder, { e -> onError(e) }, onPublishSuccess)(label)
            }
        }
    }

    fun sendVideoMoment(
        momentBuilder: MomentResponse.MomentBuilder, file: File, onSaved: (MomentDM) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Any?, isResend: Boolean
    ) {
        val localMoment = saveLocalMoment(momentBuilder, listOf(localFile(file, 2)))
        VideoTaskSavedLogger(this)()
        onSaved(localMoment)
        sendFileMoment(localMoment, momentBuilder, file, onPublishSuccess) { e -> onError(e) }
    }

    fun sendAudioMoment(
        momentBuilder: MomentResponse.MomentBuilder, file: File, onSaved: (MomentDM) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Any?, isResend: Boolean, wave: String, duration: Int
    ) {
        val localMoment = saveLocalMoment(momentBuilder, listOf(localFile(file, 3)))
        SaveAudioLogTask(this)()
        onSaved(localMoment)
        post(localMoment) {
            requestLabel(localMoment, { e -> onError(e) }) { label ->
                val channel = FileInputStream(file).channel
                val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                callStub(getUploader())
                    .flatMap(AudioUploadStarter(this, localMoment, CHUNK, channel.size(), label, file, wave, duration, buffer))
                    .doOnSubscribe(createObserver())
                    .subscribe({
                        channel.close()
                        MomentSendAction(localMoment, this, momentBuilder, { e -> onError(e) }, onPublishSuccess)(label)
                    }, { e ->
                        channel.close()
                        MomentSendFailureHandler(localMoment, this) { ex -> onError(ex) }(e)
                    })
            }
        }
    }

    /** Runs a send on the send queue, which waits for the previous one to be published or to fail. */
    private fun post(localMoment: MomentDM, send: () -> Unit) {
        sendQueue.postRunnable {
            latch = CountDownLatch(1)
            send()
            if (!latch.await(SEND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                FileLog.logError(accountId, "send moment ${localMoment.taskId} timed out")
            }
        }
    }

    private fun sendWithLabel(
        localMoment: MomentDM, momentBuilder: MomentResponse.MomentBuilder, onPublishSuccess: (MomentDM) -> Unit,
        onError: (Exception) -> Unit
    ) {
        post(localMoment) {
            requestLabel(localMoment, onError) { label ->
                MomentSendAction(localMoment, this, momentBuilder, onError, onPublishSuccess)(label)
            }
        }
    }

    private fun sendFileMoment(
        localMoment: MomentDM, momentBuilder: MomentResponse.MomentBuilder, file: File, onPublishSuccess: (MomentDM) -> Unit,
        onError: (Exception) -> Unit
    ) {
        post(localMoment) {
            requestLabel(localMoment, onError) { label ->
                callStub(getUploader())
                    .flatMap(UploadFileMapper(this, file, CHUNK, label))
                    .doOnSubscribe(createObserver())
                    .subscribe(
                        { MomentSendAction(localMoment, this, momentBuilder, onError, onPublishSuccess)(label) },
                        { e -> MomentSendFailureHandler(localMoment, this, onError)(e) })
            }
        }
    }

    /** Asks the upload service for the label a moment's files and the moment itself go under. */
    private fun requestLabel(localMoment: MomentDM, onError: (Exception) -> Unit, onLabel: (String) -> Unit) {
        callStub(UploadBlockingStub(channel(), CallOptions.DEFAULT))
            .map(UploadLabelMapper(UploadRequest.newBuilder().build()))
            .doOnSubscribe(createObserver())
            .subscribe({ label -> onLabel(label) }, { e -> MomentSendFailureHandler(localMoment, this, onError)(e) })
    }

    /** The moment as stored here until the server has it: sending, with a task id of its own. */
    private fun saveLocalMoment(momentBuilder: MomentResponse.MomentBuilder, files: List<MomentFileDM>): MomentDM {
        val moment = momentBuilder.build()
        val localMoment = MomentDM()
        localMoment.taskId = UUID.randomUUID().toString()
        localMoment.uid = UserConfig.getInstance(accountId).getClientUserId().toLong()
        localMoment.text = moment.content
        localMoment.textTp = moment.type
        localMoment.postTime = ConnectionsManager.getInstance(accountId).currentTime
        localMoment.url = moment.url
        localMoment.urlContent = moment.urlContent
        localMoment.urlFileKey = moment.urlFileKey
        localMoment.urlFileName = moment.urlFileName
        moment.game?.let {
            localMoment.gameUrl = it.gameUrl
            localMoment.gameIcon = it.iconKey
            localMoment.gameContent = moment.content
        }
        localMoment.files.addAll(files)
        localMoment.save()
        return localMoment
    }

    private fun localFile(file: File, type: Int): MomentFileDM {
        val fileDM = MomentFileDM()
        fileDM.type = type
        fileDM.fileName = file.path
        return fileDM
    }

    /** A small JPEG of the picture for the feed, in the cache; null when it cannot be decoded. */
    private fun makeThumbnail(file: File): File? {
        val bitmap = decodeBitmap(file, true) ?: return null
        val thumb = File(AppContextHolder.getContext().cacheDir, "thumb_" + file.name + ".jpg")
        FileOutputStream(thumb).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return thumb
    }

    /**
     * Sends the moment from the builder under the label. The moment goes as this account's, with
     * the label, in the state the builder has.
     */
    fun buildMoment(momentBuilder: MomentResponse.MomentBuilder, stub: OperatingStub, authLabel: String): SendResponse {
        momentBuilder.setAccountId(UserConfig.getInstance(accountId).getClientUserId()).setAuthLabel(authLabel)
        return stub.send(SendRequest.newBuilder().setMoment(momentBuilder.build()).setLabel(authLabel).build())
    }

    fun publishMomentFromBuilder(
        momentBuilder: MomentResponse.MomentBuilder, onSuccess: (MomentDM) -> Unit, onError: (Exception) -> Unit,
        lbl: String, localMoment: MomentDM
    ) {
        callStub(getStub())
            .map(MomentSender(this, momentBuilder, lbl))
            .map(SendResultChecker)
            .doOnSubscribe(createObserver())
            .subscribe(PublishSuccessHandler(this, localMoment, onSuccess), MomentSendFailureHandler(localMoment, this, onError))
    }

    /**
     * Uploads the files one stream each, in order, under the label; runs onUploaded when the last
     * one is stored.
     */
    fun sendMomentListForward(files: List<FileUploadTask>, label: String, onUploaded: () -> Unit) {
        val currentIndex = Ref.IntRef()
        val stream = Ref.ObjectRef<StreamObserver<UploadRequest>?>()
        callStub(getUploader())
            .flatMap(UploadStreamFactory(stream, files, currentIndex, this, label))
            .retry { e: Throwable -> e.message == "continue" }
            .doOnSubscribe(createObserver())
            .subscribe({ onUploaded() }, { e ->
                FileLog.logError(accountId, "upload under $label failed", e)
                latch.countDown()
            })
    }

    /** Sends one file's bytes as chunks of the stream, the last one marked; does not close the stream. */
    fun uploadChunk(
        size: Long, authLabel: String, filename: String, isLast: Boolean, file: FileChannel, index: Int,
        streamObserver: StreamObserver<UploadRequest>?, isThumb: Boolean, gif: Boolean
    ) {
        file.use {
            sendChunks(streamObserver!!, file.map(FileChannel.MapMode.READ_ONLY, 0, size), CHUNK) { last ->
                UploadRequest.newBuilder().setLabel(authLabel).setFileName(filename).setIndex(index).setThumb(isThumb)
                    .setGif(gif).setType(1).setFileSize(size).setLast(last)
            }
        }
    }

    /** Streams one whole file (a video or any single file) and closes the stream. */
    fun <T> uploadFile(stub: UploadStub, observer: StreamObserver<T>, file: File, allocate: Int, label: String) {
        val type = fileType(file)
        @Suppress("UNCHECKED_CAST")
        val stream = stub.uploadStream(observer as StreamObserver<UploadResult>)
        FileInputStream(file).channel.use { channel ->
            sendChunks(stream, channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()), allocate) { last ->
                UploadRequest.newBuilder().setLabel(label).setFileName(file.name).setType(type).setFileSize(channel.size()).setLast(last)
            }
        }
        stream.onCompleted()
    }

    /** Streams a recording with its waveform and duration (ms) and closes the stream. */
    fun startUpload(
        stub: UploadStub, responseObserver: StreamObserver<UploadResult>, allocate: Int, size: Long, label: String,
        file: File, wave: String, duration: Int, mappedByteBuffer: MappedByteBuffer
    ) {
        val stream = stub.uploadStream(responseObserver)
        sendChunks(stream, mappedByteBuffer, allocate) { last ->
            UploadRequest.newBuilder().setLabel(label).setFileName(file.name).setType(3).setWave(wave)
                .setDuration(duration).setFileSize(size).setLast(last)
        }
        stream.onCompleted()
    }

    private fun sendChunks(
        stream: StreamObserver<UploadRequest>, buffer: ByteBuffer, allocate: Int, request: (Boolean) -> UploadRequest.Builder
    ) {
        val chunk = ByteArray(allocate)
        do {
            val n = minOf(allocate, buffer.remaining())
            buffer.get(chunk, 0, n)
            val last = !buffer.hasRemaining()
            stream.onNext(request(last).setData(Base64.encodeToString(chunk, 0, n, Base64.NO_WRAP)).build())
        } while (!last)
    }

    private fun fileType(file: File): Int {
        val mime = URLConnection.guessContentTypeFromName(file.name) ?: ""
        return when {
            mime.startsWith("video") -> 2
            mime.startsWith("audio") -> 3
            else -> 1
        }
    }

    /** The server's moment onto the stored one: its id, author, time and files; published. */
    fun saveMoment(localMoment: MomentDM, response: MomentResponse) {
        localMoment.mid = response.mid
        localMoment.uid = response.uid.toLong()
        localMoment.postTime = response.postTime
        localMoment.authLabel = response.authLabel
        response.files.forEachIndexed { i, f ->
            if (i < localMoment.files.size) {
                localMoment.files[i].fileKey = f.fid
                localMoment.files[i].thumbnailFileKey = f.thumbFid
            }
        }
        localMoment.isSending = false
        localMoment.isPublish = true
        localMoment.save()
    }

    // ---- links and files ----

    fun parseUrl(url: String, onSuccess: (UrlParseResult) -> Unit) {
        callStub(getStub())
            .map(MomentUrlParseRequest(UrlParseRequest.newBuilder().setUrl(url)))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(MomentUrlParseSuccessCallback(onSuccess, this), ErrorLogger(this))
    }

    /** A picture file decoded; small asks for one of at most 400 pixels a side. */
    fun decodeBitmap(file: File, small: Boolean): Bitmap? {
        val options = BitmapFactory.Options()
        if (small) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            var sample = 1
            while (maxOf(options.outWidth, options.outHeight) / sample > 400) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
        }
        return BitmapFactory.decodeFile(file.path, options)
    }

    fun loadFile(file: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit, onProgress: (Float) -> Unit, type: Int) {
        downloadFile(file, onSuccess, onError, onProgress, type, false)
    }

    /**
     * The moment file on this device: at once when it is there, else downloaded by its fid (a
     * game's by its icon key) into files/moments. Callers asking for a fid already on its way wait
     * for the same download.
     */
    @JvmOverloads
    fun downloadFile(
        file: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit, onProgress: (Float) -> Unit,
        type: Int, game: Boolean = false
    ) {
        val local = file.fileIfExist
        if (local != null) {
            AndroidUtilities.runOnUIThread { onSuccess(local) }
            return
        }
        val fid = file.fileKey
        val target = File(File(AppContextHolder.getContext().filesDir, "moments").apply { mkdirs() }, File(file.fileName).name)
        val callbacks = DownloadCallbacks()
        val running = tasks.putIfAbsent(fid, callbacks)
        (running ?: callbacks).successCallbacks.add(onSuccess)
        (running ?: callbacks).errorCallbacks.add(onError)
        if (running != null) {
            return
        }
        progressMap[fid] = 0f
        val tmp = File(target.path + ".part")
        val tmpFileChannel = FileOutputStream(tmp).channel
        val password = Ref.ObjectRef<String>().apply { element = "" }
        callStub(getDownloader())
            .flatMap(DownloadStubMapper(this, game, GameDownloadRequest.newBuilder().setIconKey(fid),
                DownloadRequest.newBuilder().setFileKey(fid).setFileName(file.fileName)))
            .map(ChannelOpenCheck(tmpFileChannel))
            .doOnSubscribe(createObserver())
            .subscribe(DownloadCompleteHandler(this, password, tmpFileChannel, fid), { e ->
                tmpFileChannel.close()
                tmp.delete()
                FailureDispatcher(this, fid)(Exception(e))
            }, {
                uploadQueue.postRunnable {
                    tmpFileChannel.close()
                    tmp.copyTo(target, true)
                    DownloadSuccessCallback(tmp, this, fid)(target)
                }
            })
    }

    /** Writes one downloaded chunk and notes the progress; returns the password of the next chunk. */
    fun decryptFile(b: DownloadResponse, channel: FileChannel, password: String, fid: String): String {
        channel.write(ByteBuffer.wrap(Base64.decode(b.data, Base64.DEFAULT)))
        if (b.size > 0) {
            progressMap[fid] = channel.size().toFloat() / b.size
        }
        return b.password
    }
}
