/*
 * Checks for app updates and downloads the update APK with a progress notification. checkUpdate
 * posts device details to a check URL, decrypts the reply into update info and broadcasts an
 * UpdateMsg through NotificationCenter; checkProtocolUpdate does the same over ConnectionsManager.
 * startDownload runs a DownloadTask that resumes or restarts the APK file and reports progress
 * back through a DownloadListener. notificationBuilder is shared state: it is non-null only while
 * a download notification is showing, and downloadApk, startDownload and checkProtocolUpdate all
 * refuse to start while it is set.
 */
package org.welnovel.messenger

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import android.os.Build

import androidx.core.app.NotificationCompat

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays

import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject
import org.welnovel.messenger.okhttp.HttpMethod
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.okhttp.RequestParams
import org.welnovel.messenger.okhttp.builder.RequestBuilder2
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.messenger.ApkFileUtils

import com.google.gson.Gson

class UpdateController {
    /**
     * Background queue where progress notifications are built, so that Notification.build() stays
     * off the UI thread.
     */
    private val updateQueue: DispatchQueue
    private var notificationManager: NotificationManager? = null
    /**
     * Set by showDownloadNotification and cleared in onDownloadFinished, so a non-null value marks
     * a download in progress.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Set and cleared by DownloadTask on the UI thread; checkUpdate reads it to skip checks during
     * a download.
     */
    private var isDownloading = false
    /**
     * Time of the last progress notification, used to throttle updates to one per second.
     */
    private var lastProgressTime: Long = 0

    companion object {
        /**
         * Shared instance, created lazily by the SingletonHolder object.
         */
        val instance: UpdateController
            get() = SingletonHolder.controller
        //最新版本
        var isUpdateRequired = false
        //有新版本
        var hasNewUpdate = false

        const val NOTIFICATION_ID = 1000

        /**
         * Download results passed to DownloadListener.onFinish; STATE_IN_PROGRESS only appears
         * inside downloadFile, where it triggers a restart.
         */
        const val STATE_FAILED = 0
        const val STATE_SUCCESS = 1
        const val STATE_IN_PROGRESS = 2
    }

    /**
     * Result of an update check, posted as the checkUpdateResult notification payload.
     */
    class UpdateMsg {

        private var isUpdate = false
        private var description: String
        private var versionName: String
        private var url: String
        private var isForceUpdate = false

        /**
         * Builds a "no update" message with empty description, version and URL, and no forced
         * update.
         */
        constructor(isUpdate: Boolean) {
            this.isUpdate = isUpdate
            description = ""
            versionName = ""
            url = ""
            isForceUpdate = false
        }

        constructor(isUpdate: Boolean, des: String, versionName: String, url: String, isForceUpdate: Boolean) {
            this.isUpdate = isUpdate
            this.description = des
            this.versionName = versionName
            this.url = url
            this.isForceUpdate = isForceUpdate
        }

        fun setUpdate(update: Boolean) {
            isUpdate = update
        }

        fun setDescription(description: String) {
            this.description = description
        }

        fun setVersionName(versionName: String) {
            this.versionName = versionName
        }

        fun setUrl(url: String) {
            this.url = url
        }

        fun setForceUpdate(forceUpdate: Boolean) {
            isForceUpdate = forceUpdate
        }


        fun getDescription(): String {
            return description
        }

        fun getUrl(): String {
            return url
        }

        fun getVersionName(): String {
            return versionName
        }

        fun isForceUpdate(): Boolean {
            return isForceUpdate
        }

        fun isUpdate(): Boolean {
            return isUpdate
        }
    }

    init {
        updateQueue = DispatchQueue("updateQueue")
    }

    fun setDownloading(downloading: Boolean) {
        isDownloading = downloading
    }

    /**
     * Runs the HTTP check on the io scheduler and decrypts and parses the reply there, then
     * delivers the result on the main thread; isInit suppresses the broadcast when there is
     * nothing new.
     */
    @SuppressLint("CheckResult")
    fun checkUpdate(isInit: Boolean) {
        // While an APK download is running, the check is skipped and the user gets a toast
        // instead.
        if (isDownloading) {
            FileLog.d("apk downloading, checkUpdate return")
            AndroidUtilities.showToast(LocaleController.getString("pt_apk_downloading", R.string.pt_apk_downloading))
            return
        }
        Observable.create<ByteArray> {
            try {
                val checkUrl = UrlConfig.getInstance().getCheckUrl()
                val request = buildCheckRequest(checkUrl)
                // The call runs synchronously, which is fine because this block is subscribed on
                // Schedulers.io(); any exception is turned into an onError.
                handleResponse(OkHttpHelper.getInstance(null).getClient().newCall(request).execute(), it)
            } catch (ex: Exception) {
                ex.printStackTrace()
                it.onError(Throwable(ex.message))
            }
        }
                .subscribeOn(Schedulers.io())
                .map { t: ByteArray ->
                    val gson = Gson()
                    // The body is laid out as a 16-byte IV followed by ciphertext; a body shorter
                    // than 16 bytes makes the second copyOfRange throw, and that reaches the error
                    // handler below.
                    val iv = Arrays.copyOfRange(t, 0, 16)
                    val data = Arrays.copyOfRange(t, 16, t.size)
                    val decrpytBytes = Utilities.decrypt(data, "AAAABBBBCCCCDDDD", iv)
                    val updateInfo = gson.fromJson(String(decrpytBytes), UpdateInfo::class.java)
                    // The flag is written here on the io thread, before the result is delivered on
                    // the main thread.
                    hasNewUpdate = !updateInfo.uptodate
                    if (hasNewUpdate) {
                        // Description lines are joined with newlines and no trailing one, so ["Fix
                        // A", "Fix B"] becomes "Fix A\nFix B"; a null list gives "".
                        var des = ""
                        if (null != updateInfo.des) {
                            for (i in updateInfo.des.indices) {
                                des += updateInfo.des[i]
                                if (i != updateInfo.des.size - 1) {
                                    des += "\n"
                                }
                            }
                        }
                        // This check never marks an update as forced.
                        UpdateMsg(true, des, updateInfo.version, updateInfo.url, false)
                    } else {
                        UpdateMsg(false)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ updateResult ->

                    if (updateResult?.isUpdate() != true && isInit) {
                        // On the initial check a "no update" result is dropped silently; explicit
                        // checks always post, so the UI can report that the app is up to date.
                        return@subscribe
                    }
                    NotificationCenter.getInstance().postNotification(NotificationCenter.checkUpdateResult, updateResult)
                }) { e ->
                    FileLog.d("request version response failed ${e?.message}")
                    // Failures are posted as a null UpdateMsg, so listeners must handle null as a
                    // failed check.
                    NotificationCenter.getInstance().postNotification(NotificationCenter.checkUpdateResult, null as UpdateMsg?)
                }

    }

    /**
     * Builds the POST sent to the check URL with platform, channel, ABI and the installed
     * versionName; ForceUpdate is always sent as true here.
     */
    private fun buildCheckRequest(url: String): Request {
        val requestBuilder = RequestBuilder2()
        requestBuilder.setMethod(HttpMethod.POST)
        requestBuilder.setUrl(url)
        val bodyParams = RequestParams()
        val context = ApplicationLoader.appContext
        val packageManager = context.packageManager
        bodyParams.put("ForceUpdate", true)
        bodyParams.put("Platform", "Android")
        bodyParams.put("Channel", NetworkUtils.getChannel())
        bodyParams.put("BuildVersion", 13763)
        bodyParams.put("abi", AndroidUtilities.getAbi())
        // getPackageInfo can throw; that exception is caught in checkUpdate's create block and
        // becomes onError.
        bodyParams.put("Version", packageManager.getPackageInfo(context.packageName, 0).versionName)
        requestBuilder.setParams(bodyParams)
        return OkHttpHelper.createRequest(requestBuilder).build()
    }

    private fun handleResponse(response: Response, emitter: ObservableEmitter<ByteArray>) {
        if (response.isSuccessful) {
            // Only 2xx responses reach here, and the whole body is read into memory before
            // decryption.
            emitter.onNext(response.body!!.bytes())
        } else {
            response.close()
            // The error text is the status code followed directly by the reason phrase, for
            // example "404Not Found".
            emitter.onError(Throwable("${response.code}${response.message}"))
        }
    }

    fun isDownloading(): Boolean {
        return isDownloading
    }

    /**
     * Posts a determinate 0% notification under NOTIFICATION_ID and replaces notificationBuilder
     * with a new builder each call.
     */
    fun showDownloadNotification(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (notificationManager == null) {
            notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        notificationBuilder = NotificationCompat.Builder(activity, "download")
        // Notification channels exist from Android O onward; the low-importance "download" channel
        // keeps progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val downChannel = NotificationChannel("download", "Nimbus update",
                    NotificationManager.IMPORTANCE_LOW)
            notificationManager?.createNotificationChannel(downChannel)
        }
        notificationBuilder?.setChannelId("download")
        notificationBuilder?.setContentTitle(LocaleController.getString("Downloading", R.string.Downloading))
                ?.setContentText("0%")
                ?.setSmallIcon(R.drawable.notification)
        //大于0左能进度条
        notificationBuilder?.setProgress(100, 0, false)
        notificationBuilder?.let {
            notificationManager?.notify(UpdateController.NOTIFICATION_ID, it.build())
        }
    }

    /**
     * Ignored while a download notification is active; a null url throws through the !! operator,
     * and a null activity does nothing.
     */
    fun startDownload(activity: Activity?, url: String?) {
        if (notificationBuilder != null) {
            return
        }
        if (activity != null) {
            // The listener connects the task to the notification: onStart shows it, onProgress
            // updates it with throttling, and onFinish removes it.
            downloadApk(object : DownloadListener {
                override fun onStart() {
                    showDownloadNotification(activity)
                }

                override fun onProgress(progress: Float) {
                    throttleProgressNotification(progress)
                }

                override fun onFinish(state: Int?, fileName: String) {
                    onDownloadFinished(state, fileName)
                }
            }, url!!)

        }
    }

    /**
     * Clearing notificationBuilder first re-enables new downloads and makes any queued throttled
     * update skip its notify.
     */
    private fun onDownloadFinished(state: Int?, fileName: String) {
        notificationBuilder = null
        // Any state other than success or failure, including null, leaves the notification
        // untouched.
        if (state == STATE_SUCCESS) {
            //下载完成后关闭进度条
            notificationManager?.cancel(UpdateController.NOTIFICATION_ID)
            //广播提示点击安装
            NotificationCenter.getInstance().postNotification(NotificationCenter.apkDownloaded, fileName)
        } else if (state == STATE_FAILED) {
            notificationManager?.cancel(UpdateController.NOTIFICATION_ID)
        }
    }

    /**
     * The local file name is the last "/" segment of the URL, so ".../files/app.apk" is saved as
     * "app.apk".
     */
    fun downloadApk(downloadListener: DownloadListener, url: String) {
        if (BuildInfo.selfUpdateDisabled) {
            return
        }
        if (notificationBuilder != null) {
            return
        }
        val fileName = url.split("/").last()
        DownloadTask(downloadListener, fileName).execute(url)
    }

    interface DownloadListener {
        fun onStart()

        fun onProgress(progress: Float)

        fun onFinish(state: Int?, fileName: String)
    }

    /**
     * Holds the instance so it is only created on first access to UpdateController.instance.
     */
    private object SingletonHolder {
        val controller = UpdateController()
    }

    /**
     * Drops updates that arrive within 1000 ms of the last shown one, builds the notification on
     * updateQueue, and posts it on the UI thread.
     */
    private fun throttleProgressNotification(percent: Float) {
        if (System.currentTimeMillis() - lastProgressTime < 1000) {
            return
        }
        lastProgressTime = System.currentTimeMillis()
        updateQueue.postRunnable {
            notificationBuilder?.let {
                it.setProgress(100, percent.toInt(), false)
                it.setContentText("${percent.toInt()}%")
                val notification = it.build()
                AndroidUtilities.runOnUIThread {
                    // Notifies only if the builder is still the current one, so an update queued
                    // before the download finished cannot bring back a cancelled notification.
                    if (notificationBuilder === it) {
                        notificationManager?.notify(NOTIFICATION_ID, notification)
                    }
                }
            }
        }
    }

    /**
     * Runs the download off the UI thread; the Float progress is a 0–1 fraction and the Int result
     * is one of the STATE constants.
     */
    private inner class DownloadTask(val listener: DownloadListener?, val fileName: String) : AsyncTask<String, Float, Int>() {
        override fun onProgressUpdate(vararg values: Float?) {
            super.onProgressUpdate(*values)
            // Turns the 0–1 fraction into a percentage, so 0.42 becomes 42.
            listener?.onProgress(values[0]!! * 100)
        }

        /**
         * @return 0: failed, 1: success
         */
        override fun doInBackground(vararg strings: String): Int {
            val downloadUrl = strings[0]
            var result = STATE_FAILED
            // ApkFileUtils maps the file name to the local APK path that is checked for an
            // earlier, complete or partial download.
            val targetFile = ApkFileUtils.getApkFile(fileName)
            val contentLength = fetchContentLength(downloadUrl)
            when {
                targetFile.exists() -> when {
                    // An existing file whose size equals the server's Content-Length counts as
                    // done without any network read; a length of -1 never matches.
                    contentLength > 0 && targetFile.length() == contentLength.toLong() -> {   // check has downloaded whole file
                        result = STATE_SUCCESS
                        setDownloading(false)
                    }
                    // A partial file whose first bytes match the server copy is resumed; any other
                    // existing file leads to clearApkFiles and a fresh download.
                    isPartialMatch(downloadUrl, targetFile) -> return downloadFile(downloadUrl, targetFile, contentLength)
                    else -> {
                        ApkFileUtils.clearApkFiles()
                        return downloadFile(downloadUrl, targetFile, contentLength)
                    }
                }

                else -> {
                    ApkFileUtils.clearApkFiles()
                    return downloadFile(downloadUrl, targetFile, contentLength)
                }
            }
            return result
        }

        /**
         * Opens a connection only to read the Content-Length header; it returns -1 when the header
         * is missing or the request throws.
         */
        private fun fetchContentLength(downloadUrl: String): Int {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(downloadUrl)
                connection = url.openConnection() as HttpURLConnection
                connection!!.setConnectTimeout(30 * 1000)
                connection!!.setReadTimeout(30 * 1000)
                return connection!!.getContentLength()
            } catch (e: Exception) {
                FileLog.e(e)
            } finally {
                connection?.disconnect()
            }
            return -1
        }

        /**
         * Files of 1 MB or less always return false, so they are never resumed. Larger ones are
         * compared with the server over their first 500 bytes, fetched with a Range request, and
         * are only accepted when the server answers 206 Partial Content.
         */
        fun isPartialMatch(url: String, file: File): Boolean {
            if (file.length() > 1024 * 1024) {
                val range = if (file.length() > 500) 500 else file.length().toInt()
                val fileContent = ByteArray(range)
                val onlineFileContent = ByteArray(range)

                var connection: HttpURLConnection? = null
                var result = false
                try {
                    FileInputStream(file).use { inputStream ->
                        inputStream.read(fileContent)
                    }
                    connection = URL(url).openConnection() as HttpURLConnection
                    connection!!.setConnectTimeout(30 * 1000)
                    connection!!.setReadTimeout(30 * 1000)
                    connection!!.setRequestProperty("Range", "bytes=0-$range")
                    if (connection!!.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        connection!!.getInputStream().read(onlineFileContent)
                        connection!!.getInputStream().close()
                        result = Arrays.equals(fileContent, onlineFileContent)
                    }
                    return result
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    connection?.disconnect()
                }
            }
            return false
        }

        /**
         * Appends to targetFile from its current length. When the server ignores the Range header,
         * the method calls clearApkFiles and starts again; exceptions are swallowed and leave the
         * result as failed.
         */
        fun downloadFile(url: String, targetFile: File, length: Int): Int {
            var result = STATE_FAILED
            var contentLength = length
            val output: RandomAccessFile?
            var connection: HttpURLConnection? = null

            // Opening in "rw" mode creates the file if it is missing, so a new download starts
            // here with length 0.
            output = RandomAccessFile(targetFile, "rw")
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection!!.setConnectTimeout(30 * 1000)
                connection!!.setReadTimeout(30 * 1000)
                // Only a non-empty file is resumed; the Range header then asks for bytes from the
                // current length to the end.
                val isDownloadPartial = targetFile.exists() && targetFile.length() > 0
                if (isDownloadPartial) {
                    connection!!.setRequestProperty("Range", "bytes=${targetFile.length()}-")
                }
                val buffer = ByteArray(4096)
                var count = 0
                var total: Long = 0

                // The length from fetchContentLength is reused when known; otherwise this
                // connection's header is used.
                if (contentLength < 0) {
                    contentLength = connection!!.getContentLength()
                }
                // Data is written either for a fresh request or for a resumed one the server
                // answered with 206 Partial Content.
                if ((isDownloadPartial && connection!!.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) || !isDownloadPartial) {
                    // total starts at the bytes already on disk, so the progress covers the whole
                    // file: resuming 3 MB of a 10 MB file reports about 0.3 after the first chunk.
                    total = targetFile.length()
                    output.seek(targetFile.length())
                    while (true) {
                        count = connection!!.getInputStream().read(buffer)
                        if (count == -1) break
                        total += count.toLong()
                        output.write(buffer, 0, count)
                        this.publishProgress(total * 1f / contentLength)
                    }
                    result = STATE_SUCCESS
                }
                // A resumed request answered without 206 means the server sent the whole file
                // rather than the rest, so it is marked for a restart.
                if (isDownloadPartial && connection!!.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    result = STATE_IN_PROGRESS
                }
            } catch (e: Exception) {
            } finally {
                output?.close()
                connection?.disconnect()
            }

            // Both files are closed before this point, so the retry can reopen targetFile after
            // clearApkFiles.
            if (result == STATE_IN_PROGRESS) {
                ApkFileUtils.clearApkFiles()
                result = downloadFile(url, targetFile, contentLength)
            } else if (result == STATE_FAILED) {
                ApkFileUtils.clearApkFiles()
                FileLog.e("Apk download failed, $url")
            }

            return result
        }


        /**
         * Runs on the UI thread before doInBackground, so isDownloading is set and the
         * notification appears before any progress arrives.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            setDownloading(true)
            listener?.onStart()
        }


        /**
         * Runs on the UI thread with the final state, so onFinish and the notification changes
         * happen there.
         */
        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            setDownloading(false)
            listener?.onFinish(result, fileName)
        }

    }

    /**
     * Sends the update check as an ApiTypes.SourceMessage through ConnectionsManager instead of
     * HTTP; only a PopupMessage reply is posted, and it always counts as a new update.
     */
    fun checkProtocolUpdate() {
        if (BuildInfo.selfUpdateDisabled) {
            return
        }
        if (notificationBuilder != null) {
            return
        }
        FileLog.d("protocolUpdate ")
        val request = ApiTypes.SourceMessage()
        try {
            val context = ApplicationLoader.appContext
            val packageManager = context.packageManager
            val jsonObject = JSONObject()
            jsonObject.put("ForceUpdate", false)
            jsonObject.put("Platform", "Android")
            // Unlike buildCheckRequest, this request sends a fixed "001" Channel and the
            // NetworkUtils channel under "romChannel", with ForceUpdate set to false.
            jsonObject.put("Channel", "001")
            jsonObject.put("romChannel", NetworkUtils.getChannel())
            jsonObject.put("BuildVersion", 13763)
            jsonObject.put("abi", AndroidUtilities.getAbi())
            jsonObject.put("Version", packageManager.getPackageInfo(context.packageName, 0).versionName)
            request.source = jsonObject.toString()
            ConnectionsManager.getInstance().sendRequest(request, { response, error ->

                if (response is ApiTypes.PopupMessage && error == null) {
                    // The text is split on "*" and trailing empty pieces are removed, so "Fix
                    // A*Fix B*" becomes "Fix A\nFix B".
                    val description = response.text.split("\\*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    var des = ""
                    for (i in description.indices) {
                        des += description[i]
                        if (i != description.size - 1) {
                            des += "\n"
                        }
                    }
                    // The popup flag from the response becomes the forced-update flag.
                    val updateMsg = UpdateMsg(true, des, response.version, response.url, response.popup)
                    // hasNewUpdate is set and the result is posted on the UI thread, where
                    // NotificationCenter listeners expect it.
                    AndroidUtilities.runOnUIThread {
                        hasNewUpdate = true
                        NotificationCenter.getInstance().postNotification(NotificationCenter.checkUpdateResult, updateMsg)
                    }
                } else if (error != null) {
                    FileLog.e("autocheckupdate error ${error.code}-${error.text}")
                }

            }, 9)
        } catch (e: Exception) {
            e.printStackTrace()
            FileLog.d("update connnect " + e.message)
        }
    }


}
