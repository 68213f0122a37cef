package org.welnovel.ui.BotSquare

import android.util.SparseArray
import org.litepal.LitePal
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.BotSquare.db.BotSquareCategory
import org.welnovel.ui.BotSquare.db.BotSquareData
import org.welnovel.ui.components.RequestCallback

/**
 * The bot square's loader for one account: its categories of bots (kept in the database, refreshed
 * from the server with the hash of the last list), and service users: a service group's id names
 * the user who answers it (the wallet's online service opens that user's chat once the user has
 * loaded).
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
                // the chat opened with the user's id looks the user up in the controller
                controller.putUser(full.user, false)
                onLoaded(full)
            }
        })
    }

    private var categories: List<BotSquareCategory>? = null

    /** The categories as last stored (read from the database once), handed over at once. */
    fun getCategories(onLoaded: (List<BotSquareCategory>) -> Unit) {
        onLoaded(storedCategories())
    }

    /**
     * Asks the server for the categories, sending the hash of the stored list: a changed list is
     * stored (its bot users put in the messages controller) and handed over; an unchanged list or
     * a failure hands over the stored one. Called back on the UI thread.
     */
    fun refreshCategories(onLoaded: (List<BotSquareCategory>) -> Unit) {
        val stored = storedCategories()
        val settings = MessagesController.getInstance(account).mainSettings
        val req = ApiTypes.AllBotsReq()
        req.hash = if (stored.isEmpty()) 0 else settings.getInt("botSquareHash", 0)
        req.lang = LocaleController.getInstance().currentLocaleInfo?.langCode ?: "en"
        ConnectionsManager.getInstance(account).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                if (response is ApiTypes.BotsModified) {
                    val users = ArrayList<TLRPC.User>()
                    response.categories?.forEach { c -> c?.bots?.forEach { b -> b?.user?.let { users.add(it) } } }
                    MessagesController.getInstance(account).updateUsers(users, false)
                    settings.edit().putInt("botSquareHash", response.hash).apply()
                    onLoaded(store(response.categories ?: ArrayList()))
                } else {
                    onLoaded(stored)
                }
            }
        }
    }

    /** The stored record of a bot of the square (its slogan, about, description), or null. */
    fun getBotData(uid: Int): BotSquareData? {
        for (c in storedCategories()) {
            c.bots.firstOrNull { it.uid == uid }?.let { return it }
        }
        return null
    }

    private fun storedCategories(): List<BotSquareCategory> {
        categories?.let { return it }
        val list = LitePal.where("account = ?", account.toString()).order("id").find(BotSquareCategory::class.java)
        for (c in list) {
            c.bots = LitePal.where("account = ? and categoryName = ?", account.toString(), c.name ?: "")
                .order("id").find(BotSquareData::class.java)
        }
        categories = list
        return list
    }

    /** Replaces the account's stored categories and bots with the server's list. */
    private fun store(received: List<ApiTypes.BotCategory?>): List<BotSquareCategory> {
        LitePal.deleteAll(BotSquareData::class.java, "account = ?", account.toString())
        LitePal.deleteAll(BotSquareCategory::class.java, "account = ?", account.toString())
        val list = ArrayList<BotSquareCategory>()
        for (c in received) {
            if (c == null) continue
            val category = BotSquareCategory()
            category.account = account
            category.name = c.name
            category.lang = c.lang
            category.save()
            val bots = ArrayList<BotSquareData>()
            for (b in c.bots ?: ArrayList()) {
                val user = b?.user ?: continue
                val bot = BotSquareData()
                bot.account = account
                bot.uid = user.id
                bot.categoryName = c.name
                bot.slogan = b.slogan
                bot.about = b.about
                bot.description = b.description
                bot.lang = b.lang
                bot.isFirst = bots.isEmpty()
                bot.save()
                bots.add(bot)
            }
            category.bots = bots
            list.add(category)
        }
        categories = list
        return list
    }

    companion object {
        private val instances = SparseArray<BotSquareManager>()

        @JvmStatic
        fun getBotInfo(account: Int, ownerAccount: Int): BotSquareManager = synchronized(instances) {
            instances.get(ownerAccount) ?: BotSquareManager(ownerAccount).also { instances.put(ownerAccount, it) }
        }
    }
}
