package org.welnovel.ui.BotSquare

import android.util.SparseArray
import org.welnovel.messenger.MessagesController
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.components.RequestCallback

/**
 * The bot square's loader of service users for one account: a service group's id names the user
 * who answers it (the wallet's online service opens that user's chat once the user has loaded).
 */
class BotSquareManager private constructor(private val account: Int) {

    /** Loads the full record of the user the group id names and hands it over; a bad id loads nothing. */
    fun loadGroupUser(groupId: String, onLoaded: (TLRPC.UserFull) -> Unit) {
        val userId = groupId.trim().toIntOrNull() ?: return
        val controller = MessagesController.getInstance(account)
        val user = controller.getUser(userId) ?: TLRPC.TL_user().apply { id = userId }
        controller.loadFullUser(user, 0, true, object : RequestCallback {
            override fun onSuccess(vararg result: Any?) {
                val full = (result.firstOrNull() as? ApiTypes.UserFullInfo)?.user_full ?: return
                if (full.user == null) {
                    full.user = controller.getUser(userId) ?: user
                }
                onLoaded(full)
            }
        })
    }

    companion object {
        private val instances = SparseArray<BotSquareManager>()

        @JvmStatic
        fun getBotInfo(account: Int, ownerAccount: Int): BotSquareManager = synchronized(instances) {
            instances.get(ownerAccount) ?: BotSquareManager(ownerAccount).also { instances.put(ownerAccount, it) }
        }
    }
}
