/*
 * Keeps one instance per account index. saveCallRequest stores a call request's id and date
 * through momentStore. removeDiscardedRequests loads all stored requests and then strips from the
 * caller's list every message whose call id is already stored.
 */
package org.welnovel.messenger.voip.db

import org.welnovel.messenger.AccountInstanceHolder
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.voip.db.model.CallRequest
import org.welnovel.tgnet.TLRPC

class CallRequestDBManager private constructor(num: Int) :
    AccountInstanceHolder(num) {
    companion object {
        /**
         * The num argument must be in 0 until MAX_ACCOUNT_COUNT, or the array access throws.
         */
        private val instances = arrayOfNulls<CallRequestDBManager>(UserConfig.MAX_ACCOUNT_COUNT)

        fun getInstance(num: Int): CallRequestDBManager {
            return instances[num]
                    ?: synchronized(this) {
                instances[num]
                        ?: CallRequestDBManager(num).also { instances[num] = it }
            }
        }
    }

    fun removeDiscardedRequests(discardedList: ArrayList<TLRPC.Message2>, task: () -> Unit) {
        try {
            momentStore.queryAllCallRequests {
                // The caller's list is changed later on the UI thread, so the caller must wait for
                // task before reading it.
                AndroidUtilities.runOnUIThread {
                    val iterator = discardedList.iterator();
                    while (iterator.hasNext()) {
                        val message = iterator.next()
                        // Example: stored ids {5, 9} and messages with call ids 5 and 7 leave only
                        // the message with id 7.
                        if (it.any { request -> message.action.call_id == request.callId }) {
                            iterator.remove()
                        }
                    }
                    task()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveCallRequest(request: TLRPC.TLRPCCallRequest) {
        momentStore.insertCallRequest(
            CallRequest().apply {
                callId = request.id
                date = request.date
            })
    }

}
