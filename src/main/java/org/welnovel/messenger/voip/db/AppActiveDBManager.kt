/*
 * Keeps app activity periods in MomentDatabase database 0. recordActiveTime opens a period, and
 * later updateLatestPeriod calls push that period's end forward and record whether there was a
 * network. queryActive passes the store's boolean answer for a given time to a callback. All
 * callers share one lazily created instance.
 */
package org.welnovel.messenger.voip.db

import org.welnovel.messenger.voip.db.model.AppActivePeriod
import org.welnovel.ui.moment.db.MomentDatabase

class AppActiveDBManager private constructor() {

    companion object {
        @Volatile
        private var instance: AppActiveDBManager? = null
        fun getInstance(): AppActiveDBManager {
            // Double-checked locking: the unlocked read is fast once set, and @Volatile makes
            // other threads see the finished object.
            return instance
                ?: synchronized(this) {
                instance
                    ?: AppActiveDBManager().also { instance = it }
            }
        }
    }

    fun queryActive(time: Int, task: (Boolean) -> Unit) {
        MomentDatabase.getDatabase(0).queryActive(time) {
            task.invoke(it)
        }
    }

    fun recordActiveTime(time: Int) {
        // A new period starts with zero length, with start and end both at the given time, and is
        // marked as having a network.
        MomentDatabase.getDatabase(0).savePeriod(AppActivePeriod().apply {
            startTime = time
            endTime = time
            latestNetworkState = 1
        })
    }

    fun updateLatestPeriod(currentTime: Int, hasNetwork: Boolean) {
        try {
            MomentDatabase.getDatabase(0).updatePeriod {
                it.apply {
                    // A startTime of 0 is the model's default, so a period that was never recorded
                    // is left unsaved.
                    if (startTime != 0) {
                        endTime = currentTime
                        if (hasNetwork) {
                            latestNetworkState = 1
                        } else {
                            latestNetworkState = 0
                        }
                        save()
                    }
                }
            }
        } catch (e: Exception) {
            // A failure is only logged and the period stays unchanged.
            e.printStackTrace()
        }
    }


}
