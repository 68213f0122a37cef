package org.welnovel.messenger

import android.content.Context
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
import org.litepal.LitePal
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.moment.db.dbmodel.AlbumInfo
import org.welnovel.ui.moment.db.dbmodel.CommentDM
import org.welnovel.ui.moment.db.dbmodel.CommentDeleteQueue
import org.welnovel.ui.moment.db.dbmodel.CoordinateDM
import org.welnovel.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.welnovel.ui.moment.db.dbmodel.CoverDM
import org.welnovel.ui.moment.db.dbmodel.SettingDM
import org.welnovel.ui.moment.model.MomentBuilderState
import io.reactivex.android.schedulers.AndroidSchedulers
import srv.comment.CommentInfo
import srv.comment.CommentMsgInfo
import srv.comment.CommentMsgListResponse
import srv.comment.CommentQuery
import srv.comment.CommentRequest
import srv.comment.CommentStub
import srv.comment.DeleteCommentRequest
import srv.contact.ContactManager
import srv.contact.ContactStub
import srv.operating.AlbumRequest
import srv.operating.CoverRequest
import srv.operating.CoverResponse
import srv.operating.MomentQuery
import srv.operating.OperatingRequest
import srv.download.DownloadRequest
import srv.download.DownloadResponse
import srv.download.DownloadStub
import srv.download.GameDownloadRequest
import srv.operating.OperatingStub
import srv.operating.SendRequest
import srv.operating.SendResponse
import srv.operating.UrlParseRequest
import srv.operating.UrlParseResult
import srv.schema.LocationParam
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

    /** Told a user's privacy settings (as stored here or as the server has them). */
    fun interface SettingCallback {
        fun onSettingLoaded(setting: SettingDM)
    }

    fun interface ErrorCallback {
        fun onError(throwable: Throwable)
    }

    /** Told a picture of a user's album is on this device: the file, its key, and whether it is not a plain picture. */
    fun interface FileCallback {
        fun onFileReady(file: File, fid: String, video: Boolean)
    }

    fun interface AlbumListCallback {
        fun onAlbumsLoaded(albums: List<AlbumInfo>)
    }

    /** Told what a call on the contact service came to: its result, or how far it has come. */
    interface ResultCallback {
        fun onResult(result: Boolean)
        fun onProgress(progress: Int)
    }

    /** What this account keeps of its own record at the contact service: the unread comment notices. */
    inner class ContactCache {
        fun updateContact(contact: ContactManager.Contact) {
            saveUnreadCount(contact.unreadCount)
        }
    }

    companion object {
        const val PORT_PROPERTY = "messenger.moments.port"
        /** Moments of a page of the timeline or of a user's moments. */
        const val PAGE_SIZE = 10
        private const val CHUNK = 64 * 1024
        private const val SEND_TIMEOUT_SECONDS = 120L
        private val instances = ConcurrentHashMap<Int, MomentsProtoController>()

        @JvmStatic
        fun getInstance(account: Int): MomentsProtoController =
            instances.getOrPut(account) { MomentsProtoController(account) }

        /**
         * Resends the next moment of the list left unsent (successResendCount counts the ones
         * finished, sent or not; errorResendCount the ones that failed); the piece that finishes it
         * dispatches the one after.
         */
        @JvmStatic
        fun dispatchHasMoments(successResendCount: Ref.IntRef, waitingForSendList: List<MomentDM>, controller: MomentsProtoController,
                               errorResendCount: Ref.IntRef) {
            if (successResendCount.element >= waitingForSendList.size) {
                FileLog.info(controller.tag, "resend moments done: ${waitingForSendList.size}, failed ${errorResendCount.element}")
                return
            }
            controller.resend(waitingForSendList[successResendCount.element], successResendCount, waitingForSendList.toMutableList(), errorResendCount)
        }

        /** Resends the next comment or vote of the list left unsent; when all are done the red point is counted again. */
        @JvmStatic
        fun dispatchEditComments(successResendCount: Ref.IntRef, waitingForSendComments: List<CommentDM>, controller: MomentsProtoController,
                                 errorResendCount: Ref.IntRef) {
            if (successResendCount.element >= waitingForSendComments.size) {
                FileLog.info(controller.tag, "resend comments done: ${waitingForSendComments.size}, failed ${errorResendCount.element}")
                controller.fetchUnreadMessages(CommentListIgnorer, RedPointErrorLogger(controller))
                return
            }
            val comment = waitingForSendComments[successResendCount.element]
            val onError: (Exception) -> Unit = if (comment.commentType == 1) {
                CommentResendErrorHandler(successResendCount, errorResendCount, waitingForSendComments, controller)
            } else {
                ResendFailureHandler(successResendCount, errorResendCount, waitingForSendComments.toMutableList(), controller)
            }
            controller.callStub(controller.getCommentStub())
                .map(CommentRequestBuilder(controller.commentInfo(comment)))
                .map(CommentFieldsFiller(comment))
                .doOnSubscribe(controller.createObserver())
                .subscribe(CommentSendSuccessHandler(comment, successResendCount, waitingForSendComments, controller, errorResendCount),
                    ExceptionWrapCallback(onError, controller))
        }

        /** Takes back the next comment or vote waiting in the delete queue. */
        @JvmStatic
        fun dispatchDeleteComments(successCount: Ref.IntRef, waitingForDeleteComments: List<CommentDeleteQueue>, controller: MomentsProtoController,
                                   errorCount: Ref.IntRef) {
            if (successCount.element >= waitingForDeleteComments.size) {
                return
            }
            val queued = waitingForDeleteComments[successCount.element]
            controller.deleteQueued(queued, DeleteCompletionAction(successCount, waitingForDeleteComments, controller, errorCount)) {
                errorCount.element++
                successCount.element++
                dispatchDeleteComments(successCount, waitingForDeleteComments, controller, errorCount)
            }
        }

        /**
         * A video's upload (FileTransferTask): its bytes from the channel, from sizeRef on when
         * resumed, go as chunks of fileSource's file into the stream, the last one marked; sizeRef
         * ends at the bytes sent. A file that cannot be read ends the stream with the error.
         */
        @JvmStatic
        fun startDownload(owner: MomentsProtoController, resumeDownload: Boolean, fileSource: UploadRequest.Builder,
                          chunkSink: StreamObserver<UploadRequest>, channel: FileChannel, sizeRef: Ref.LongRef, fileName: String,
                          tempName: String, file: File, label: String) {
            try {
                channel.use {
                    val start = if (resumeDownload) sizeRef.element else 0L
                    val buffer = channel.map(FileChannel.MapMode.READ_ONLY, start, channel.size() - start)
                    FileLog.info(owner.tag, "upload $tempName as $fileName (${file.length()} bytes) under $label from $start")
                    owner.sendChunks(chunkSink, buffer, CHUNK) { last -> fileSource.setFileName(fileName).setLast(last) }
                    sizeRef.element = channel.size()
                }
                chunkSink.onCompleted()
            } catch (e: java.io.IOException) {
                chunkSink.onError(e)
            }
        }

        /** The server's moment as stored here: published, its files named by their keys, its comments and votes. */
        @JvmStatic
        fun toLocalMoment(controller: MomentsProtoController, response: MomentResponse): MomentDM {
            val me = UserConfig.getInstance(controller.accountId).getClientUserId().toLong()
            val moment = MomentDM()
            moment.mid = response.mid
            moment.uid = response.uid.toLong()
            moment.text = response.content
            moment.textTp = response.type
            moment.state = response.privacy
            moment.stateList.addAll(response.userList.split(',').filter { it.isNotEmpty() })
            moment.postTime = response.postTime
            moment.taskId = response.authLabel
            moment.authLabel = response.authLabel
            moment.url = response.url
            moment.urlContent = response.urlContent
            moment.urlFileKey = response.urlFileKey
            moment.urlFileName = response.urlFileName
            response.game?.let {
                moment.gameUrl = it.gameUrl
                moment.gameIcon = it.iconKey
                moment.gameContent = response.content
            }
            response.location?.let { moment.coordinate = CoordinateDM(it.name, it.address, it.latitude.toDouble(), it.longitude.toDouble()) }
            moment.isPublish = true
            for (f in response.files) {
                val file = MomentFileDM()
                file.type = f.type
                file.fileKey = f.fid
                file.fileName = f.fid + f.name.substring(f.name.lastIndexOf('.').let { if (it < 0) f.name.length else it })
                file.thumbnailFileKey = f.thumbFid
                file.width = f.width
                file.height = f.height
                if (f.duration > 0) {
                    val seconds = f.duration / 1000
                    file.videoDuration = String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60)
                }
                file.taskId = moment.taskId
                moment.files.add(file)
            }
            for (c in response.comments) {
                val comment = toLocalComment(c)
                moment.comments.add(comment)
                if (c.commentType != 1 && comment.uid.toLong() == me) {
                    if (c.operation == 1) moment.isUpvote = true else moment.isDownvote = true
                }
            }
            return moment
        }

        /** The server's comment or vote as stored here: published. */
        private fun toLocalComment(c: CommentInfo): CommentDM {
            val comment = CommentDM()
            comment.aid = c.aid
            comment.mid = c.mid
            comment.mUid = c.mUid
            comment.uid = c.uid
            comment.toUid = c.toUid
            comment.commentType = c.commentType
            comment.operation = c.operation
            comment.content = c.content
            comment.taskId = c.taskId
            comment.createTime = c.createTime
            comment.isPublish = true
            return comment
        }

        /**
         * The moments cache sync's request for each list of users (comma separated ids; empty: all
         * the user sees) on the contact service, from the moment and comment change kept last.
         */
        @JvmStatic
        fun startRequest(controller: MomentsProtoController, userLists: Observable<String>): Observable<MomentsEntity> =
            userLists.flatMap { users -> controller.callStub(controller.getContactStub()).map(ContactRequestMapper(controller.syncRequest(users))) }
                .map { MomentsEntity(it) }
    }

    val tag = "MomentsProtoController$accountId"
    val fids: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val tasks = ConcurrentHashMap<String, DownloadCallbacks>()
    val progressMap = ConcurrentHashMap<String, Float>()
    private val sendQueue = DispatchQueue("momentsSend$accountId")
    private val uploadQueue = DispatchQueue("momentsUpload$accountId")
    private val coverQueue = DispatchQueue("momentsCover$accountId")
    private val disposables = CompositeDisposable()
    /** The uploads running, by their label. */
    private val uploads = ConcurrentHashMap<String, Disposable>()
    @Volatile
    private var latch = CountDownLatch(0)
    private var channel: ManagedChannel? = null

    @Synchronized
    private fun channel(): ManagedChannel {
        var c = channel
        if (c == null) {
            val address = AppContextHolder.getContext().getSharedPreferences("moments$accountId", Context.MODE_PRIVATE)
                .getString("MOMENTS_GRPC", "127.0.0.1:" + Integer.getInteger(PORT_PROPERTY, 3490))!!
            val host = address.substringBeforeLast(':')
            val port = address.substringAfterLast(':').toInt()
            c = OkHttpChannelBuilder.forAddress(host, port).usePlaintext().build()
            channel = c
        }
        return c!!
    }

    fun getStub() = OperatingStub(channel(), CallOptions.DEFAULT)

    fun getCommentStub() = CommentStub(channel(), CallOptions.DEFAULT)

    fun getContactStub() = ContactStub(channel(), CallOptions.DEFAULT)

    private val contactCache = ContactCache()

    fun contactManager() = contactCache

    /** The queue the cover is looked up on. */
    fun getCoverState() = coverQueue

    /** This account's notification centre. */
    val notificationCenter: NotificationCenter
        get() = NotificationCenter.getInstance(accountId)

    /** The moments services' token of this account; a call refused for its token clears it and is tried again (TokenRetryPredicate). */
    @Volatile
    var token = ""

    /** Whether a cover change is on its way. */
    @Volatile
    var running = false

    private val me: Int
        get() = UserConfig.getInstance(accountId).getClientUserId()

    fun getUploader() = UploadStub(channel(), CallOptions.DEFAULT)

    fun getDownloader() = DownloadStub(channel(), CallOptions.DEFAULT)

    fun getUploadQueue() = uploadQueue

    fun getLatch() = latch

    /** The stub, handed on on an io thread: the stubs' calls block or stream. */
    fun <T : Any> callStub(stub: T): Observable<T> = Observable.just(stub).subscribeOn(Schedulers.io())

    /** Keeps each subscription so that nothing runs on after the controller is cleaned up. */
    fun createObserver(): Consumer<Disposable> = Consumer { disposables.add(it) }

    fun getDisposables(): MutableMap<String, Disposable> = uploads

    fun cleanup() {
        disposables.clear()
        uploads.values.forEach { it.dispose() }
        uploads.clear()
        tasks.clear()
        progressMap.clear()
    }

    /** A call that failed for the connection (the server down or too slow) drops the channel: the next call connects again. */
    fun onTimeoutError(e: Throwable) {
        val code = io.grpc.Status.fromThrowable(e).code
        if (code == io.grpc.Status.Code.UNAVAILABLE || code == io.grpc.Status.Code.DEADLINE_EXCEEDED) {
            synchronized(this) {
                channel?.shutdownNow()
                channel = null
            }
        }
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

    @JvmOverloads
    fun sendUrlMoment(
        momentBuilder: MomentResponse.MomentBuilder, url: String, urlContent: String, urlFileKey: String, urlFileName: String,
        title: String, onSaved: (MomentDM) -> Unit, onPublishSuccess: (MomentDM) -> Unit, onError: (Exception) -> Any?,
        isResend: Boolean, resentMoment: MomentDM? = null
    ) {
        // The link's title is the label parseUrl handed out: its picture was stored under it. A
        // resend (MomentUrlFillCallback) sends the moment stored here again.
        momentBuilder.setUrl(url, urlContent, urlFileKey, urlFileName)
        val localMoment = resentMoment ?: saveLocalMoment(momentBuilder, ArrayList())
        localMoment.authLabel = title
        localMoment.save()
        if (!isResend) {
            SaveTextSuccessAction(this)()
        }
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

    /**
     * Shares a game to moments as the moment editor sends one: a game moment (type 7) with the
     * game's title as text, public (privacy 1), its icon and link (the fragment that shares it is not needed to send).
     */
    fun shareGame(game: org.welnovel.ui.ShareGameData, fragment: org.welnovel.ui.ActionBar.BaseFragment) {
        val builder = srv.schema.MomentResponse.newBuilder()
        builder.setContent(game.title)
        builder.setType(7)
        builder.setPrivacy("1")
        builder.setGame(srv.schema.GameParam.newBuilder().setGameId(game.type).setIconKey(game.icon).setGameUrl(game.link).build())
        sendGameMoment(builder, { }, { }, { e -> FileLog.e(e) }, false)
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
            requestLabel(localMoment, { e -> onError(e) }) { label ->
                AuthLabelCallback(localMoment, this, uploadTasks(files), momentBuilder, { e -> onError(e) }, onPublishSuccess)(label)
            }
        }
    }

    /** The pictures to upload, in order, each after its thumbnail. */
    private fun uploadTasks(files: List<File>): List<FileUploadTask> {
        val tasks = ArrayList<FileUploadTask>()
        files.forEachIndexed { index, file ->
            val gif = AndroidUtilities.isGif(file.path)
            val thumb = makeThumbnail(file)
            if (thumb != null) {
                tasks.add(FileUploadTask(thumb, index, true, false, gif))
            }
            tasks.add(FileUploadTask(file, index, false, index == files.size - 1, gif))
        }
        return tasks
    }

    fun sendVideoMoment(
        momentBuilder: MomentResponse.MomentBuilder, file: File, onSaved: (MomentDM) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Any?, isResend: Boolean
    ) {
        val localMoment = saveLocalMoment(momentBuilder, listOf(localFile(file, 2)))
        VideoTaskSavedLogger(this)()
        onSaved(localMoment)
        post(localMoment) { sendVideo(localMoment, momentBuilder, { e -> onError(e) }, onPublishSuccess) }
    }

    /** Under a new label, the video uploaded, then the moment published (VideoMomentPublisher). */
    private fun sendVideo(localMoment: MomentDM, momentBuilder: MomentResponse.MomentBuilder, onError: (Throwable) -> Unit,
                          onPublishSuccess: (MomentDM) -> Unit) {
        val file = File(localMoment.files[0].fileName)
        val videoInfo = MomentBuilderState()
        videoInfo.path = file.path
        requestLabel(localMoment, onError) { label ->
            VideoMomentPublisher(localMoment, this, videoInfo, file, file, onError, momentBuilder, onPublishSuccess)(label)
        }
    }

    /**
     * Uploads a video's bytes (FileTransferTask on the upload queue) under the label into the
     * stream, which reports the file once it is stored.
     */
    fun startUpload(videoInfo: MomentBuilderState, file: File, cacheFile: File, label: String, stream: StreamObserver<UploadRequest>,
                    onError: (Throwable) -> Unit) {
        try {
            val channel = FileInputStream(videoInfo.path ?: file.path).channel
            val request = UploadRequest.newBuilder().setLabel(label).setType(2).setFileSize(channel.size())
            uploadQueue.postRunnable(FileTransferTask(this, false, request, stream, channel, Ref.LongRef(), file.name, cacheFile.name, cacheFile, label))
        } catch (e: java.io.IOException) {
            stream.onError(e)
            onError(e)
        }
    }

    fun sendAudioMoment(
        momentBuilder: MomentResponse.MomentBuilder, file: File, onSaved: (MomentDM) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Any?, isResend: Boolean, wave: String, duration: Int
    ) {
        val localMoment = saveLocalMoment(momentBuilder, listOf(localFile(file, 3).apply {
            videoDuration = String.format(java.util.Locale.US, "%d:%02d", duration / 1000 / 60, duration / 1000 % 60)
        }))
        SaveAudioLogTask(this)()
        onSaved(localMoment)
        post(localMoment) {
            requestLabel(localMoment, { e -> onError(e) }) { label ->
                sendAudio(localMoment, momentBuilder, file, wave, duration, label, onPublishSuccess) { e -> onError(e) }
            }
        }
    }

    /** Uploads the recording with its waveform and duration under the label, then publishes the moment. */
    private fun sendAudio(localMoment: MomentDM, momentBuilder: MomentResponse.MomentBuilder, file: File, wave: String, duration: Int,
                          label: String, onPublishSuccess: (MomentDM) -> Unit, onError: (Exception) -> Unit) {
        val channel = FileInputStream(file).channel
        val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
        callStub(getUploader())
            .flatMap(AudioUploadStarter(this, localMoment, CHUNK, channel.size(), label, file, wave, duration, buffer))
            .doOnSubscribe(createObserver())
            .subscribe({
                channel.close()
                MomentSendAction(localMoment, this, momentBuilder, onError, onPublishSuccess)(label)
            }, { e ->
                channel.close()
                MomentSendFailureHandler(localMoment, this, onError)(e)
            })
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
                MomentSendStarter(localMoment, this, momentBuilder, onError, onPublishSuccess)(label)
            }
        }
    }

    /** Asks the upload service for the label a moment's files and the moment itself go under. */
    private fun requestLabel(localMoment: MomentDM, onError: (Exception) -> Unit, onLabel: (String) -> Unit) {
        callStub(UploadBlockingStub(channel(), CallOptions.DEFAULT))
            .map(UploadLabelMapper(UploadRequest.newBuilder().build()))
            .retry { count, e -> TokenRetryPredicate(this)(count, e) }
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
        localMoment.state = moment.privacy
        localMoment.stateList.addAll(moment.userList.split(',').filter { it.isNotEmpty() })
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
        moment.location?.let { localMoment.coordinate = CoordinateDM(it.name, it.address, it.latitude.toDouble(), it.longitude.toDouble()) }
        localMoment.files.addAll(files)
        localMoment.save()
        // its files are kept with it (under its task id), so that a resend finds them
        files.forEach {
            it.taskId = localMoment.taskId
            it.save()
        }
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
        return MomentRequestMapper(SendRequest.newBuilder().setMoment(momentBuilder.build()).setLabel(authLabel))(stub)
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
            val count = minOf(allocate, buffer.remaining())
            buffer.get(chunk, 0, count)
            val last = !buffer.hasRemaining()
            stream.onNext(request(last).setData(Base64.encodeToString(chunk, 0, count, Base64.NO_WRAP)).build())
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
                localMoment.files[i].save()
            }
        }
        localMoment.isSending = false
        localMoment.isPublish = true
        localMoment.save()
    }

    // ---- links and files ----

    @JvmOverloads
    fun parseUrl(url: String, onSuccess: (UrlParseResult) -> Unit, onError: (Throwable) -> Unit = ErrorLogger(this)) {
        callStub(getStub())
            .map(MomentUrlParseRequest(UrlParseRequest.newBuilder().setUrl(url)))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(MomentUrlParseSuccessCallback(onSuccess, this), onError)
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
        file: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit, onProgress: (Float) -> Unit = {},
        type: Int = 1, game: Boolean = false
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
            .doOnDispose {
                tmpFileChannel.close()
                tmp.delete()
            }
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

    // ---- the timeline and a user's moments ----

    /** The moments of the timeline kept here (own unsent ones too), newest first: pages of them. */
    fun queryMomentsPage(pages: Int): List<MomentDM> {
        val list = LitePal.where().order("postTime desc").find(MomentDM::class.java).take(pages * PAGE_SIZE)
        list.forEach { attachRows(it) }
        return ArrayList(list)
    }

    /** Reads a stored moment's files and comments back onto it. */
    private fun attachRows(moment: MomentDM) {
        moment.files.clear()
        moment.files.addAll(LitePal.where("taskId = ?", moment.taskId ?: "").order("id").find(MomentFileDM::class.java))
        moment.comments.clear()
        if (moment.mid != 0L) {
            for (comment in LitePal.where("mid = ?", moment.mid.toString()).order("createTime").find(CommentDM::class.java)) {
                moment.comments.add(comment)
            }
        }
    }

    /** Keeps the timeline's moments for the next start: a refresh replaces those kept before. */
    private fun cacheMoments(moments: List<MomentDM>, replace: Boolean) {
        if (replace) {
            resetMomentCache()
        }
        for (moment in moments) {
            LitePal.deleteAll(MomentDM::class.java, "mid = ?", moment.mid.toString())
            LitePal.deleteAll(MomentFileDM::class.java, "taskId = ?", moment.taskId)
            LitePal.deleteAll(CommentDM::class.java, "mid = ? and isPublish = ?", moment.mid.toString(), "1")
            moment.save()
            moment.files.forEach { it.save() }
            moment.comments.forEach { it.save() }
        }
    }

    /** Drops the timeline kept here; own moments and comments not sent yet stay. */
    fun resetMomentCache() {
        for (moment in LitePal.where("isPublish = ?", "1").find(MomentDM::class.java)) {
            LitePal.deleteAll(MomentFileDM::class.java, "taskId = ?", moment.taskId)
        }
        LitePal.deleteAll(MomentDM::class.java, "isPublish = ?", "1")
        LitePal.deleteAll(CommentDM::class.java, "isPublish = ?", "1")
    }

    fun sortMoments(moments: MutableList<MomentDM>) {
        moments.sortWith(MomentPostTimeComparator())
    }

    /**
     * A page of the timeline from the server: the newest (refresh, kept here for the next start)
     * or the one after the moment lastMid.
     */
    fun loadMomentsAsync(refresh: Boolean, lastMid: Long, lastUid: Int, onSuccess: (@JvmSuppressWildcards List<MomentDM>) -> Any?, onError: (Throwable) -> Any?) {
        queryMoments(MomentQuery(me, 0, if (refresh) 0 else lastMid, 0, PAGE_SIZE), { moments ->
            cacheMoments(moments, refresh)
            moments
        }, onSuccess, onError)
    }

    /**
     * A page of uid's moments: the newest (refresh; with withLocal, this user's own moments not
     * sent yet come first) or the one after the moment lastMid.
     */
    fun loadUserMoments(uid: Int, refresh: Boolean, withLocal: Boolean, lastMid: Long, pageIndex: Int,
                        onSuccess: (@JvmSuppressWildcards List<MomentDM>) -> Any?, onError: (Throwable) -> Any?) {
        queryMoments(MomentQuery(me, uid, if (refresh) 0 else lastMid, 0, PAGE_SIZE), { moments ->
            if (refresh && withLocal && uid == me) {
                val unsent = LitePal.where("isPublish = ?", "0").order("postTime desc").find(MomentDM::class.java)
                unsent.forEach { attachRows(it) }
                unsent + moments
            } else {
                moments
            }
        }, onSuccess, onError)
    }

    private fun queryMoments(query: MomentQuery, keep: (List<MomentDM>) -> List<MomentDM>, onSuccess: (@JvmSuppressWildcards List<MomentDM>) -> Any?,
                             onError: (Throwable) -> Any?) {
        callStub(getStub())
            .map { stub -> keep(stub.queryMoments(query).moments.map { toLocalMoment(this, it) }) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe({ onSuccess(it) }, ErrorLogForwarder(this) { onError(it) })
    }

    /** One moment (mid, of uid) from the server, handed over on the UI thread. */
    fun loadMomentDetail(uid: Int, mid: Long, onLoaded: (MomentDM) -> Any?, onError: (Throwable) -> Any?) {
        callStub(getStub())
            .map { it.getMoment(MomentQuery(me, uid, 0, mid, 1)) }
            .doOnSubscribe(createObserver())
            .subscribe(MomentFetchCallback(this) { onLoaded(it) }, { e -> AndroidUtilities.runOnUIThread { onError(e) } })
    }

    /** Deletes one of this user's moments on the server, and here. */
    fun deleteMoment(mid: Long, onSuccess: () -> Any?, onError: (Exception) -> Any?) {
        callStub(getStub())
            .map(OperatingRequestMapper(OperatingRequest(OperatingRequest.TYPE_DELETE, mid, me, me)))
            .map { result ->
                if (result.code != 200) {
                    throw Exception(result.message)
                }
                for (moment in LitePal.where("mid = ?", mid.toString()).find(MomentDM::class.java)) {
                    LitePal.deleteAll(MomentFileDM::class.java, "taskId = ?", moment.taskId)
                }
                LitePal.deleteAll(MomentDM::class.java, "mid = ?", mid.toString())
                LitePal.deleteAll(CommentDM::class.java, "mid = ?", mid.toString())
                result
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(MomentDeleteSuccessHandler(this, mid) { onSuccess() }, ExceptionWrapCallback({ onError(it) }, this))
    }

    // ---- comments and votes ----

    private fun newComment(moment: MomentDM, commentType: Int, operation: Int, content: String, toUid: Long): CommentDM {
        val comment = CommentDM()
        comment.mid = moment.mid
        comment.mUid = moment.uid.toInt()
        comment.uid = me
        comment.toUid = toUid.toInt()
        comment.commentType = commentType
        comment.operation = operation
        comment.content = content
        comment.taskId = UUID.randomUUID().toString()
        comment.createTime = ConnectionsManager.getInstance(accountId).currentTime
        comment.save()
        return comment
    }

    private fun commentInfo(comment: CommentDM): CommentInfo.Builder =
        CommentInfo.newBuilder().setMid(comment.mid).setMUid(comment.mUid).setUid(comment.uid)
            .setToUid(comment.toUid).setCommentType(comment.commentType).setOperation(comment.operation)
            .setContent(comment.content).setTaskId(comment.taskId)

    /**
     * A vote on a moment (operation 1 up, 2 down): stored here and handed over (onSaved), then
     * sent; once the server has it, published (onPublishSuccess). A vote the server refuses is
     * dropped here.
     */
    fun sendComment(moment: MomentDM, operation: Int, onSaved: (CommentDM) -> Any?, onPublishSuccess: (CommentDM) -> Any?,
                    onError: (Exception) -> Any?, isResend: Boolean) {
        val vote = newComment(moment, 2, operation, "", 0)
        if (!isResend) {
            onSaved(vote)
        }
        callStub(getCommentStub())
            .map(CommentRequestBuilder(commentInfo(vote)))
            .map(CommentInfoMapper(vote))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(VoteSuccessHandler(this, operation, moment) { onPublishSuccess(it) }, DeleteVoteOnErrorHandler(vote) { onError(it) })
    }

    /**
     * A comment on a moment, answering toUid (0: none): stored here and handed over (onSaved),
     * then sent; once the server has it, published (onPublishSuccess). One the server did not
     * take stays here, unsent.
     */
    fun sendComment(moment: MomentDM, text: String, toUid: Long, onSaved: (CommentDM) -> Any?, onPublishSuccess: (CommentDM) -> Any?,
                    onError: (Exception) -> Any?, isResend: Boolean) {
        val comment = newComment(moment, 1, 0, text, toUid)
        if (!isResend) {
            onSaved(comment)
        }
        callStub(getCommentStub())
            .map(CommentRequestBuilder(commentInfo(comment)))
            .map(CommentInfoMapper(comment))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(CommentPublishSuccessHandler(this, moment) { onPublishSuccess(it) }, WrapErrorCallback(this) { onError(it) })
    }

    /** Puts the vote on the moment in place of the one with its task id; one of this user's marks it voted. */
    fun applyVote(moment: MomentDM, vote: CommentDM) {
        moment.comments.removeAll { it.taskId == vote.taskId }
        moment.comments.add(vote)
        if (vote.uid == me) {
            if (vote.operation == 1) moment.isUpvote = true else moment.isDownvote = true
        }
    }

    /** applyVote on the listed moment the vote is of; its row in the timeline (index + 2), or -1. */
    fun applyVoteToList(moments: List<MomentDM>, vote: CommentDM): Int {
        val index = moments.indexOfFirst { it.mid == vote.mid }
        if (index < 0) {
            return -1
        }
        applyVote(moments[index], vote)
        return index + 2
    }

    private fun takeOwnVote(moment: MomentDM, operation: Int): CommentDM? {
        val vote = moment.comments.firstOrNull { it.commentType == 2 && it.operation == operation && it.uid == me }
            ?: return null
        moment.comments.remove(vote)
        if (operation == 1) moment.isUpvote = false else moment.isDownvote = false
        return vote
    }

    /** Undoes applyVoteToList: the vote leaves its moment; its row in the timeline (index + 2), or -1. */
    fun removeCommentLocally(moments: List<MomentDM>, vote: CommentDM): Int {
        val index = moments.indexOfFirst { it.mid == vote.mid }
        if (index < 0) {
            return -1
        }
        val moment = moments[index]
        moment.comments.removeAll { it.taskId == vote.taskId }
        if (vote.uid == me && vote.commentType == 2) {
            if (vote.operation == 1) moment.isUpvote = false else moment.isDownvote = false
        }
        return index + 2
    }

    /** Taking back this user's like failed: the moment shows it as liked again. */
    fun revertCancelUpvote(moment: MomentDM) {
        moment.isUpvote = true
    }

    /** Takes this user's like off the moment and hands it back; null when there is none. */
    fun takeOwnAddComment(moment: MomentDM): CommentDM? = takeOwnVote(moment, 1)

    /** Takes this user's dislike off the moment and hands it back; null when there is none. */
    fun takeOwnDeleteComment(moment: MomentDM): CommentDM? = takeOwnVote(moment, 2)

    /**
     * Takes back a comment (type 1), like (2) or dislike (3) aid of the moment mid of mUid. It
     * waits in the delete queue until the server has taken it back; one the server never had is
     * only dropped here.
     */
    fun retryTask(mid: Long, aid: Long, mUid: Long, type: Int, taskId: String, onSuccess: () -> Any?, onError: (Exception) -> Any?) {
        val queued = CommentDeleteQueue(mid, aid, mUid, type, taskId)
        queued.save()
        if (aid == 0L) {
            LitePal.deleteAll(CommentDM::class.java, "taskId = ?", taskId)
            queued.delete()
            onSuccess()
            return
        }
        deleteQueued(queued, { onSuccess() }) { e -> onError(e) }
    }

    /** Asks the server to take back a comment of the delete queue; once it has, it leaves the queue and this device. */
    fun deleteQueued(queued: CommentDeleteQueue, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        callStub(getCommentStub())
            .map { stub ->
                val response = stub.deleteComment(DeleteCommentRequest(queued.mid, queued.aid, queued.mUid.toInt(), me, queued.type))
                if (response.code != 200L) {
                    throw Exception(response.message)
                }
                response
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(DeleteCommentSuccessHandler(onSuccess, this, queued.taskId, queued.mid, queued.aid), WrapErrorCallback(this, onError))
    }

    // ---- resending ----

    /**
     * What this account left unsent (moments not published nor on their way, comments and votes
     * the server did not take, comments waiting to be taken back): sent again, one at a time.
     */
    fun resendPending() {
        val moments = LitePal.where("isPublish = ? and isSending = ?", "0", "0").order("postTime").find(MomentDM::class.java)
        moments.forEach { attachRows(it) }
        dispatchHasMoments(Ref.IntRef(), moments, this, Ref.IntRef())
        val comments = LitePal.where("isPublish = ? and aid = ?", "0", "0").find(CommentDM::class.java).filter { it.mid != 0L }
        dispatchEditComments(Ref.IntRef(), comments, this, Ref.IntRef())
        dispatchDeleteComments(Ref.IntRef(), LitePal.findAll(CommentDeleteQueue::class.java), this, Ref.IntRef())
    }

    /** Sends one moment again as its kind is sent; the pieces given finish it and dispatch the next one. */
    fun resend(moment: MomentDM, successResendCount: Ref.IntRef, waitingForSendList: MutableList<MomentDM>, errorResendCount: Ref.IntRef) {
        val builder = MomentResponse.newBuilder().setContent(moment.text ?: "").setType(moment.textTp).setPrivacy(moment.state ?: "1")
            .setUserList(moment.stateList.joinToString(","))
        if (moment.coordinate.lat != 0.0) {
            builder.setLocation(LocationParam.newBuilder().setName(moment.coordinate.name).setAddress(moment.coordinate.address)
                .setLatitude(moment.coordinate.lat.toFloat()).setLongitude(moment.coordinate.lng.toFloat()).build())
        }
        if (!moment.gameUrl.isNullOrEmpty()) {
            builder.setGame(srv.schema.GameParam.newBuilder().setIconKey(moment.gameIcon).setGameUrl(moment.gameUrl).build())
        }
        val files = moment.files.map { File(it.fileName) }
        when (moment.textTp) {
            6 -> parseUrl(moment.url, MomentUrlFillCallback(moment, this, builder, successResendCount, waitingForSendList, errorResendCount)) { e ->
                ResendRetryErrorCallback(errorResendCount, successResendCount, waitingForSendList, this)(Exception(e))
            }
            4 -> requestLabel(moment, ResendErrorHandler(errorResendCount, successResendCount, waitingForSendList, this)) { label ->
                AuthLabelCallback(moment, this, uploadTasks(files), builder, ResendErrorHandler(errorResendCount, successResendCount, waitingForSendList, this),
                    ResendMomentHandler2(successResendCount, this, waitingForSendList, errorResendCount))(label)
            }
            3 -> sendVideo(moment, builder, MomentResendErrorHandler(errorResendCount, successResendCount, waitingForSendList, this),
                MomentSentHandler(this, successResendCount, waitingForSendList, errorResendCount))
            5 -> requestLabel(moment, MomentResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this)) { label ->
                sendAudio(moment, builder, files[0], "", 0, label, MomentResendSuccessHandler(successResendCount, this, waitingForSendList, errorResendCount),
                    MomentResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this))
            }
            7 -> requestLabel(moment, ResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this)) { label ->
                MomentSendStarter(moment, this, builder, ResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this),
                    MomentResender(this, successResendCount, waitingForSendList, errorResendCount))(label)
            }
            else -> requestLabel(moment, ResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this)) { label ->
                MomentSendStarter(moment, this, builder, ResendErrorHandler2(errorResendCount, successResendCount, waitingForSendList, this),
                    ResendMomentHandler(successResendCount, this, waitingForSendList, errorResendCount))(label)
            }
        }
    }

    // ---- comment notifications ----

    /** A page of this user's comment notifications after offsetSeq (0: the newest): the list, whether any is on an own moment, the next offset. */
    fun fetchMessages(offsetSeq: Long, onSuccess: (@JvmSuppressWildcards List<CommentMsgInfo>, Boolean, Long) -> Any?, onError: (Throwable) -> Any?) {
        listMessages(CommentRequest.newBuilder().setUserId(me).setOffsetSeq(offsetSeq).setCount(20), MsgListLoadCallback { list, owner, seq ->
            onSuccess(list, owner, seq)
        }, onError)
    }

    /** This user's unread comment notifications, newest first. */
    fun fetchUnreadMessages(onSuccess: (@JvmSuppressWildcards List<CommentMsgInfo>) -> Any?, onError: (Throwable) -> Any?) {
        listMessages(CommentRequest.newBuilder().setUserId(me).setUnreadOnly(true).setCount(100), MsgListLoadCallback { list, _, _ ->
            onSuccess(list)
        }, onError)
    }

    private fun listMessages(request: CommentRequest.Builder, onList: (CommentMsgListResponse) -> Unit, onError: (Throwable) -> Any?) {
        callStub(getCommentStub())
            .map(CommentRequestMapper(request))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe({
                saveUnreadCount(it.unreadCount)
                onList(it)
            }, { e -> onError(e) })
    }

    /**
     * Loads this user's record from the contact service (the unread comment notifications, the
     * red dot) and keeps it, then tells the callback.
     */
    fun loadPrivacyContacts(callback: NotificationCallback) {
        callStub(getContactStub())
            .map(ContactRequestCall(ContactManager.ContactRequest.newBuilder().setUid(me)))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(ContactSelectedHandler(this, callback), RedPointErrorLogger(this))
    }

    /** Tells the contact service that this user blocked (or unblocked) uid: while blocked neither sees the other's moments. */
    fun blockContact(uid: Int, block: Boolean) {
        callStub(getContactStub())
            .map(BlockContactMapper(ContactManager.BlockContactRequest.newBuilder().setUserId(me).setUid(uid).setBlock(block)))
            .doOnSubscribe(createObserver())
            .subscribe(ContactCallbackAdapter(null), { FileLog.logError(accountId, "block of $uid not sent to moments", it) })
    }

    /** Marks this user's comment notifications read, and the unread count 0. */
    fun refreshUnreadCount() {
        sendQuery(false, { saveUnreadCount(0) }, { FileLog.logError(accountId, "notifications not marked read", it) })
    }

    /** Counts again when the notifications screen comes back. */
    fun syncOnResume() {
        loadPrivacyContacts {
            notificationCenter.postNotificationName(NotificationCenter.MOMENT_UNREAD_CLEAR,
                AppConfig3.getInstance().getMomentPrefs().getInt("momentUnreadMessageCount", 0))
        }
    }

    /** Deletes this user's comment notifications on the server. */
    fun clearMessages(onSuccess: () -> Any?, onError: (Throwable) -> Any?) {
        sendQuery(true, {
            saveUnreadCount(0)
            onSuccess()
        }, { onError(it) })
    }

    private fun sendQuery(clear: Boolean, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        callStub(getCommentStub())
            .map(org.welnovel.messenger.CommentRequest(CommentQuery.newBuilder().setUserId(me).setClear(clear)))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(CommentResultHandler(onSuccess, onError), onError)
    }

    private fun saveUnreadCount(count: Int) {
        val prefs = AppConfig3.getInstance().getMomentPrefs()
        val previous = prefs.getInt("momentUnreadMessageCount", 0)
        prefs.edit().putInt("momentUnreadMessageCount", count).apply()
        // The timeline's new-notifications row shows the count (MomentFragment, commentCountChanged).
        notificationCenter.postNotificationName(NotificationCenter.commentCountChanged, count, previous)
    }

    // ---- the moments cache sync ----

    /** The queue the cache sync keeps what the contact service answered on (CacheSyncResponseHandler). */
    val uploadState = DispatchQueue("momentsSync$accountId")

    /** The comments and votes the sync's page kept here (onContactUpdate). */
    val comments = ArrayList<CommentDM>()

    private val syncing = java.util.concurrent.atomic.AtomicBoolean()

    private fun syncPrefs() = AppContextHolder.getContext().getSharedPreferences("moments$accountId", Context.MODE_PRIVATE)

    fun syncRequest(users: String): ContactManager.ContactRequest.Builder = ContactManager.ContactRequest.newBuilder().setUid(me)
        .setLastMomId(syncPrefs().getLong("syncLastMomId", 0)).setLastId(syncPrefs().getLong("syncLastId", 0)).setUserList(users)

    /**
     * Brings the moments kept here up to date: the moments of the users (empty: all this user sees
     * on the timeline) and the comment changes after those kept, a page at a time, each kept by
     * CacheSyncResponseHandler, which asks for the next page while there is more.
     */
    fun syncUsers(users: ArrayList<String>) {
        if (!syncing.compareAndSet(false, true)) {
            return
        }
        RxHelper.mapToUser(this, Observable.just(users.joinToString(",")))
            .doOnSubscribe(createObserver())
            .subscribe({ CacheSyncResponseHandler(this)(it.response) }, { e ->
                FileLog.logError(accountId, "moments cache sync failed", e)
                onTimeoutError(e)
                restartState()
            })
    }

    /** The page's moments kept here, with their comments and votes. */
    fun handleContactInfo(response: ContactManager.ContactResponse) {
        cacheMoments(response.momList.map { toLocalMoment(this, it) }, false)
    }

    /** Another user's comment or vote on one of this user's moments changed: the red point is counted again. */
    fun handleContactMessages(response: ContactManager.ContactResponse) {
        if (response.commList.any { it.comment.mUid == me && it.comment.uid != me }) {
            fetchUnreadMessages(CommentListIgnorer, RedPointErrorLogger(this))
        }
    }

    /** New moments kept here: an open timeline loads again. */
    fun forwardContactUpdate(response: ContactManager.ContactResponse) {
        if (response.momCount > 0) {
            AndroidUtilities.runOnUIThread { notificationCenter.postNotificationName(NotificationCenter.momentsReloadAll) }
        }
    }

    /** A comment or vote there: kept with its moment, in place of the one of its id or task id. */
    fun onContactUpdate(comm: ContactManager.Comm) {
        val remoteComment = comm.comment
        if (LitePal.where("mid = ?", remoteComment.mid.toString()).findFirst(MomentDM::class.java) == null) {
            return
        }
        LitePal.deleteAll(CommentDM::class.java, "aid = ? or (taskId = ? and taskId != '')", remoteComment.aid.toString(), remoteComment.taskId)
        val comment = toLocalComment(remoteComment)
        comment.save()
        comments.add(comment)
    }

    /** A comment or vote taken back: gone from here too. */
    fun updateContactState(comm: ContactManager.Comm) {
        LitePal.deleteAll(CommentDM::class.java, "aid = ?", comm.comment.aid.toString())
    }

    /** The newest moment and comment change kept: the next sync goes on after them. */
    fun handleContactResponse(response: ContactManager.ContactResponse) {
        syncPrefs().edit().putLong("syncLastMomId", response.lastMomId).putLong("syncLastId", response.lastId).apply()
    }

    /** The sync's pass is over: the next one may start. */
    fun restartState() {
        FileLog.info(tag, "cache sync kept ${comments.size} comments")
        syncing.set(false)
    }

    // ---- privacy settings ----

    /**
     * uid's privacy settings: those stored here at once (onLocal, when there are), then the
     * server's (onLoaded), stored here.
     */
    fun loadPrivacySettings(uid: Int, onLocal: SettingCallback, onLoaded: SettingCallback, onError: ErrorCallback) {
        LitePal.where("uid = ?", uid.toString()).findFirst(SettingDM::class.java)?.let { onLocal.onSettingLoaded(it) }
        callStub(getContactStub())
            .map(SettingsQueryRequest(ContactManager.ContactSettings.newBuilder().setUserId(uid)))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(PrivacySettingSaver(uid, onLoaded), DelegateErrorCallback(onError))
    }

    /** Saves this user's privacy settings on the server, then here (onSaved). */
    fun saveSettings(settings: ContactManager.ContactSettings.Builder, onSaved: SettingCallback, onError: ErrorCallback) {
        callStub(getContactStub())
            .map { it.updateSettings(settings.build()) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(SettingFetchCallback(onSaved, onError), ErrorDelegateCallback(onError))
    }

    // ---- covers ----

    /** uid's album cover as a file: the one known here at once, then the server's when it changed. */
    fun queryCover(uid: Int, onSuccess: (File) -> Any?, onError: (Throwable) -> Any?) {
        val known = LitePal.where("uid = ?", uid.toString()).find(CoverDM::class.java)
        MomentCoverLoader(this, uid, MomentFileDM(), { onError(it) }, { onSuccess(it) }, known)(known)
    }

    /** Makes the picture this user's album cover: uploaded, then set on the server, then kept here. */
    fun updateCover(file: File, onSuccess: () -> Any?, onError: (Exception) -> Any?) {
        val task = CoverChangeTaskDM()
        task.uid = me
        task.filePath = file.path
        task.changing = true
        val cover = CoverDM()
        cover.uid = me
        running = true
        callStub(UploadBlockingStub(channel(), CallOptions.DEFAULT))
            .map(UploadLabelMapper(UploadRequest.newBuilder().build()))
            .doOnSubscribe(createObserver())
            .subscribe(ChangeCoverHandler(this, task, file, CHUNK, cover) {
                CoverChangeCompleteAction(this, task)()
                onSuccess()
            }) { e ->
                ResetFlagErrorHandler(this)(Exception(e))
                AndroidUtilities.runOnUIThread { onError(Exception(e)) }
            }
    }

    /** The request that makes the picture uploaded under the label this user's cover. */
    fun lookupMoment(label: String): CoverRequest.Builder = CoverRequest.newBuilder().setUid(me).setLabel(label)

    fun saveCoverChange(task: CoverChangeTaskDM) {
        task.save()
    }

    /** A cover change that failed: kept, no longer on its way, to be tried again. */
    fun handleCoverChangeTask(task: CoverChangeTaskDM) {
        task.changing = false
        task.save()
        running = false
    }

    /** The changed cover kept here, its picture copied under its key. */
    fun uploadCover(cover: CoverDM, file: File, response: CoverResponse) {
        cover.coverKey = response.fileKey
        cover.fileName = response.fileName
        cover.createTime = response.createTime
        cover.saveOrUpdate("uid = ?", cover.uid.toString())
    }

    /** Copies the cover's picture under its key into files/moments, then hands the copy over. */
    fun saveCoverFile(key: String, name: String, onSaved: (File) -> Unit) {
        val task = LitePal.where("uid = ?", me.toString()).findFirst(CoverChangeTaskDM::class.java) ?: return
        val ext = name.substring(name.lastIndexOf('.').let { if (it < 0) name.length else it })
        val target = File(File(AppContextHolder.getContext().filesDir, "moments").apply { mkdirs() }, key + ext)
        File(task.filePath).copyTo(target, true)
        onSaved(target)
    }

    // ---- albums and files ----

    /** uid's latest pictures (at most count): those kept here at once, then the server's, kept here. */
    fun loadAlbumList(uid: Int, count: Int, onSuccess: AlbumListCallback, onError: ErrorCallback) {
        val known = LitePal.where("userId = ?", uid.toString()).find(AlbumInfo::class.java)
        if (known.isNotEmpty()) {
            onSuccess.onAlbumsLoaded(known)
        }
        callStub(getStub())
            .map(SendRequestStub(AlbumRequest(uid, count)))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(createObserver())
            .subscribe(SaveAlbumsOnSuccess(uid, onSuccess), ErrorForwarder2(onError))
    }

    /** One picture of an album on this device (downloaded by its key). */
    fun uploadAlbumFile(album: AlbumInfo, onSuccess: FileCallback, onError: ErrorCallback) {
        val file = MomentFileDM()
        file.fileKey = album.fid
        file.fileName = album.fid + album.name.substring(album.name.lastIndexOf('.').let { if (it < 0) album.name.length else it })
        downloadFile(file, AlbumFileReadyCallback(onSuccess, album), ErrorForwarder2(onError))
    }

    /** A video's thumbnail on this device (downloaded by its key). */
    @JvmOverloads
    fun loadThumbnail(video: MomentFileDM, onSuccess: (File) -> Any?, onError: (Throwable) -> Any? = {}) {
        val thumb = MomentFileDM()
        thumb.type = 1
        thumb.fileKey = video.thumbnailFileKey
        thumb.fileName = video.thumbnailFileKey + ".jpg"
        downloadFile(thumb, { onSuccess(it) }, { onError(it) })
    }

    /** The picture of a moment file kept on this device, decoded small; null when it is not here. */
    fun resolveFileBitmap(file: MomentFileDM): Bitmap? = file.fileIfExist?.let { decodeBitmap(it, true) }

    /** Whether the file of the key is being downloaded. */
    fun hasFile(fid: String): Boolean = tasks.containsKey(fid)

    /** How far the file of the key has come down, 0 to 100. */
    fun getFileProgress(fid: String): Float = (progressMap[fid] ?: 0f) * 100

    /** Stops what this account's moments are doing and closes the connection; the next call connects again. */
    @Synchronized
    fun reset() {
        cleanup()
        channel?.shutdownNow()
        channel = null
    }
}
