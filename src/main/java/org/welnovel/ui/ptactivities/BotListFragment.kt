/*
 * Shows the bot-square bots as a tappable vertical list, optionally narrowed to one category.
 * onFragmentCreate builds the adapter and layout manager and asks BotSquareManager for categories,
 * and its callback flattens the matching categories' bots into the bots list and refreshes the
 * adapter. createView runs later and attaches that adapter and layout manager to a
 * RecyclerListView, so both must already exist by then. The adapter and the click handler index
 * the same bots list, so a tapped row maps straight to the bot whose profile is opened.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.BotSquare.BotSquareManager
import org.welnovel.ui.BotSquare.db.BotSquareData
import org.welnovel.ui.Cells.BotSquareUserCell
import org.welnovel.ui.chat.ProfileNavigator
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

/**
 * The bots of the bot square as a plain list (those of the category the "category" argument
 * names, all without it), one BotSquareUserCell each; a tap opens the bot's profile.
 */
class BotListFragment(args: Bundle? = null) : BaseFragment(args) {

    /**
     * listView is created in createView, while layoutManager and adapter are created earlier in
     * onFragmentCreate.
     */
    private lateinit var listView: RecyclerListView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: BotAdapter

    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAddToContainer(true)
        actionBar.setTitle("机器人")
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The categories callback replaces this list as a whole rather than changing it. The adapter
     * reads it on every count and bind, so each reassignment must be followed by
     * notifyDataSetChanged.
     */
    private var bots: List<BotSquareData> = ArrayList()

    override fun onFragmentCreate(): Boolean {
        adapter = BotAdapter()
        layoutManager = LinearLayoutManager(ApplicationLoader.appContext)
        val category = arguments?.getString("category")
        // A null category keeps every category. For example, with categories A and B and category
        // "B", only B's bots remain, in their original order.
        BotSquareManager.getBotInfo(currentAccount, currentAccount).getCategories { categories ->
            bots = categories.filter { category == null || it.name == category }.flatMap { it.bots }
            adapter.notifyDataSetChanged()
        }
        return super.onFragmentCreate()
    }

    override fun createView(context: Context): View {
        val mainView = FrameLayout(context)
        fragmentView = mainView

        setupActionBar()

        listView = RecyclerListView(context, null, null)
        mainView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP))
        listView.setAdapter(adapter)
        listView.setLayoutManager(layoutManager)
        // position indexes the same bots list the adapter binds, and the bot's uid is passed to
        // the profile screen under the "user_id" key.
        listView.setOnItemClickListener { _, position ->
            val args = Bundle()
            args.putInt("user_id", bots[position].uid)
            ProfileNavigator.openProfileInLayout(parentLayout, args)
        }

        return mainView
    }

    inner class BotAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(viewHolder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemCount(): Int {
            return bots.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cached user from messagesController is preferred, and the user is read
            // synchronously from messagesStorage only when that lookup gives null.
            val bot = bots[position]
            (holder.itemView as BotSquareUserCell).setBot(bot, messagesController.getUser(bot.uid) ?: messagesStorage.getUserSync(bot.uid))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RecyclerListView.ListHolder(BotSquareUserCell(parent.context))
        }

    }
}
