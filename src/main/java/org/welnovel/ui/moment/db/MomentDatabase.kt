package org.welnovel.ui.moment.db

import org.litepal.LitePal
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.voip.db.model.AppActivePeriod
import org.welnovel.messenger.voip.db.model.CallRequest
import org.welnovel.ui.moment.db.dbmodel.CommentDM
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM

/**
 * An account's local store (LitePal): the moments it has cached and the periods the app was
 * active.
 */
class MomentDatabase private constructor() {

    /**
     * After the database's version changes, the cached moments of the server are dropped so that
     * they are fetched again; moments still waiting to be sent stay.
     */
    fun handleUpgrade() {
        for (moment in LitePal.where("isPublish = ?", "1").find(MomentDM::class.java)) {
            LitePal.deleteAll(MomentFileDM::class.java, "taskId = ?", moment.taskId)
        }
        LitePal.deleteAll(MomentDM::class.java, "isPublish = ?", "1")
        LitePal.deleteAll(CommentDM::class.java, "isPublish = ?", "1")
    }

    /** Whether the app was active at the time (seconds): some period spans it. */
    fun queryActive(time: Int, callback: (Boolean) -> Unit) {
        val found = LitePal.where("startTime <= ? and endTime >= ?", time.toString(), time.toString())
            .findFirst(AppActivePeriod::class.java)
        callback(found != null)
    }

    fun savePeriod(period: AppActivePeriod) {
        period.save()
    }

    /** Hands over the latest period, or an empty one (startTime 0) when none was recorded. */
    fun updatePeriod(update: (AppActivePeriod) -> Unit) {
        val latest = LitePal.where().order("startTime desc").findFirst(AppActivePeriod::class.java)
        update(latest ?: AppActivePeriod())
    }

    /** The call requests already seen (their call id and date). */
    fun queryAllCallRequests(callback: (List<CallRequest>) -> Unit) {
        callback(LitePal.findAll(CallRequest::class.java))
    }

    fun insertCallRequest(request: CallRequest) {
        request.save()
    }

    companion object {
        private val instances = arrayOfNulls<MomentDatabase>(UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): MomentDatabase =
            instances[account] ?: MomentDatabase().also { instances[account] = it }

        fun getDatabase(account: Int): MomentDatabase = getInstance(account)
    }
}
