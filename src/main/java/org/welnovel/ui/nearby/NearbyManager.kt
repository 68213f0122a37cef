package org.welnovel.ui.nearby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.os.Build
import com.google.gson.Gson
import org.welnovel.PhoneFormat.PhoneFormat
import org.welnovel.messenger.AccountInstanceHolder
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NearbyNotifyData
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.moment.util.MomentNetUtils
import org.welnovel.tgnet.ApiTypes

class NearbyManager private constructor(num: Int) :
    AccountInstanceHolder(num) {


    var lastUpdateTime: Long = 0

    private val lock = Any()

    private var requestPending = false
    val requestTimes = ArrayList<Long>()
    val activeRequests = ArrayList<Int>()

    private var endReached = false
    val peers = java.util.ArrayList<ApiTypes.ChannelPeer>()
    val maxRequestCount = 5

    val requestInterval = 1000
    companion object {
        private val instances = arrayOfNulls<NearbyManager>(5)

        /**
         * How each user was come across (keyed by user id): the kind of source (3 QR code, 4 phone,
         * 5 username, 6 group, 8 channel, 9 link...; negative when found by searching), the chat
         * it happened in and the value searched for. A contact request tells the server this.
         */
        private val sourceTypes = HashMap<Int, Int>()
        private val sourceIds = HashMap<Int, Int>()
        private val sourceValues = HashMap<Int, String>()

        @Synchronized
        fun recordOperation(userId: Int, type: Int, id: Int) {
            sourceTypes[userId] = type
            sourceIds[userId] = id
        }

        @Synchronized
        fun reportKeyword(userId: Int, value: String?) {
            if (value != null) {
                sourceValues[userId] = value
            }
        }

        @Synchronized
        fun getSourceType(userId: Int): Int = sourceTypes[userId] ?: 0

        @Synchronized
        fun getSourceId(userId: Int): Int = sourceIds[userId] ?: 0

        @Synchronized
        fun getSourceValue(userId: Int): String = sourceValues[userId] ?: ""

        @Synchronized
        fun clear() {
            sourceTypes.clear()
            sourceIds.clear()
            sourceValues.clear()
        }


        fun getInstance(num: Int): NearbyManager {

            // Instances are created lazily and checked twice, so concurrent callers share one
            // manager per account. num must be 0..4 because the array holds five slots.
            return instances[num] ?: synchronized(this) {

                instances[num] ?: NearbyManager(num).also { instances[num] = it }
            }
        }
    }

    private fun containsRequestFlag(reqFlag: Int): Boolean {
        return activeRequests.contains(reqFlag)
    }

    private fun addRequestFlag(reqFlag: Int) {
        activeRequests.add(reqFlag)
    }

    private fun removeRequestFlag(reqFlag: Int) {
        activeRequests.remove(reqFlag)
    }

    // 网络状态变化广播接收器，网络可用时刷新未读信息
    val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                if (MomentNetUtils.isNetworkAvailable()) {
                    refreshSelfInfoAsync()
                }
            }
        }
    }

    /**
     * The receiver is registered on the application context and stays bound to this singleton.
     */
    init {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // Context.RECEIVER_EXPORTED exists only from API 33 (TIRAMISU), so older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApplicationLoader.appContext!!.registerReceiver(
                connectivityReceiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            ApplicationLoader.appContext!!.registerReceiver(connectivityReceiver, filter)
        }
    }

    private fun tryStartRequest(reqFlag: Int): Boolean {
        val now = connections.currentTimeMillis
        // Only one request per constructor id may be in flight. The flag is cleared only in that
        // request's response handler, so a refused call returns without any notification to
        // callers.
        if (containsRequestFlag(reqFlag)) {
            return false
        }

        // 同类请求进行中时不再发起；记录的请求时间超过上限后，
        // 若最早一次请求距今不足 requestInterval 毫秒，则不允许发起新请求
        if (requestTimes.size <= maxRequestCount) {
            requestTimes.add(now)
            addRequestFlag(reqFlag)
        } else {
            // This is a sliding window over the last six starts. With maxRequestCount 5 and
            // requestInterval 1000, if the oldest stored start was at t=0, a start at t=800 is
            // refused and one at t=1200 drops t=0 and stores t=1200.
            val oldRequestTime = requestTimes[0]
            if (now - oldRequestTime < requestInterval) {
                return false
            }
            requestTimes.removeAt(0)
            requestTimes.add(now)
            addRequestFlag(reqFlag)
        }
        return true
    }

    /**
     * The result is inverted. False means this caller now owns the pending state and must call
     * releaseRequestLock; true means a load is already running and the caller must back off.
     */
    private fun acquireRequestLock(): Boolean {
        synchronized(lock) {
            if (!requestPending) {
                requestPending = true

                return false
            } else {
                return true
            }
        }
    }

    private fun releaseRequestLock() {
        synchronized(lock) { requestPending = false }
    }


    fun setNearbyUsed(nearbyUsed: Boolean) {
        // This uses the same key that isNearbyUsed reads, which defaults to false.
        accountAppConfig.getPreferences().edit().putBoolean("nearbyUsed", nearbyUsed).apply()
    }

    fun sendDialogRequest(uid: Int, dialogId: String, position: Int) {
        if (!tryStartRequest(ApiTypes.UserDialogRequest.constructorId)) {
            return
        }
        val req = ApiTypes.UserDialogRequest()
        req.user_id = userConfig.getUserId()
        req.from_id = uid
        req.dialog_id = dialogId
        connections.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.UserDialogRequest.constructorId)
                messagesControllerForAccount
                    .postNotificationName(
                        NotificationCenter.nearbySendDialog,
                        if (response == null||error!=null) error else response,position
                    )
            }
        }
    }

    fun sendDialogInfo(dialogId: String, selfDeviceId: Int, toUid: Int) {
        if (!tryStartRequest(ApiTypes.NearMsgInfoRequest.constructorId)) {
            return
        }
        val req = ApiTypes.NearMsgInfoRequest()
        req.dialog_id = dialogId
        req.uid = toUid
        req.from_id = selfDeviceId
        connections.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.NearMsgInfoRequest.constructorId)
                messagesControllerForAccount
                    .postNotificationName(
                        NotificationCenter.nearbyDialogMessage,
                        if (response == null||error!=null) error else response
                    )

            }
        }
    }

    fun requestDialogInfo() {
        if (!tryStartRequest(ApiTypes.DialogRequest.constructorId)) {
            return
        }
        val req = ApiTypes.DialogRequest()
        req.uid = userConfig.getUserId()
        req.dialog_id = ""
        connections.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.DialogRequest.constructorId)

                if (response is ApiTypes.NearResponse && error == null) {
                    // A successful dialog request clears the stored unread data before observers
                    // are told to refresh.
                    saveUnreadNum(null)
                    messagesControllerForAccount.postNotificationName(NotificationCenter.nearbyUnreadNum)
                }
            }
        }
    }

    fun requestUserDetail() {
        if (!tryStartRequest(ApiTypes.UserSexRequest.constructorId)) {
            return
        }
        val request: ApiTypes.UserSexRequest = ApiTypes.UserSexRequest()
        request.user_id = userConfig.getUserId()
        val userFullInfo: ApiTypes.UserFullInfo? = messagesController.getUserFullInfo()
        if (userFullInfo?.userDetailInfo != null)
            request.sex =  userFullInfo.userDetailInfo.getGender()
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.UserSexRequest.constructorId)
                if (error == null && response is ApiTypes.NearResponse) {

                }
            }
        }
    }

    /**
     * Clearing endReached lets loadPeers fetch from the start again.
     */
    fun reset() {
        this.peers.clear()

        endReached = false
    }

    fun requestContactApply(toUser: TLRPC.User, callback: NotificationCallback?) {
        if (!tryStartRequest(ApiTypes.ContactApplyRequest.constructorId)) {
            return
        }
        val req = ApiTypes.ContactApplyRequest()
        req.contactApplyFrom = ApiTypes.InputContactRequest()
        val inputUser = TLRPC.InputUserLike()
        inputUser.user_id = toUser.id
        inputUser.access_hash = toUser.access_hash
        req.inputUser = inputUser
        connections.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.ContactApplyRequest.constructorId)
                if (error == null && response is TLRPC.User) {
                    if (callback != null) {
                        callback.onResult()
                    }
                } else if (error != null) {
                    // Only errors with the CONTACT_MAXNUM_ prefix reach observers, through the
                    // global NotificationCenter rather than the account's. Other failures are
                    // silent, and the callback runs only when the reply is a User.
                    if (error.text.startsWith("CONTACT_MAXNUM_")) {
                        NotificationCenter.getInstance().postNotificationName(
                            NotificationCenter.contactMaximum,
                            2,
                            LocaleController.getString("ContactMaximum", R.string.ContactMaximum)
                        )
                    }
                }
            }
        }
    }

    fun getNearbySex(): Int {
        return accountAppConfig.getPreferences().getInt("nearbysex", 2)
    }

    fun setNearbySex(sex: Int) {
        accountAppConfig.getPreferences().edit().putInt("nearbysex", sex).apply()
    }

    fun requestNearbyPage(page: Int) {
        if (!tryStartRequest(ApiTypes.UserAccessRequest2.constructorId)) {
            return
        }
        val request = ApiTypes.UserAccessRequest2()
        request.user_id = userConfig.getUserId()
        // 0 is sent when there is no current user.
        request.access_hash = if (userConfig.getCurrentUser()!=null) userConfig.getCurrentUser().access_hash else 0
        request.offest = page
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.UserAccessRequest2.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyOffset,
                    if (error == null && response is ApiTypes.NearMsgUserInfos) response else error
                )
            }
        }
    }

    fun requestNearby(location: Location?, sex: Int) {
        // When offline, the user sees a toast and no request is made or counted against the rate
        // limit.
        if (!MomentNetUtils.isNetworkAvailable(ApplicationLoader.appContext)) {
            AndroidUtilities.showToast(
                LocaleController.getString(
                    "networkUnavailable",
                    R.string.networkUnavailable
                )
            )
        } else {
            if (!tryStartRequest(ApiTypes.GetNearbyPeopleRequest.constructorId)) {
                return
            }

            val request = ApiTypes.GetNearbyPeopleRequest()
            // A missing location is sent as latitude and longitude 0.0.
            request.latitude = location?.latitude ?: 0.0
            request.longitude = location?.longitude ?: 0.0

            request.sex = sex
            request.dis = 49999
            request.limit = 100
            request.user_id = userConfig.getUserId()
            request.access_hash =
                if (userConfig.getCurrentUser() != null) userConfig.getCurrentUser().access_hash else 0
            connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
                AndroidUtilities.runOnUIThread {
                    removeRequestFlag(ApiTypes.GetNearbyPeopleRequest.constructorId)
                    if (error == null && response is ApiTypes.NearFullUserInfoList) {
                        messagesControllerForAccount.postNotificationName(
                            NotificationCenter.nearbyPeopleList,
                            response
                        )
                    } else {
                        AndroidUtilities.showToast(error!!.text + "-" + error.code)
                    }
                }
            }
        }
    }

    fun reportLocation(location: Location) {
        if (!tryStartRequest(ApiTypes.GeoPointRequest.constructorId)) {
            return
        }
        val request = ApiTypes.GeoPointRequest()
        val point = TLRPC.TL_inputGeoPoint()
        point._long = location.longitude
        point.lat = location.latitude
        request.inputGeoPoint = point
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            if (response is TLRPC.ChannelKeyResult) {
                messagesController.processUpdates(response as TLRPC.Updates, false)
            }
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.GeoPointRequest.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyLocation,
                    response
                )
            }
        }
    }

    /**
     * This shares the instance monitor with saveUnreadNum, so a read never overlaps a write.
     */
    @Synchronized
    fun getNearbyUnreadData(): NearbyNotifyData? {
        try {
            val nearbyNotifyData = accountAppConfig.getPreferences().getString(
                "nearbyUnreadNum",
                ""
            )
            // Gson returns null for the empty string written by saveUnreadNum(null), so the result
            // is null both after a clear and after a parse failure.
            return Gson().fromJson(nearbyNotifyData, NearbyNotifyData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun loadPeers(isFirst: Boolean, callback: () -> Unit) {
        // A non-first load runs only while peers is empty, so clearing peers below affects only
        // first loads' opposite case. When nothing needs loading, the callback fires at once with
        // the current peers.
        if (!endReached && (isFirst||peers.isEmpty())){

            if (acquireRequestLock()) {
                return
            }
            val req = ApiTypes.LastChannelInfo().apply {
                if (peers.isNotEmpty()) {
                    val lastPeer = peers.last().peer
                    // Paging continues from the last known peer: a channel peer supplies
                    // channel_id, and any other peer supplies chat_id.
                    lastChannelId = if (lastPeer is TLRPC.PeerChannel) lastPeer.channel_id else lastPeer.chat_id
                }
            }
            connections.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
                if (response is TLRPC.Updates) {
                    messagesController.processUpdates(response, false)
                    var newPeers = ArrayList<ApiTypes.ChannelPeer>()
                    if (!response.updates.isNullOrEmpty()) {
                        val first = response.updates[0]
                        if (first is ApiTypes.PeerEntriesList) {
                            newPeers.addAll(first.peers)
                            if (newPeers.isEmpty()) {
                                // The end is marked only when the first update is a
                                // PeerEntriesList with no peers. Any other first update adds
                                // nothing and leaves paging open.
                                endReached = true
                            }
                        }
                    }
                    if (!isFirst) {
                        peers.clear()
                    }
                    peers.addAll(newPeers)
                    callback()
                }
                // This runs for every response, including errors and non-Updates replies, so a
                // failed load never leaves loadPeers locked. The caller's callback is skipped in
                // that case.
                releaseRequestLock()
            }
        }else{
            callback()
        }
    }

    fun refreshSelfInfoAsync() {
        // The start check and flag update run on the UI thread, so this can be called from the
        // connectivity receiver or any other thread.
        AndroidUtilities.runOnUIThread {
            if (!tryStartRequest(ApiTypes.UserAccessRequest.constructorId)) {
                return@runOnUIThread
            }
            val request = ApiTypes.UserAccessRequest()
            request.uid = userConfig.getUserId()
            request.access_hash = if (userConfig.getCurrentUser() != null) userConfig.getCurrentUser().access_hash else 0
            connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
                AndroidUtilities.runOnUIThread {
                    removeRequestFlag(ApiTypes.UserAccessRequest.constructorId)
                    if (response != null && error == null) {
                        val num = response as ApiTypes.UnreadNum
                        saveUnreadNum(num)
                        messagesControllerForAccount.postNotificationName(
                            NotificationCenter.nearbyUnreadNum,
                            num
                        )
                    }
                }
            }
        }
    }

    fun requestUnreadCount(dialogId: String?, fromId: Int?) {
        if (!tryStartRequest(ApiTypes.DialogAccessRequest.constructorId)) {
            return
        }
        val request = ApiTypes.DialogAccessRequest()
        request.dialog_id = dialogId
        if (fromId != null) {
            request.from_id = fromId
        }
        request.access_hash = if (userConfig.getCurrentUser()!=null) userConfig.getCurrentUser().access_hash else 0
        request.uid = userConfig.getUserId()
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.DialogAccessRequest.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyDialogList,
                    if (error == null && response is ApiTypes.DialogList) response else error
                )
            }
        }
    }

    /**
     * The default is true until setNearbyList stores a value.
     */
    val isNearbyList: Boolean
        get() = accountAppConfig.getPreferences().getBoolean(
            "isNearbyList",
            true
        )

    fun setNearbyList(nearbyList: Boolean) {
        accountAppConfig.getPreferences().edit().putBoolean("isNearbyList", nearbyList)
            .apply()
    }

    val isNearbyUsed: Boolean
        get() = accountAppConfig.getPreferences().getBoolean(
            "nearbyUsed",
            false
        )

    fun uploadLocation(location: Location) {
        // Uploads are limited to one every 10 minutes (10 * 60 * 1000 = 600000 ms of
        // connections.currentTimeMillis).
        if (connections.currentTimeMillis - lastUpdateTime < 10 * 60 * 1000) {
            return
        }
        if (!tryStartRequest(ApiTypes.NearbyUserInfo.constructorId)) {
            return
        }
        // The time is stamped before sending, so a failed upload still blocks the next one for the
        // full 10 minutes.
        lastUpdateTime = connections.currentTimeMillis
        val userFullInfo: ApiTypes.UserFullInfo? = messagesController.getUserFullInfo()
        val request: ApiTypes.NearbyUserInfo = ApiTypes.NearbyUserInfo()
        request.latitude = location.latitude
        request.longitude = location.longitude
        // 2 is the same fallback that getNearbySex uses when nothing is stored.
        request.sex =  if (userFullInfo?.userDetailInfo != null) userFullInfo.userDetailInfo.getGender() else 2
        request.access_hash = if (userFullInfo?.user_full?.user != null) userFullInfo.user_full.user.access_hash else 0
        request.user_id = userConfig.getUserId()
        try {
            // Any failure here sends an empty phone: a null userFullInfo (via !!), or a formatted
            // number without ")", where indexOf gives -1 and substring throws.
            if (UserObjectUtils.hasValidPhone(userFullInfo!!.user_full.user)) {
                val code = userFullInfo.user_full.user.phone
                val phone = PhoneFormat.getInstance().format("+$code")
                // This keeps the text after the first "+" up to, but not including, the first ")".
                val phoneNotext = phone.substring(
                    phone.indexOf("+") + 1,
                    phone.indexOf(")")
                )
                request.phone = phoneNotext
            } else {
                request.phone = ""
            }
        } catch (e: Exception) {
            request.phone = ""
        }
        request.date = connections.currentTimeMillis
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.NearbyUserInfo.constructorId)
            }
        }
    }

    val isVclubEnabled: Boolean
        get() = accountAppConfig.getPreferences().getBoolean("vclubEnabled", false)

    @Synchronized
    fun saveUnreadNum(num: ApiTypes.UnreadNum?) {

        // A null num, or a failure while building the JSON, stores an empty string. This clears
        // any earlier unread data.
        var nearbyNotifyData: String? = ""
        if (num != null) {
            try {
                // A small photo that is not a TL_fileLocation is stored as null.
                val photo1 = num.photo.photo_small as? TLRPC.TL_fileLocation
                val nearbyNotifyData1 =
                    NearbyNotifyData(
                        photo1,
                        num.first_name,
                        num.last_name,
                        num.uid,
                        num.count
                    )
                nearbyNotifyData =
                    Gson().toJson(nearbyNotifyData1, NearbyNotifyData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        accountAppConfig.getPreferences().edit()
            .putString("nearbyUnreadNum", nearbyNotifyData).apply()
    }

    fun requestSelfStatus() {
        if (!tryStartRequest(ApiTypes.NearGetUserRequest.constructorId)) {
            return
        }
        val request = ApiTypes.NearGetUserRequest()
        request.user_id = userConfig.getUserId()
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.NearGetUserRequest.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyNearUser,
                    if (response == null || error != null) error else response
                )
            }
        }
    }

    fun reportDialogInfo(dialogInfo: ApiTypes.DialogInfo?, msgType: Int, distance: Double?) {
        if (!tryStartRequest(ApiTypes.NearbyMessage.constructorId)) {
            return
        }
        val userFullInfo: ApiTypes.UserFullInfo? = messagesController.getUserFullInfo()
        val request = ApiTypes.NearbyMessage()
        if (dialogInfo != null) {
            request.uid = dialogInfo.uid
            request.from_id = dialogInfo.to_uid
            request.caller_name = dialogInfo.caller_name
            request.target_name = dialogInfo.target_name
            request.dialog_id = dialogInfo.dialog_id
            request.content = dialogInfo.content
        }
        request.sex =  if (userFullInfo?.userDetailInfo != null) userFullInfo.userDetailInfo.getGender() else 2
        // When dialogInfo is null, only sex, type, distance and access hash are set. The original
        // dialogInfo is passed back to observers with the result.
        request.typ = msgType

        request.dis = distance
        request.access_hash = if (userConfig.getCurrentUser() != null) userConfig.getCurrentUser().access_hash else 0
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.NearbyMessage.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyDialogInfo,
                    if (response == null || error != null) error else response,dialogInfo
                )
            }
        }
    }

    fun requestStatusUpdate() {
        if (!tryStartRequest(ApiTypes.UserRequest.constructorId)) {
            return
        }
        val request = ApiTypes.UserRequest()
        request.user_id = userConfig.getUserId()
        connections.sendRequest(request) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread {
                removeRequestFlag(ApiTypes.UserRequest.constructorId)
                messagesControllerForAccount.postNotificationName(
                    NotificationCenter.nearbyStatus,
                    if (error == null && response is ApiTypes.NearResponse) response else error
                )
            }
        }
    }
}
