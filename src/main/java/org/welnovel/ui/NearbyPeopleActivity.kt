package org.welnovel.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.welnovel.messenger.GenderInfo
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.LocationHelper
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ad.AdDetailInfo
import org.welnovel.messenger.ad.AdManager
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.databinding.NearbyPeopleBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarLayout
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.nearby.DistanceFormatter
import org.welnovel.ui.moment.viewholder.AdCycleViewHolder
import org.welnovel.ui.nearby.NearbyManager
import org.welnovel.ui.nearby.ui.NearbyGreetFragment
import stats.AdEventStats

/**
 * People nearby: on open the device's last known location is reported and the people near it (of
 * the gender chosen for nearby, NearbyManager.getNearbySex) are asked for; they stand in a grid of
 * two columns with their avatar, name, distance and gender mark; a tap opens a contact's profile,
 * anyone else's greeting page (UserOpenAction). Pulling the list down asks again; the greeting
 * chip shows the unread greetings; it and the action bar's item open the greetings (NearbyGreetFragment).
 * Above them the nearby ads served turn in a carousel (AdCycleViewHolder), each closable.
 */
class NearbyPeopleActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private val nearbyUsers = ArrayList<ApiTypes.NearFullUserInfo>()
    private var binding: NearbyPeopleBinding? = null
    private var adapter: ListAdapter? = null
    private val nearbyAds = ArrayList<AdDetailInfo>()

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.nearbyPeopleList)
        notificationCenter.addObserver(this, NotificationCenter.nearbyUnreadNum)
        notificationCenter.addObserver(this, NotificationCenter.adDetailRequested)
        AdManager.INSTANCE.getInstance(currentAccount).refreshAds()
        nearbyManager.setNearbyUsed(true)
        nearbyManager.refreshSelfInfoAsync()
        loadNearby()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.nearbyPeopleList)
        notificationCenter.removeObserver(this, NotificationCenter.nearbyUnreadNum)
        notificationCenter.removeObserver(this, NotificationCenter.nearbyGroupsLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.adDetailRequested)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples))
        actionBar.createMenu().addTextItem(1, LocaleController.getString("greetNearby", R.string.greetNearby))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                } else if (id == 1) {
                    presentFragment(NearbyGreetFragment())
                }
            }
        })
        val newBinding = NearbyPeopleBinding.inflate(LayoutInflater.from(context))
        binding = newBinding
        newBinding.root.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        initAds(context, newBinding)
        newBinding.listView.layoutManager = GridLayoutManager(context, 2)
        val listAdapter = ListAdapter(context)
        adapter = listAdapter
        newBinding.listView.adapter = listAdapter
        newBinding.listView.setOnItemClickListener { _, position ->
            if (position < nearbyUsers.size) openUser(position) else GroupOpenAction(position - nearbyUsers.size, this)()
        }
        newBinding.refreshLayout.setOnRefreshListener { loadNearby() }
        newBinding.greetNotifyView.updateCount(nearbyManager.getNearbyUnreadData())
        newBinding.greetNotifyView.setOnClickListener { presentFragment(NearbyGreetFragment()) }
        fragmentView = newBinding.root
        return newBinding.root
    }

    /** Reports where the device is (when it knows) and asks for the people near it. */
    private fun loadNearby() {
        val location = LocationHelper.getLastKnownLocation()
        if (location != null) {
            nearbyManager.uploadLocation(location)
        }
        nearbyManager.requestNearby(location, nearbyManager.getNearbySex())
        // the groups near the place follow the people (nearbyGroupsLoaded)
        if (location != null) {
            notificationCenter.addObserver(this, NotificationCenter.nearbyGroupsLoaded)
            messagesController.loadNearbyGroups(location)
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.nearbyPeopleList) {
            val list = args.getOrNull(0) as? ApiTypes.NearFullUserInfoList ?: return
            nearbyUsers.clear()
            val users = ArrayList<org.welnovel.tgnet.TLRPC.User>()
            for (info in list.user_near_info) {
                val user = info?.userFull?.user ?: continue
                // one's own entry is not listed
                if (user.id == userConfig.getClientUserId()) continue
                nearbyUsers.add(info)
                users.add(user)
            }
            messagesController.putUsers(users, false)
            binding?.refreshLayout?.finishRefresh()
            adapter?.notifyDataSetChanged()
        } else if (id == NotificationCenter.nearbyGroupsLoaded) {
            // the groups are the first update of the answer (a PeerLocatedList), nearest first
            val list = ((args.getOrNull(0) as? org.welnovel.tgnet.TLRPC.UpdateList)?.updates?.firstOrNull() as? ApiTypes.PeerLocatedList)?.peers
            nearbyPeers.clear()
            list?.let { nearbyPeers.addAll(it) }
            adapter?.notifyDataSetChanged()
        } else if (id == NotificationCenter.nearbyUnreadNum) {
            binding?.greetNotifyView?.updateCount(nearbyManager.getNearbyUnreadData())
        } else if (id == NotificationCenter.adDetailRequested) {
            val adManager = AdManager.INSTANCE.getInstance(currentAccount)
            adManager.requestTimeline(args[0] as String) { timeline ->
                nearbyAds.clear()
                nearbyAds.addAll(adManager.filterValidAds(AdManager.AdType.NEARBY_AD, timeline.nearby))
                nearbyAds.forEach { reportAdEvent(it, 1) }
                showAds()
            }
        }
    }

    /** The ad row (rcyAd): one AdCycleViewHolder of grid cells turning the nearby ads; hidden while there are none. */
    private fun initAds(context: Context, screenBinding: NearbyPeopleBinding) {
        // the row's layout params come from the list's layout manager: it is set before the row is made
        screenBinding.rcyAd.layoutManager = LinearLayoutManager(context)
        val holder = AdCycleViewHolder(context, LayoutInflater.from(context).inflate(R.layout.nearby_ad_cycle, screenBinding.rcyAd, false), 0)
        holder.setClickListener { ad ->
            if (!ad.href.isNullOrEmpty()) {
                BrowserUtils.openUrl(context, ad.href)
                reportAdEvent(ad, 2)
            }
        }
        holder.setCloseListener { ad ->
            AdManager.INSTANCE.getInstance(currentAccount).markClosed(connectionsManager.currentTime, AdManager.AdType.NEARBY_AD, ad.id)
            reportAdEvent(ad, 3)
            nearbyAds.remove(ad)
            showAds()
        }
        screenBinding.rcyAd.adapter = object : RecyclerListView.SelectionAdapter() {
            override fun isEnabled(viewHolder: RecyclerView.ViewHolder?): Boolean = false
            override fun getItemCount(): Int = if (nearbyAds.isEmpty()) 0 else 1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = holder
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) = holder.setDetailInfos(nearbyAds)
        }
        showAds()
    }

    private fun showAds() {
        val currentBinding = binding ?: return
        currentBinding.rcyAd.visibility = if (nearbyAds.isEmpty()) View.GONE else View.VISIBLE
        currentBinding.rcyAd.adapter?.notifyDataSetChanged()
    }

    /** An event of a nearby ad (1 shown, 2 opened, 3 closed) to the ad service. */
    private fun reportAdEvent(ad: AdDetailInfo, event: Int) {
        val adManager = AdManager.INSTANCE.getInstance(currentAccount)
        adManager.reportEvent(AdEventStats(adManager.sessionId, ad.id, event, connectionsManager.currentTime,
            AdEventStats.getPlatform(), AdManager.AdType.NEARBY_AD.ordinal))
    }

    fun getNearbyUsersOf(): ArrayList<ApiTypes.NearFullUserInfo> = nearbyUsers

    fun getParentLayoutOf(): ActionBarLayout? = parentLayout

    /** Joins the group at this place among the groups near the device (NearbyManager's peers). */
    fun joinNearbyGroupOf(position: Int) {
        val peer = nearbyManager.peers.getOrNull(position)?.peer ?: return
        messagesController.addUserToChat(peer.chat_id, userConfig.getCurrentUser(), null, 0, null, this)
    }

    private fun openUser(position: Int) {
        UserOpenAction(position, this)()
    }

    private inner class ListAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun getItemCount(): Int = nearbyUsers.size + nearbyPeers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = GridCell(context)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return RecyclerListView.ListHolder(cell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as GridCell
            if (position >= nearbyUsers.size) {
                bindGroup(cell, nearbyPeers[position - nearbyUsers.size])
                return
            }
            val info = nearbyUsers[position]
            val user = info.userFull?.user
            cell.getTitleView().text = if (user != null) listOfNotNull(user.first_name, user.last_name).joinToString(" ") else ""
            cell.getTimeView().text = info.near_expansion?.let { DistanceFormatter.format(it.distance) } ?: ""
            cell.getAboutView().text = info.userFull?.about ?: ""
            cell.getHideView().visibility = View.GONE
            val avatarDrawable = AvatarDrawable()
            if (user != null) {
                avatarDrawable.setInfo(user)
                cell.getAvatarView().setAvatar(user, avatarDrawable)
            } else {
                cell.getAvatarView().setImageDrawable2(avatarDrawable)
            }
            val gender = try {
                Gson().fromJson(info.data?.data, GenderInfo::class.java)?.gender
            } catch (e: Exception) {
                null
            }
            // 0 takes the male mark, 1 the female mark, anything else the grey one
            cell.getSexMarkView().setImageDrawable(when (gender) {
                0 -> Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_male_mark, 0XFF48ADFF.toInt())
                1 -> Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_female_mark, 0XFFFF7F60.toInt())
                else -> Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_male_mark, Theme.getColor("key_personalinfo_icon_glay_color"))
            })
        }
    }

    /** One person of the grid (cell_nearby_people): avatar, gender mark, name, distance, about line. */
    class GridCell(context: Context) : FrameLayout(context) {
        private val content: View = LayoutInflater.from(context).inflate(R.layout.cell_nearby_people, this, true)

        fun getHideView(): ImageView = content.findViewById(R.id.adCloseView)
        fun getTitleView(): TextView = content.findViewById(R.id.nameView)
        fun getTimeView(): TextView = content.findViewById(R.id.distanceView)
        fun getAboutView(): TextView = content.findViewById(R.id.aboutView)
        fun getSexMarkView(): ImageView = content.findViewById(R.id.sexMark)
        fun getAvatarView(): BackupImageView = content.findViewById(R.id.avatorView)
        /** The picture that covers the cell: the avatar. */
        fun getCoverLayoutParams(): ViewGroup.LayoutParams = getAvatarView().layoutParams
        /** The mark of a contact. */
        fun getAuthLayoutParams(): ViewGroup.LayoutParams = content.findViewById<View>(R.id.contact_flag).layoutParams
    }

    /** The groups near the place, after the people in the grid; a tap opens one (GroupOpenAction). */
    private val nearbyPeers = ArrayList<ApiTypes.PeerLocated>()

    fun getNearbyPeersOf(): ArrayList<ApiTypes.PeerLocated> = nearbyPeers

    fun getPeerIdOf(peer: org.welnovel.tgnet.TLRPC.Peer?): Int = peer?.let { if (it.channel_id != 0) it.channel_id else it.chat_id } ?: 0

    fun findChatByIdOf(chatId: Int): org.welnovel.tgnet.TLRPC.Chat? = messagesController.getChat(chatId)

    /** Joins a group found nearby (the user adds themselves). */
    fun requestJoinChatOf(chatId: Int) {
        messagesController.addUserToChat(chatId, userConfig.currentUser, null, 0, null, this)
    }

    /** A group of the grid: its photo or initials, title, distance and member count. */
    private fun bindGroup(cell: GridCell, peer: ApiTypes.PeerLocated) {
        val chat = findChatByIdOf(getPeerIdOf(peer.peer))
        cell.getTitleView().text = chat?.title ?: ""
        cell.getTimeView().text = DistanceFormatter.format(peer.distance.toDouble())
        cell.getAboutView().text = LocaleController.formatPluralString("Members", chat?.participants_count ?: 0)
        cell.getHideView().visibility = View.GONE
        cell.getSexMarkView().setImageDrawable(null)
        val avatarDrawable = AvatarDrawable()
        avatarDrawable.setInfo(chat)
        cell.getAvatarView().setAvatar(chat, avatarDrawable)
    }
}
