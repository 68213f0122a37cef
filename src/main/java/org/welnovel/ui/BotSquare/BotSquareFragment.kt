/*
 * Shows a pull-to-refresh list of bots grouped by category. Category data comes from
 * BotSquareManager through callbacks: on view creation, on each resume and on a swipe refresh.
 * Each callback installs a new BotAdapter. Building an adapter flattens its categories into the
 * fragment's bots field, and the adapter then reads that field for its item count and rows, so the
 * list shown is the one built by the latest adapter. Each row resolves its bot's user to fill the
 * name, the avatar and click targets that open a chat or a profile, and a category heading opens
 * that category's bot list.
 */
package org.welnovel.ui.BotSquare

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.logstatistic.TimeLogger
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.BotSquare.db.BotSquareCategory
import org.welnovel.ui.BotSquare.db.BotSquareData
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.LaunchActivity
import org.welnovel.ui.chat.ProfileNavigator
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout
import org.welnovel.ui.ptactivities.BotListFragment

class BotSquareFragment : BaseFragment() {

    private var recyclerView: RecyclerListView? = null
    /**
     * Flat list shared with BotAdapter. Each adapter's construction replaces it, and it stays
     * empty until the first categories arrive, which onResume uses to decide whether to show the
     * refresh spinner.
     */
    private var bots: List<BotSquareData> = ArrayList()

    /** When the view was made and when the page was left: the page view's duration is logged. */
    private var openTime = 0L
    private var closeTime = 0L

    override fun createView(context: Context): View? {
        // The layout's root must be a SwipeRefreshLayout, since the code below and onResume cast
        // fragmentView to it.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.layout_recyclerlistview, null)
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("RobotMall", R.string.RobotMall))
        actionBar.applyDefaultStyle()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled here; it closes the page.
                if (id == -1)
                    finishFragment()
            }
        })
        recyclerView = fragmentView.findViewById(R.id.swipe_target)
        recyclerView?.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        recyclerView?.setLayoutManager(LinearLayoutManager(parentActivity))
        recyclerView?.setVerticalScrollBarEnabled(false)
        recyclerView?.setGlowColor(AvatarDrawable.getColorForId(5))
        // Loads the categories and shows them. The parentActivity check skips building the adapter
        // when the callback arrives after the fragment has lost its activity, since BotAdapter
        // needs a context.
        BotSquareManager.getBotInfo(currentAccount, currentAccount).getCategories {
            if (parentActivity != null) {
                recyclerView?.setAdapter(BotAdapter(parentActivity, it))
            }
        }
        (fragmentView as SwipeRefreshLayout).setOnRefreshListener {
            // A pull forces a reload; the spinner is stopped only when the activity is still
            // there.
            BotSquareManager.getBotInfo(currentAccount, currentAccount).refreshCategories {
                if (parentActivity != null) {
                    recyclerView?.setAdapter(BotAdapter(parentActivity, it))
                    (fragmentView as SwipeRefreshLayout).setRefreshing(false)
                }
            }
        }
        // openTime holds the view creation time, and onFragmentDestroy logs the time from it to
        // the page's end.
        openTime = System.currentTimeMillis()
        return fragmentView
    }
    override fun onFragmentDestroy() {
        closeTime =  System.currentTimeMillis()
        TimeLogger.logDuration(4, openTime, closeTime)
        super.onFragmentDestroy()
    }
    override fun onResume() {
        // With no bots yet, the spinner is shown while the reload runs; otherwise the current rows
        // stay visible and the list is swapped when the callback arrives.
        if (bots.isEmpty()) {
            (fragmentView as SwipeRefreshLayout).setRefreshing(true)
        }
        BotSquareManager.getBotInfo(currentAccount, currentAccount).refreshCategories {
            (fragmentView as SwipeRefreshLayout).setRefreshing(false)
            if (parentActivity != null) {
                recyclerView?.setAdapter(BotAdapter(parentActivity, it))
            }
        }

    }

    /**
     * Each instance sets the fragment's bots from its own categories at construction, so creating
     * one changes the outer fragment's state.
     */
    inner class BotAdapter(var context: Context, private var categories: List<BotSquareCategory>) : RecyclerView.Adapter<BotAdapter.BotViewHolder>() {

        init {
            buildBotList()
        }

        // Flattens the bots of all categories into one list
        private fun buildBotList() {
            val list = ArrayList<BotSquareData>()
            for (c in categories) {
                list.addAll(c.bots)
            }
            bots = list
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BotViewHolder, position: Int) {
            // Colors and shape are reapplied on every bind because holders are recycled between
            // rows.
            holder.header.setRoundRadius(200)
            holder.message.setColorFilter(Theme.getColor("key_global_light_color"))
            holder.name.setTextColor(Theme.getColor("moment_blackTextColor"))
            holder.username.setTextColor(Color.parseColor("#ffb2b2b2"))
            holder.description.setTextColor(Color.parseColor("#ffb2b2b2"))
            holder.divider.setBackgroundColor(Theme.getColor("divider"))
            holder.category.setTextColor(Color.parseColor("#ffb2b2b2"))
            holder.category.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))

            val bot = bots[position]
            // Only rows whose bot has isFirst show a heading. For example, categories A with a1,
            // a2 and B with b1 flatten to a1, a2, b1, and with isFirst on a1 and b1 the headings
            // sit at positions 0 and 2.
            holder.category.visibility = if (bot.isFirst) View.VISIBLE else View.GONE
            holder.category.text = bot.categoryName
            // The heading opens the list of its category's bots.
            holder.category.setOnClickListener {
                presentFragment(BotListFragment(Bundle().apply { putString("category", bot.categoryName) }))
            }
            // Looks in the in-memory user cache first and falls back to a synchronous storage
            // read; when both give null the row is shown blank.
            val user = messagesController.getUser(bot.uid) ?: messagesStorage.getUserSync(bot.uid)
            val avatarDrawable = AvatarDrawable()
            if (user != null) {
                // The bundle carries the bot's uid as an Int and the user's id widened to Long;
                // context must be a LaunchActivity for the cast to succeed.
                holder.message.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putInt("user_id", bots[position].uid)
                    bundle.putLong("share_contact_dialog_id", user.id.toLong())
                    (context as LaunchActivity).presentFragment(ChatActivity(bundle))
                }
                holder.content.setOnClickListener{
                    val bundle = Bundle()
                    bundle.putInt("user_id", bots[position].uid)
                    bundle.putLong("share_contact_dialog_id", user.id.toLong())
                    ProfileNavigator.openProfileInLayout((context as LaunchActivity).getActionBarLayout(), bundle)
                }
                avatarDrawable.setInfo(user)
                if (user.photo != null) {
                    val photoSmall = user.photo.photo_small
                    // The small photo is preferred, and the big one is used when it is null; the
                    // avatar drawable is the placeholder while the photo loads.
                    val closest = photoSmall ?: user.photo.photo_big
                    holder.header.setImageWithExtension(closest, "100_100", null, avatarDrawable)
                } else {
                    holder.header.setImageDrawable2(avatarDrawable)
                }
                holder.name.setText(user.first_name)
                holder.username.setText("@" + user.username)
            } else {
                // Listeners and texts are cleared so a recycled holder keeps nothing from the bot
                // it showed before.
                holder.message.setOnClickListener(null)
                holder.content.setOnClickListener(null)
                holder.header.setImageDrawable2(avatarDrawable)
                holder.name.setText("")
                holder.username.setText("")
            }
            holder.description.setText(bot.slogan)


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BotViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.bot_item, parent, false)
            return BotViewHolder(view)
        }

        override fun getItemCount(): Int {
            return bots.size
        }

        /**
         * Rebuilds the flat list from this adapter's categories and redraws every row.
         */
        fun notifyBotsChanged() {
            buildBotList()
            notifyDataSetChanged()
        }

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        inner class BotViewHolder(cell: View) : RecyclerView.ViewHolder(cell) {
            val header: BackupImageView = cell.findViewById(R.id.bot_header)
            val name: TextView = cell.findViewById(R.id.bot_name)
            val username: TextView = cell.findViewById(R.id.bot_username)
            val description: TextView = cell.findViewById(R.id.bot_description)
            val message: ImageView = cell.findViewById(R.id.bot_message)
            val divider: View = cell.findViewById(R.id.divider)
            val category: TextView = cell.findViewById(R.id.bot_category)
            val content: ConstraintLayout = cell.findViewById(R.id.bot_content)
        }
    }
}
