/*
 * Finds fallback server addresses for the messenger's connection and hands them on to be applied.
 * Config servers are reached two ways: createConfigRequest builds an AES-encrypted JSON request
 * that sendUdpRequest or sendTcpRequest delivers, and parseConfigResponse turns the AES-encrypted
 * JSON reply into a BackupAddressInfo; createUdpProbeRequest and parseUdpResponse use a separate
 * RC4-based binary format. getDohAddressInfo derives a single address from a DNS-over-HTTPS
 * answer. Entry points such as refreshConfig and checkAddressAsync launch on the application
 * scope, update the shared status field, and pass any config found to saveBackupConfig, which
 * hands it to connectAddress.
 */
package org.welnovel.messenger

import android.util.Base64
import androidx.annotation.Keep
import app.dns.HttpClientProvider
import com.google.gson.Gson
import model.ExtraData
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.welnovel.mtr.TraceRoute
import org.welnovel.tgnet.ByteStream
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.moment.UrlConfig

object ObtainAddress {
    private val baiduUrl = "https://www.baidu.com"
    private val googleUrl = "https://www.google.com"
    /**
     * Set to true when ConfigCheck begins a config-server lookup.
     */
    private var isProbing = false
    var lastCheckTime = 0L
    /** Set while a backup-address connect (connectBackupAddressWork) runs. */
    var probing = false
    /**
     * Flag given to every IPv4 address decoded by parseAddressList, the same value as
     * AddressInfo's default.
     */
    private val defaultFlag = 0
    const val FLAG_BIT_1: Short = 1
    const val FLAG_BIT_2: Short = 2
    const val FLAG_BIT_4: Short = 4
    const val FLAG_BIT_8: Short = 8
    /**
     * The flag ConnectBackupAddressLaunch passes to checkBackupAddress for configs that come from
     * the config servers.
     */
    const val FLAG_BIT_16: Short = 16
    var dataCenter : DataCenter? = null

    /**
     * Window of 4000 ms after lastCheckTime during which isRecentlyCheckedStatic reports a recent
     * check.
     */
    private const val TIMEOUT_WAIT_MS = 1000 * 4
    private var traceRoute = TraceRoute()

    /**
     * One candidate config. overValue is "tls" or "tcp": parseUdpResponse sets it from a flag
     * byte, parseConfigResponse copies the server's "over" string. ipList holds IPv4 entries and
     * ipv6List holds IPv6 entries; UDP-probe and DoH configs leave ipv6List empty.
     */
    data class BackupAddressInfo(
        val version: String,
        val overValue: String,
        val messageTlsInfo: TLS, val mediaTlsInfo: TLS,
        var ipList: ArrayList<AddressInfo>,
        val ipv6List: ArrayList<AddressInfo> = ArrayList()
    )

    /**
     * Progress of the latest lookup, held in status. NETWORK_DISABLE is set only by ConfigCheck
     * when no network is available, and DONING is set whenever a lookup starts.
     */
    enum class ConfigStatus {
        NETWORK_DISABLE,
        DONE,
        FAILURE,
        DONING
    }

    @Keep
    data class Cause constructor(
        val errNo: Int = 0, val errStr: String = "", val srvHost: String,
        val over: String, val costTime: Long = 0, val use:String
    )

    @Keep
    data class AddressInfo(val address: String, val port: Int, val flag: Int = 0)

    private var status = ConfigStatus.DONING

    val currentStatus: ConfigStatus
        get() {
            return status
        }

    private const val IPV6_FLAG = 0x01

    /**
     * 刷新 config
     */
    fun refreshConfig(currentAccount: Int) {
        // Returns at once; the check runs on the application scope, so callers learn the outcome
        // only through currentStatus.
        ApplicationLoader.appScope.launch {
            ConfigCheck(currentAccount)
        }
    }

    /**
     * Sets NETWORK_DISABLE and stops when there is no network. Otherwise it marks DONING, waits
     * for the network address check to finish, then tries the config servers up to five times. The
     * result becomes DONE or FAILURE. Unlike ConnectBackupAddressLaunch, the config is applied
     * without passing it through checkBackupAddress first.
     */
    private suspend fun ConfigCheck(currentAccount: Int){
        val currentPhone = UserConfig.getInstance(currentAccount).currentUser?.phone
        FileLog.info("start connect backup address init:${BuildVars.VERSION_NAME} currentAccount:$currentAccount timestamp:${System.currentTimeMillis()} phone=$currentPhone")
        if (!ConnectionsManager.isNetworkAvailable()) {
            FileLog.info( "network is disable")
            status = ConfigStatus.NETWORK_DISABLE
            return
        }
        status = ConfigStatus.DONING
        // 检测域名
        launchDnsCheck(currentAccount)

        isProbing = true
        val errorType = ConnectionsManager.getkeepConnectionType(currentAccount)
        // Positional arguments: errNo is the keep-connection type, errStr the value from
        // AccountInfo.getVNumber, srvHost a UrlConfig entry, over empty, costTime 0, and use
        // "service start".
        val cause = Cause(errorType , AccountInfo.getVNumber(ApplicationLoader.appContext) , UrlConfig.getInstance().get(-5), "", 0, "service start")
        val configInfo = getBackupAddressInfo(currentAccount, cause)
        if (configInfo == null) {
            status = ConfigStatus.FAILURE
            return
        } else {
            status = ConfigStatus.DONE
        }
        saveBackupConfig(currentAccount, configInfo)
    }

    /**
     * withContext suspends the caller until getNetworkCheckAddress finishes on the IO dispatcher,
     * so ConfigCheck queries the config servers only after this check has run.
     */
    private suspend fun launchDnsCheck(currentAccount: Int) = withContext(Dispatchers.IO) {
        getNetworkCheckAddress(currentAccount)
    }

    /**
     * connect backup address
     * cause: connection error cause
     * force: skip when a check was started recently
     * */
    fun checkAddressAsync(currentAccount: Int, force: Boolean = true, cause: Cause?) {
        // Returns early only when force is true and the last check is less than 4000 ms old. With
        // force false the lookup always launches.
        if (isRecentlyCheckedStatic() && force) {
            FileLog.info("waiting connect previous address")
            return
        }
        ApplicationLoader.appScope.launch {
            ConnectBackupAddressLaunch(cause, force, currentAccount)
        }
    }

    /** A fresh config from the config servers, checked and applied (a connect that may not reuse the cached addresses). */
    suspend fun requestConfigInfo(currentAccount: Int, cause: Cause?) = ConnectBackupAddressLaunch(cause, false, currentAccount)

    /**
     * Makes a single fetch with no retries. If the fetch fails, status becomes FAILURE and
     * saveBackupConfig receives null, which does nothing. If a config arrives but
     * checkBackupAddress rejects it, status becomes FAILURE and nothing is applied. Only a config
     * that passes the check sets DONE and is applied.
     */
    private suspend  fun ConnectBackupAddressLaunch(cause: Cause?, force: Boolean, currentAccount: Int){
        if (cause != null) {
            FileLog.info("start connect backup address $force err type:${cause.errNo} errorStr:${cause.errStr} use:${cause.use}")
        } else {
            FileLog.info("start connect backup address $force add preference filter")
        }
        status = ConfigStatus.DONING
        val remoteConfig = fetchBackupConfig(currentAccount, cause)
        var status_ = ConfigStatus.DONE
        if (remoteConfig == null) {
            status_ = ConfigStatus.FAILURE
            FileLog.info("START CONNECT BACKUP ADDRESS NET ERROR $currentAccount")
        } else if (!checkBackupAddress(currentAccount, FLAG_BIT_16, remoteConfig)) {
            // This writes the shared status directly; status_ is still DONE at this point, which
            // is the value the log line prints.
            status = ConfigStatus.FAILURE
            FileLog.info("check backup address error:$status_  phone=${cause?.use}")
            return
        }
        status = status_
         saveBackupConfig(currentAccount, remoteConfig)
    }

    /**
     * execution udp config server
     * @param addressInfo config server ip info
     * @return response raw data
     */
    fun sendUdpRequest(addressInfo: AddressInfo, data: ByteArray): ByteArray? {
        return try {
            // use closes the socket on every path, including the early return inside the block.
            DatagramSocket().use { socket ->
                val address = InetAddress.getByName(addressInfo.address)
                val packet = DatagramPacket(data, data.size, address, lookupPort(addressInfo))
                val buffer = ByteArray(1024)
                // 超时 3s
                socket.soTimeout = 3*1000
                socket.send(packet)
                var receivePacket = DatagramPacket(buffer, 0, buffer.size)
                do {
                    socket.receive(receivePacket)
                } while (receivePacket.length == 0)
                val response = ByteArray(receivePacket.length)
                System.arraycopy(buffer, 0, response, 0, response.size)
                return response
            }
        } catch (e: Exception) {
            FileLog.error("udp receive error:$addressInfo", e)
            null
        }
    }

    /**
     * Writes the whole request, then collects the reply until the peer closes the stream (read
     * returns -1). A 3 s read timeout ends the reply only after some bytes have arrived. A timeout
     * before any data is rethrown, caught below, and turned into null.
     */
    private fun sendTcpRequest(addressInfo: AddressInfo, data: ByteArray): ByteArray? {
        var socket: Socket? = null
        try {
            socket = Socket(addressInfo.address, lookupPort(addressInfo))
            socket.soTimeout = 1000 * 3
            val inputStream = socket.getInputStream()
            val outputStream = socket.getOutputStream()
            outputStream.write(data)
            outputStream.flush()
            val buffer = ByteArray(1024)
            var bytesRead: Int
            val inputOutPutStream = ByteArrayOutputStream()
            do {
                bytesRead = try {
                    inputStream.read(buffer)
                } catch (e: SocketTimeoutException) {
                    // Mapping the timeout to -1 ends the loop and keeps the bytes already
                    // collected as the complete reply.
                    if (inputOutPutStream.size() > 0) -1 else throw e
                }
                if (bytesRead > 0) {
                    inputOutPutStream.write(buffer, 0, bytesRead)
                }
            } while (bytesRead >= 0)
            inputOutPutStream.flush()
            return inputOutPutStream.toByteArray()
        } catch (e: Exception) {
            FileLog.error("tcp receive error:$addressInfo", e)
        } finally {
            socket?.use { it.close() }
        }
        return null
    }

    private fun isUrlReachable(url: String): Boolean {
        return ConnectionsManager.isUrlReachable(url)
    }

    /**
     * The port a config lookup or probe below goes to: the one the code names, or the port the system
     * property messenger.backup.port gives (the stand-in's, on this machine).
     */
    const val LOOKUP_PORT_PROPERTY = "messenger.backup.port"

    /**
     * Integer.getInteger reads the named system property as an int and falls back to the entry's
     * own port when the property is absent or not a number.
     */
    private fun lookupPort(addressInfo: AddressInfo): Int = Integer.getInteger(LOOKUP_PORT_PROPERTY, addressInfo.port)

    fun isRecentlyCheckedStatic(): Boolean {
        // Example: with lastCheckTime 10,000 and a current time of 13,500, the difference is
        // 3,500, which is under 4,000, so this returns true.
        return System.currentTimeMillis() - lastCheckTime < TIMEOUT_WAIT_MS
    }

    /**
     * Runs applyDatacenterAddressJob on the Default dispatcher and suspends until it completes.
     */
    suspend fun updateDataCenter(currentAccount: Int, center: DataCenter) = withContext(Dispatchers.Default) {
        applyDatacenterAddressJob(center, currentAccount)
    }

    /**
     * The Boolean from connectAddress is returned here, but saveBackupConfig discards it.
     */
    private suspend fun verifyBackupConfig(currentAccount: Int, configInfo: BackupAddressInfo): Boolean = withContext(Dispatchers.IO) {
        connectAddress(configInfo, currentAccount)
    }

    /**
     * Phone number paired with a time value; ExtraData is the marker type shared by the other
     * small records in this object.
     */
    class PhoneTimeRecord(val phoneNo: String, val time: Long) : ExtraData
    /**
     * check backup address info with the given flag.
     **/
    private suspend fun checkBackupAddress(currentAccount: Int, flag: Short, backupAddressInfo: BackupAddressInfo): Boolean = withContext(Dispatchers.Default) {
        backupAddressCheck(flag, backupAddressInfo, currentAccount)
    }

    /**
     * A network check's result (flag: which lookup gave it): recorded, and when it holds an address that
     * answers, applied as the config servers' would be.
     */
    suspend fun checkBackupAddressStatic(currentAccount: Int, flag: Int, backupAddressInfo: BackupAddressInfo?) {
        // A null result is only logged. A non-null result is applied only when checkBackupAddress
        // accepts it under the flag the caller passed.
        FileLog.info("network check $flag result $backupAddressInfo")
        if (backupAddressInfo != null && checkBackupAddress(currentAccount, flag.toShort(), backupAddressInfo)) {
            saveBackupConfig(currentAccount, backupAddressInfo)
        }
    }

    /** Applies a config a lookup found: its addresses become the data centre the app connects to (null: nothing changes). */
    suspend fun saveBackupConfig(currentAccount: Int, configInfo: BackupAddressInfo?) {
        // Suspends until verifyBackupConfig has finished connecting with the config.
        if (configInfo != null) {
            verifyBackupConfig(currentAccount, configInfo)
        }
    }

    /**
     * get backup config from config server, tried up to 5 times.
     *
     * @param currentAccount current user account id
     * @param cause connection error cause
     *
     * @return Should be [BackupAddressInfo].
     */
    private suspend fun getBackupAddressInfo(currentAccount: Int,
                                             cause: Cause?
    ): BackupAddressInfo? {
        // Makes one fetch, then up to four more at 1 s intervals, so five at most. Trace: the
        // first fetch leaves 4 attempts; the loop fetches at 4, 3, 2 and 1, and at 0 it breaks.
        // When every fetch fails, the final break comes after one more 1 s delay, and the method
        // returns null.
        var attemptsLeft = 5
        var result: BackupAddressInfo? = null
        if (attemptsLeft > 0) {
            result =  fetchBackupConfig(currentAccount, cause)
            attemptsLeft--
        }
        while (result == null) {
            FileLog.info("no response config count:$attemptsLeft")
            delay(1000)
            // The result == null test is always true inside this loop, so attemptsLeft alone
            // decides between fetching and breaking.
            result =  if (result == null && attemptsLeft > 0) {
                fetchBackupConfig(currentAccount, cause)
            } else {
               break
            }
            attemptsLeft--
        }
        FileLog.info("getBackupAddressInfo end configInfo=${result}")
        return result
    }

    /**
     * getAddressFromConfig does the network work, so it runs on the IO dispatcher.
     */
    suspend fun fetchBackupConfig(currentAccount: Int, cause: Cause?): BackupAddressInfo? = withContext(Dispatchers.IO) {
        getAddressFromConfig(currentAccount, cause)
    }

    /**
     * create request raw bytes
     * @param currentAccount current account
     * @param cause connection error cause
     * @param udpOrTcp 1:udp   2:tcp
     * */
    private fun createConfigRequest(currentAccount: Int, cause: Cause?, udpOrTcp: Int): ByteArray {
        // Builds the request body. "use" falls back to "dhc" when the cause or its use is empty.
        // phoneNo is empty unless hasValidPhone accepts the user. userId is empty when no user is
        // signed in. The cause fields go under "connect", with 0 or "" when the cause is null.
        // udpOrTcp affects only the log line.
        val version = AndroidUtilities.getVersionInfo().versionName
        val userConfig = UserConfig.getInstance(currentAccount)
        val phone = if (UserObjectUtils.hasValidPhone(userConfig.currentUser)) {
            userConfig.currentUser?.phone
        } else {
            ""
        }

        val currentTime = ConnectionsManager.getInstance(currentAccount).currentTime.toString()
        val userId = userConfig.currentUser?.id?.toString() ?: ""

        val keyId = ConnectionsManager.getInstance(currentAccount).keyId
        val rootJson = JSONObject()
        var useType = if (com.blankj.utilcode.util.StringUtils.isEmpty(cause?.use)) {
            "dhc"
        } else cause?.use
        rootJson.putOpt("use", useType)
        rootJson.putOpt("v", version)
        rootJson.putOpt("phoneNo", phone)
        rootJson.putOpt("userId", userId)
        rootJson.putOpt("keyId", keyId.toString())
        rootJson.putOpt("time", currentTime)
        val ossJson = JSONObject()
        ossJson.put("errNo", cause?.errNo ?: 0)
        ossJson.put("errStr", cause?.errStr ?: "")
        ossJson.put("srvHost", cause?.srvHost ?: "")
        ossJson.put("over", cause?.over ?: "")
        ossJson.put("costTime", cause?.costTime ?: 0)
        rootJson.putOpt("connect", ossJson)
        FileLog.info("from createConfigRequest ${if(udpOrTcp == 1) "udp" else "tcp"} keyId=${keyId} cause=${rootJson}")
        val data = rootJson.toString().toByteArray(Charsets.UTF_8)
        // The same bytes serve as both AES key and CBC IV. The server's reply is decrypted with a
        // different key in parseConfigResponse.
        val key = "93C26CA2470836D2".toByteArray(Charsets.UTF_8)
        val iv = key.clone()
        val encryptBytes = Utilities.aesCbcEncrypt(data, key, iv)
        // The ciphertext is sent after a one-byte ASCII "a" prefix.
        val head = "a".toByteArray(Charsets.UTF_8)
        val requestData = ByteArray(head.size + encryptBytes.size)
        System.arraycopy(head, 0, requestData, 0, head.size)
        System.arraycopy(encryptBytes, 0, requestData, head.size, encryptBytes.size)
        return requestData
    }

    /**
     * Builds a request, sends it over UDP, and parses the reply. A null reply, an exception, or an
     * unusable config all give null; thrown exceptions are logged through ExceptionLog. The
     * userInfo string is built only for the log.
     */
    fun requestUdpBackupAddress(currentAccount: Int, addressInfo: AddressInfo, cause: Cause?): BackupAddressInfo? {
        try {
            val data = createConfigRequest(currentAccount, cause, 1)
            val respData = sendUdpRequest(addressInfo, data)
            if (respData != null) {
                val userInfo = "keyId=${ConnectionsManager.getInstance(currentAccount)?.keyId ?: ""} phone=${UserConfig.getInstance(currentAccount).currentUser?.run {
                    if (UserObjectUtils.hasValidPhone(this)) this.phone else ""
                } ?: ""}"
                FileLog.info("execution udp request success $userInfo cause=$cause")
                return parseConfigResponse(respData, 1)
            }
        } catch (e: Exception) {
            ExceptionLog.logException("get config backup address error:", e)
        }
        return null
    }

    /**
     * The TCP twin of requestUdpBackupAddress. Only the transport and the udpOrTcp marker passed
     * to createConfigRequest and parseConfigResponse differ.
     */
    fun requestTcpBackupAddress(currentAccount: Int, addressInfo: AddressInfo, cause: Cause?): BackupAddressInfo? {
        try {
            val data = createConfigRequest(currentAccount, cause, 2)
            val respData = sendTcpRequest(addressInfo, data)
            if (respData != null) {
                val userInfo = "keyId=${ConnectionsManager.getInstance(currentAccount)?.keyId ?: ""} phone=${UserConfig.getInstance(currentAccount).currentUser?.run {
                    if (UserObjectUtils.hasValidPhone(this)) this.phone else ""
                } ?: ""}"
                FileLog.info("execution tcp request success $userInfo cause=$cause")
                return parseConfigResponse(respData, 2)
            }
        } catch (e: Exception) {
            ExceptionLog.logException("execution tcp request error:", e)
        }
        return null
    }

     /**
      * Uses the RC4 probe format, not the AES config request. Exceptions from parsing, such as a
      * missing JSON array in the reply, are logged here and turn into null.
      */
     fun requestUdpConfig(addressInfo: AddressInfo): BackupAddressInfo? {
        try {
            val data = createUdpProbeRequest()
            val resultData = sendUdpRequest(addressInfo, data)
            if (resultData == null) {
                FileLog.info("from udp content is null $addressInfo")
                return null
            }
            return parseUdpResponse(resultData)
        } catch (e: Exception) {
            FileLog.error("form udp error",e)
        }
        return null
    }

    /**
     * The payload is JSON with "tt" (UTC seconds minus 60000), "sys" 1000 and "ver" (the app
     * version). It is RC4-encrypted and framed as a 4-byte length followed by the ciphertext, both
     * written by ByteStream.
     */
    private fun createUdpProbeRequest(): ByteArray {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val time: Long = utc.timeInMillis / 1000 - 60000
        val infoObject = JSONObject()
        infoObject.put("tt", time) // UTC 时间戳, 单位 s
        infoObject.put("sys", 1000)
        infoObject.put("ver", AndroidUtilities.getVersionInfo().versionName)
        val rpcEnctypt = "ssgggeee########\$@#%%%%%%%%%%Q@##@#\$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%\$\$\$\$\$\$\$\$\$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%\$#####@#@!"
        val encryptBytes = Utilities.rc4Encrypt(
            rpcEnctypt.toByteArray(),
            infoObject.toString().toByteArray()
        )
        // The buffer is sized exactly for the 4-byte length plus the ciphertext, and it is
        // released once its bytes have been copied out.
        val byteStream = ByteStream(encryptBytes.size + 4)
        byteStream.writeInt32(encryptBytes.size)
        byteStream.writeBytes(encryptBytes)
        val data = byteStream.toByteArray()
        byteStream.release()
        return data
    }

    private fun parseUdpResponse(resultData: ByteArray): BackupAddressInfo? {
        // The reply is JSON in which "v" and "over" are URL-safe Base64 of RC4 ciphertext. The
        // version is a little-endian short at byte offset 6 of "v"; any value other than 1 or 2
        // rejects the whole reply. The byte at offset 6 of "over" picks "tls" when it is 0 and
        // "tcp" otherwise.
        val rootObject = JSONObject(String(resultData))
        val rpcEnctypt =
            "ssgggeee########\$@#%%%%%%%%%%Q@##@#\$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%\$\$\$\$\$\$\$\$\$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%\$#####@#@!@".toByteArray()
        val data: ByteArray = Utilities.rc4Decrypt(
            rpcEnctypt,
            Base64.decode(rootObject.optString("v"), Base64.URL_SAFE)
        )
        val version = readVersion(data)
        if (version.toInt() != 1 && version.toInt() != 2) {
            return null
        }
        val ipEnctypt =
            "ssgggeee########\$@#%%%%%%%%%%Q@##@#\$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%\$\$\$\$\$\$\$\$\$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%\$#####@#@!@".toByteArray()
        val overData: ByteArray =
            Utilities.rc4Decrypt(ipEnctypt, Base64.decode(rootObject.optString("over"), Base64.URL_SAFE))
        val flag = readFlag(overData)
        // getJSONArray throws when "sn", "msn" or "ip" is missing, so parseAddressList's and
        // parseTlsInfo's null checks are not reached from here.
        val sn = parseTlsInfo(rootObject.getJSONArray("sn"))
        val msn = parseTlsInfo(rootObject.getJSONArray("msn"))
        val addresses = parseAddressList(rootObject.getJSONArray("ip"))
        val info = BackupAddressInfo(version.toString(),
            if (flag == 0) "tls" else "tcp",
            sn, msn,
            addresses.first, addresses.second)
        FileLog.info("from udp $info")
        return info
    }

    /**
     * Each entry is decrypted and read little-endian. It skips 4 bytes, reads a one-byte version,
     * skips 2 bytes, and decodes version-0 entries as a 4-byte IP integer followed by a 2-byte
     * port; entries with any other version are dropped. The second list of the pair is always
     * empty.
     */
    private fun parseAddressList(jsonArray: JSONArray?): Pair<ArrayList<AddressInfo>, ArrayList<AddressInfo>> {
        if (jsonArray == null) {
            return Pair(ArrayList(), ArrayList())
        }
        val result = ArrayList<AddressInfo>()
        val rpcEnctypt =
            "ssgggeee########\$@#%%%%%%%%%%Q@##@#\$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%\$\$\$\$\$\$\$\$\$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%\$#####@#@!@".toByteArray()
        val size = jsonArray.length()
        for (i in 0 until size) {
            val encAddr = jsonArray.getString(i)
            val addrDecData: ByteArray? =
                Utilities.rc4Decrypt(rpcEnctypt, Base64.decode(encAddr, Base64.URL_SAFE))
            if (addrDecData != null) {
                val buffer = ByteBuffer.wrap(addrDecData)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                buffer.position(4)
                val version = buffer.get()
                buffer.position(buffer.position() + 2)
                if (version.toInt() == 0) {
                    val ipAddr = AndroidUtilities.intIP2StringIP(buffer.int)
                    val port = buffer.short
                    val flag = defaultFlag
                    if (ipAddr.isNotEmpty() && port.toInt() != 0) {
                        // Masking turns the signed short back into 0 to 65535. Example: port bytes
                        // 0xBB 0x01 read as 0x01BB, which is 443, and a short of -1 becomes 65535.
                        // Entries with an empty IP string or port 0 are skipped.
                        result.add(AddressInfo(ipAddr, port.toInt() and 0xFFFF, flag))
                    }
                }
            }
        }
        return Pair(result, ArrayList())
    }

    /**
     * Reads a little-endian 2-byte length and then that many bytes. A negative length, or one
     * longer than the bytes left, makes the buffer read throw.
     */
    private fun readLengthPrefixedString(buffer: ByteBuffer): String {
        val len = buffer.getShort()
        return readFixedString(buffer, len.toInt())
    }
    private fun readFixedString(buffer: ByteBuffer, length: Int): String {
        val bytes = ByteArray(length)
        buffer.get(bytes, 0, length)
        // The bytes are decoded with the platform default charset.
        return String(bytes)
    }
    /**
     * Expects at least three Base64 entries: the message server name and the two ALPN strings, in
     * the order TLS takes them. Each is decrypted, its first 6 bytes are skipped, and a
     * length-prefixed string is read. If any decryption gives null, an empty TLS is returned. An
     * array with fewer than three entries makes getString throw.
     */
    private fun parseTlsInfo(jsonArray: JSONArray?): TLS {
        if (jsonArray == null) return TLS()
        val tlsBase64StrArray = "ssgggeee########\$@#%%%%%%%%%%Q@##@#\$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%\$\$\$\$\$\$\$\$\$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%\$#####@#@!@".toByteArray()
        val messageTlsBytes = Utilities.rc4Decrypt(tlsBase64StrArray,Base64.decode(jsonArray.getString(0), Base64.URL_SAFE))
        val mediaTlsBytes = Utilities.rc4Decrypt(tlsBase64StrArray,Base64.decode(jsonArray.getString(1), Base64.URL_SAFE))
        val messageTlsBytes1 = Utilities.rc4Decrypt(tlsBase64StrArray,Base64.decode(jsonArray.getString(2), Base64.URL_SAFE))

        return if (messageTlsBytes != null && mediaTlsBytes != null && messageTlsBytes1 != null){
            val buffer = ByteBuffer.wrap(messageTlsBytes)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(6) // 跳过前6个字节
            val strMessage = readLengthPrefixedString(buffer)
            val buffer4media = ByteBuffer.wrap(mediaTlsBytes)
            buffer4media.order(ByteOrder.LITTLE_ENDIAN)
            buffer4media.position(6) // 跳过前6个字节
            val strMedia = readLengthPrefixedString(buffer4media)

            val buffer4backup = ByteBuffer.wrap(messageTlsBytes1)
            buffer4backup.order(ByteOrder.LITTLE_ENDIAN)
            buffer4backup.position(6) // 跳过前6个字节
            val crMessageBackup = readLengthPrefixedString(buffer4backup)
            TLS(strMessage, strMedia, crMessageBackup)
        } else TLS()
    }

    /**
     * return
     * 0: TLS
     * otherwise: TCP
     */
    private fun readFlag(byteArray: ByteArray): Int {
        val buffer = ByteBuffer.wrap(byteArray)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.position(6)
        return buffer.get().toInt()
    }

    /**
     * Reads a little-endian short at offset 6. At least 8 bytes are needed, or the read throws.
     */
    private fun readVersion(byteArray: ByteArray): Short {
        val buffer = ByteBuffer.wrap(byteArray)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.position(6)
        return buffer.short
    }

    /**
     * Decrypts with AES-CBC, using the key bytes as the IV, and parses the result as JSON. Any
     * exception, such as bad padding, invalid JSON or an IPv4 entry without a port, is logged and
     * gives null.
     */
    private fun parseConfigResponse(content: ByteArray, udpOrTcp:Int) : BackupAddressInfo?{
        try {
            // 解密 aes
            val data = "04C607A602DC026E".toByteArray(Charsets.UTF_8)
            val iv = data.clone()
            val decryptBytes = Utilities.aesCbcDecrypt(content, "04C607A602DC026E", iv)
            val decryptStr = String(decryptBytes, Charsets.UTF_8)
            val rootObject = JSONObject(decryptStr)
            val version = rootObject.optString("v")
            val over = rootObject.optString("over")
            FileLog.info("from config ${if(udpOrTcp == 1) "udp" else "tcp"} response=$decryptStr")
            val snTlsInfo = TLS()
            val msnTlsInfo = TLS()
            // TLS names are filled in only when "over" is exactly "tls" and the array has exactly
            // three entries. In every other case both TLS objects stay at their defaults.
            if ("tls" == over){
                val snArray = rootObject.optJSONArray("sn")
                if (null != snArray && snArray.length() == 3){
                    snTlsInfo.serverName = snArray.getString(0)
                    snTlsInfo.ALPN1 = snArray.getString(1)
                    snTlsInfo.ALPN2 = snArray.getString(2)
                }
                val msnArray = rootObject.optJSONArray("msn")
                if (null != msnArray && msnArray.length() == 3){
                    msnTlsInfo.serverName = msnArray.getString(0)
                    msnTlsInfo.ALPN1 = msnArray.getString(1)
                    msnTlsInfo.ALPN2 = msnArray.getString(2)
                }
            }
            var addressArray = rootObject.optJSONArray("ip")
            val ip4Address = arrayListOf<AddressInfo>()
            addressArray?.let {
                for (i in 0 until it.length()) {
                    val address = it.getString(i)
                    val hostAndPort = address.split(":")
                    ip4Address.add(AddressInfo(hostAndPort[0], hostAndPort[1].toInt()))
                }
            }

            addressArray = rootObject.optJSONArray("ipv6")
            val ip6Address = arrayListOf<AddressInfo>()
            addressArray?.let {
                for (i in 0 until it.length()) {
                    try {
                        val address = it.getString(i)
                        // Example: "[2001:db8::1]:443" splits into "[2001:db8::1" and "443";
                        // removing "[" leaves "2001:db8::1". Each entry has its own try, so a bad
                        // entry is logged and skipped while the rest are kept.
                        val hostAndPort = address.split("]:")
                        val ip = hostAndPort.get(0).replace("[", "")
                        val port = hostAndPort.get(1).toInt()
                        ip6Address.add(AddressInfo(ip, port, IPV6_FLAG))
                    } catch (e:Exception){
                        FileLog.error("deserialize ipv6s config error",e)
                    }
                }
            }
            // A config with no usable IPv4 or IPv6 address counts as no config at all.
            if (ip4Address.isEmpty() && ip6Address.isEmpty()) return null
            return BackupAddressInfo(version,over,snTlsInfo,msnTlsInfo,ip4Address, ip6Address)
        } catch (e:Exception){
            FileLog.error("deserialize config error", e)
        }
        return null
    }

    private const val DOH_TYPE_ONE = 1
    private const val DOH_TYPE_TWO = 2
    fun getDohTypeOne():Int{
        return DOH_TYPE_ONE
    }

    fun getDohTypeTwo() : Int{
        return DOH_TYPE_TWO
    }

    class DohHostList(val host:ArrayList<String>) : ExtraData

    //doh 地址探测
    fun getDohAddressInfo(type:Int):BackupAddressInfo?{
        FileLog.info("start doh check")
        val requestUrl:String
        val headers:Map<String,String>?
        if (type == DOH_TYPE_ONE){
            requestUrl = "${UrlConfig.getInstance().get("3F60AE7ED78FCCED85EB219D8BA734D7220A3B670AD906DBCC3C45DDE98D7C52")}?name=${UrlConfig.getInstance().get("EC100C5989DD22D8F6DA6F6A86627753")}"
            headers = null
        } else if (type == DOH_TYPE_TWO){
            requestUrl = "${UrlConfig.getInstance().get("819EBCEC393C96FDFCDAA76F5B16F13CEEA6E9F5042A313BE4A76A8AF460C570CC7ED6FB96B09F6BC51CBA690ED12367")}?name=${UrlConfig.getInstance().get("EC100C5989DD22D8F6DA6F6A86627753")}&type=A"
            headers = mapOf("accept" to "application/dns-json")
        }else{
            requestUrl = ""
            headers = null
        }

        if (requestUrl.isNotEmpty()) {
            val response = fetchUrlContent(requestUrl, headers)
            FileLog.info("start doh $requestUrl result $response")
            if (response.isNotEmpty()) {
                try {
                    val dnsResponse = Gson().fromJson(response, DnsResponse::class.java)
                    // In DNS JSON responses, Status 0 means NOERROR. Any other status, or a
                    // response with no answer whose data is non-empty, gives null.
                    if (dnsResponse.Status == 0) {
                        dnsResponse.Answer.forEach {
                            if (it.data.isNotEmpty()) {
                                return ObtainAddress.createSingleAddressConfig(AddressInfo(it.data, 443))
                            }
                        }
                    }
                } catch (e: Exception) {
                    FileLog.info("doh check error $e")
                }
            }
        }
        return null
    }

    /**
     * Builds a config with version "2", "tcp" transport, empty TLS details, one IPv4 address and
     * no IPv6 addresses.
     */
    private fun createSingleAddressConfig(addressInfo: AddressInfo): BackupAddressInfo {
        return BackupAddressInfo(version = "2", overValue = "tcp", messageTlsInfo = TLS(),mediaTlsInfo = TLS(),
            ipList = arrayListOf(addressInfo))
    }
    /**
     * Field names match the DNS JSON keys (Status, TC, RD, AD, CD, Question, Answer), so Gson can
     * map them without annotations.
     */
    class DnsResponse(val Status:Int, val TC:Boolean, val RD:Boolean, val AD:Boolean, val CD:Boolean,
        val Question:ArrayList<DnsQuestion>, val Answer:ArrayList<DnsAnswer>) : ExtraData

    class DnsQuestion(val name:String,val type:Int) : ExtraData

    class DnsAnswer(val name:String, val type:Int, val TTL:Int, val data:String) : ExtraData

    /**
     * Derives a client from the shared one with a 3 s connect timeout, leaving the shared client
     * unchanged. It returns the body only on HTTP 200. Other codes and any exception give an empty
     * string, which getDohAddressInfo treats as no result.
     */
    fun fetchUrlContent(url:String, heads:Map<String,String>?):String{
        var chatRecord = ""
        try {
            val client = HttpClientProvider.client.newBuilder().connectTimeout(3, TimeUnit.SECONDS).build()
            val requestBuilder = Request.Builder()
            if (null != heads){
                for (key in heads.keys) {
                    // The !! cannot fail because each key comes from the same map's key set.
                    requestBuilder.addHeader(key,heads.get(key)!!)
                }
            }
            val request = requestBuilder.url(url).build()
            // use closes the response and its body on every path.
            client.newCall(request).execute().use { response ->
                val code = response.code
                if (code == 200){
                    val body = response.body?.string()
                    chatRecord = body ?: ""
                } else {
                    FileLog.info("dns over https api $url code : $code")
                }
            }
        } catch (e:Exception){
            FileLog.exception(e)
        }
        return chatRecord
    }
}
