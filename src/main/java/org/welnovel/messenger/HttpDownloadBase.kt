/*
 * Base for HTTP downloaders that supplies TLS helpers and a coroutine task that finds a URL's
 * total size. The task gets a media token for an account, waiting on a monitor until the token
 * request's callback signals. It then sends a ranged GET with the token as a cookie and reads the
 * total from the Content-Range header, passing it to a listener. A 401 reruns the task with a
 * forced token refresh, and other failures rerun it without one; both draw on one retry counter
 * capped by MAX_RETRIES. Subclasses implement the DownloadCallback methods.
 */
package org.welnovel.messenger

import android.annotation.SuppressLint
import com.google.android.gms.common.util.Base64Utils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.welnovel.tgnet.ApiTypes

@SuppressLint("CustomX509TrustManager")
abstract class HttpDownloadBase : DownloadCallback{

    /**
     * Single-element array passed to SSLContext.init. Building it constructs the delegate trust
     * manager, so each HttpDownloadBase instance does that work once, at creation.
     */
    private val trustManagers = arrayOf<TrustManager>(TrustAllX509TrustManager())

    /**
     * Shared by every GetContentLengthHttpTask of this instance when it configures HTTPS
     * connections.
     */
    protected val hostnameVerifier: HostnameVerifier = TrustAllHostnameVerifier()

    // Replaces the connection's socket factory and returns the previous one
    protected fun installTrustAllSocketFactory(connection: HttpsURLConnection): SSLSocketFactory? {
        // Captured before replacement so the caller gets it back even when building the new
        // context fails; on failure the connection keeps this factory.
        val originalSocketFactory = connection.sslSocketFactory
        try {
            val sc = SSLContext.getInstance("TLS")
            // A null key-manager array means no client certificate is offered.
            sc.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sc.socketFactory
            connection.sslSocketFactory = sslSocketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return originalSocketFactory
    }

    // Checks certificate chains against the platform's default trust store
    class TrustAllX509TrustManager : X509TrustManager {
        /**
         * Initialising with a null KeyStore loads the platform default trust anchors; first()
         * throws if the factory yields no X509TrustManager.
         */
        private val delegate: X509TrustManager = TrustManagerFactory
            .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(x509Certificates: Array<X509Certificate?>?, s: String?) {
            delegate.checkClientTrusted(x509Certificates, s)
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(x509Certificates: Array<X509Certificate?>?, s: String?) {
            delegate.checkServerTrusted(x509Certificates, s)
        }
        override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
    }

    // Checks host names with the platform's default verifier
    class TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean =
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    protected inner class GetContentLengthHttpTask(val currentAccount: Int, val url: String) : CoroutineScope {
        override val coroutineContext: CoroutineContext = Dispatchers.IO

        private val lock = Object()
        var listener: ContentLengthListener? = null
        fun start(force: Boolean = false) {
            // Each call launches a new coroutine on Dispatchers.IO, so the blocking token wait and
            // the network I/O stay off the caller's thread.
            launch() {
                val token = getMediaToken(force)
                fetchContentLength(token)
            }
        }

        private fun openConnection(token: String): HttpURLConnection? {
            try {
                // A random value is appended to the URL
                val connection = URL(url + kotlin.random.Random.nextInt()).openConnection()
                if (connection is HttpURLConnection) {
                    // The 5000 ms limit covers connecting only; no read timeout is set here.
                    connection.connectTimeout = 5000
                    connection.requestMethod = "GET"
                    if (connection is HttpsURLConnection) {
                        installTrustAllSocketFactory(connection)
                        connection.hostnameVerifier = hostnameVerifier
                    }
                    connection.setRequestProperty("Cookie", "token=" + token)
                    // An open-ended range asks for a partial response whose Content-Range header
                    // carries the full resource size.
                    connection.setRequestProperty("Range", "bytes=0-")
                    return connection
                }
                return null
            } catch (e: Exception) {
                return null
            }
        }

        private fun fetchContentLength(token: String) {
            // A null connection, from a non-HTTP URL or an exception while opening, ends the
            // attempt with no retry and no listener call.
            val connection = openConnection(token) ?: return
            try {
                connection.connect()
                if (connection.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Forces a fresh media token on the rerun, since the cached one was rejected.
                    retry(true)
                } else {
                    // The total length follows the "/" in the Content-Range header
                    val contentRange = connection.getHeaderField("Content-Range")
                    if (contentRange != null) {
                        // For example, "bytes 0-999/1000" yields 1000. A non-numeric total makes
                        // toInt throw, which lands in the catch below, and a missing header gives
                        // no callback.
                        listener?.onContentLength(contentRange.substring(contentRange.indexOf("/") + 1).toInt())
                    }
                }
            } catch (e: Exception) {
                // Any failure restarts the whole task without forcing a new token, up to MAX_RETRIES times.
                retry(false)
            } finally {
                // Runs after retry has already launched the next coroutine, which opens its own
                // connection.
                connection.disconnect()
            }
        }

        // Blocks until a new media token arrives when none is cached or a refresh is forced
        private fun getMediaToken(force: Boolean): String {
            // wait releases this monitor, which lets onTokenResponse acquire it and call notify to
            // wake this coroutine's thread.
            synchronized(lock) {
                val token = FileLoader.getInstance(currentAccount).mediaToken
                if (token.isNullOrEmpty() || force) {
                    MessagesController.getInstance(currentAccount).requestMediaToken {
                        onTokenResponse(this, it)
                    }
                    lock.wait()
                }
            }
            // Read again after the wait, so it returns whatever the callback stored, or the
            // earlier value if the response was not a MomentToken.
            return FileLoader.getInstance(currentAccount).mediaToken
        }

        private fun onTokenResponse(task: GetContentLengthHttpTask, response: Array<out Any?>){
            // Only the first element of the callback arguments is inspected.
            val response = response[0]
            if (response is ApiTypes.MomentToken) {
                // The token bytes are cached as URL-safe Base64 without padding, the form later
                // sent in the Cookie header.
                val token = Base64Utils.encodeUrlSafeNoPadding(response.token)
                FileLoader.getInstance(task.currentAccount).mediaToken = token
            }
            // Notify runs regardless of response type, so a non-token reply still releases the
            // waiting coroutine.
            synchronized(task.lock) {
                task.lock.notify()
            }
        }

        /**
         * Never reset, so all reruns of this task share one budget: after three restarts, further
         * failures are dropped.
         */
        @Volatile
        private var retries = 0

        private fun retry(force: Boolean) {
            if (retries >= MAX_RETRIES) return
            retries++
            start(force)
        }

    }

    /**
     * Reports progress as a Float, status as an Int code, and a possibly null output file.
     */
    interface DownloadListener2 {
        fun onProgressUpdate(task: HttpDownloadBase, progress: Float)
        fun onStatusChanged(task: HttpDownloadBase, status: Int)
        fun onFinished(task: HttpDownloadBase, output: File?)
    }

    interface ContentLengthListener {
        /**
         * Called on the IO dispatcher thread, not the caller's thread.
         */
        fun onContentLength(length: Int)
    }

    companion object {
        /**
         * Cap on reruns per GetContentLengthHttpTask instance.
         */
        const val MAX_RETRIES = 3

        /**
         * Byte counts: 1 MB is 1,048,576 bytes, so SIZE_10MB is 10,485,760.
         */
        const val SIZE_1MB = 1024 * 1024
        const val SIZE_2MB = 2 * SIZE_1MB
        const val SIZE_10MB = 10 * SIZE_1MB
    }

    /**
     * Redeclared abstract, so each concrete downloader must implement these DownloadCallback
     * members.
     */
    abstract override fun onCancel()
    abstract override fun onProgress(task: DataListener?, progress: Int)
    abstract override fun onStart(task: DataListener?)
}
