/*
 * Holds one shared OkHttpClient and one RSA public key, both built once when the object is first
 * used. The client has 120-second connect, read and write timeouts. Its SSL socket factory gets
 * its trust decisions from the platform's default X.509 trust manager.
 */
package app.dns

import android.util.Base64
import okhttp3.OkHttpClient
import org.welnovel.messenger.HttpDownloadBase.TrustAllX509TrustManager
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object HttpClientProvider {
    /**
     * A failure while building this client fails initialization of the whole object, so publicKey
     * also becomes unreachable.
     */
    val client: OkHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .sslSocketFactory(try {
            val sslContext = SSLContext.getInstance("SSL")
            // A null key manager argument means no client certificate is offered. This trust
            // manager and the one passed to OkHttp come from separate defaultTrustManager calls.
            sslContext.init(null, arrayOf<TrustManager>(defaultTrustManager()), SecureRandom())
            sslContext.socketFactory
        } catch (e: Exception) {
            // Setup failures from getInstance or init are rethrown unchecked, which aborts object
            // initialization.
            throw RuntimeException(e)
        }, defaultTrustManager()).build()

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted certificates.
        factory.init(null as KeyStore?)
        // first throws NoSuchElementException if the factory yields no X509TrustManager.
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    // RSA public key, X.509-encoded and Base64-wrapped
    val publicKey: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
        X509EncodedKeySpec(
            Base64.decode(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDa2RJXMztrRlBgmjOSKk5mMaoW" +
                    "yiutw4QmFxUWsRlAvzsJdcxIICLfyMrNQyLc2V95K72VcmII8mMfgGwxiRsyP2Qn" +
                    "jcL9OWCJ2pVSwvosvsAoQCiVSuLEeXKXD6IfHbr8UDew5RPRjJ8yqmPyvbBZPYrH" +
                    "U8U6S+Fir1KmrxmXHQIDAQAB",
            Base64.DEFAULT)
        )
    )
}
