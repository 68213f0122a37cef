/*
 * Shows a yearly history of sent or received red packets for the current user, with a summary
 * header and a paged list. Choosing a type from the menu or a year from the picker goes through
 * switchType or selectData. These reset the paging fields and either reuse the per-year cache or
 * call loadData. loadData fetches a page at an offset equal to the rows already shown, stores or
 * appends it in the cache, and hands it to updateSummary, which refreshes the header and the
 * adapter. The scroll listener calls loadData again near the end of the list until a page comes
 * back empty.
 */
package org.welnovel.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.databinding.PwdRpHistoryBinding
import org.welnovel.messenger.pwdRp.PwdRpResponse
import org.welnovel.messenger.pwdRp.RedPacketInfo
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.pwdRp.PwdRpDetailActivity
import org.welnovel.ui.wallet.view.RedPacketItemView

/**
 * Both history types share one layout; type decides which header views are visible, which cache is
 * used and which request string is sent.
 */
class PwdRpHistoryActivity @JvmOverloads constructor(args: Bundle? = null) : BaseFragment(args) {

    /**
     * Starts at the device's current calendar year; the picker replaces it, and it is the key into
     * both caches.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Action bar menu item id; its sub-items 11 and 12 switch between received and sent history.
     */
    private val menuId = 10
    /**
     * Send is 1 and receive is 0, so with no argument the fragment opens on received history.
     */
    private val sendType = 1
    private var type = 0  //1:send 0:receive
    private var receiveType = 0

    private var currentResponse: PwdRpResponse? = null
    private lateinit var binding: PwdRpHistoryBinding
    /**
     * Per-year responses: the first page is stored as returned and later pages are appended to its
     * data list in place. A null entry counts as not cached.
     */
    private val sentCache = HashMap<Int, PwdRpResponse?>()
    private val receivedCache = HashMap<Int, PwdRpResponse?>()

    private var adapter: PacketHistoryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Paging state: itemCount is both the number of rows shown and the offset of the next request.
     * isEmpty, isLoading and isLastPage block further page loads from the scroll listener.
     */
    private var itemCount = 0
    private var isEmpty = false
    private var isLoading = false
    private var isLastPage = false

    /**
     * Reads "type" from the arguments, defaulting to receive; always returns true.
     */
    override fun readArguments(): Boolean {
        arguments?.let {
            type = it.getInt("type", receiveType)
        }
        return true
    }

    /**
     * Receives the year picker's result; both outcomes dismiss the current dialog first.
     */
    private class PasswordDialogCallback(
        private val activity: PwdRpHistoryActivity
    ) : AlertDialogHelper.PickerCallback {
        /**
         * The picked value becomes the year. selectData reloads for that year and the current type.
         */
        override fun onSuccess(password: Int) {
            activity.dismissCurrentDialog()
            activity.year = password
            activity.binding.yearText.text = password.toString()
            activity.selectData()
        }

        override fun onClose() {
            activity.dismissCurrentDialog()
        }
    }

    /**
     * Restarts paging for the current type and year, then shows the cached response if there is
     * one or fetches the first page. For example, opening the sent history for the same year a
     * second time reuses sentCache without a request.
     */
    private fun selectData() {
        // Reset before the lookup so loadData requests offset 0 and the scroll guard is open
        // again.
        itemCount = 0
        isEmpty = false
        isLastPage = false
        currentResponse = when (type) {
            sendType -> sentCache[year]
            receiveType -> receivedCache[year]
            else -> null
        }

        // updateSummary returns Unit, so the elvis branch runs only when no cached response
        // exists.
        currentResponse?.let {
            updateSummary()
        } ?: loadData()
    }


    /**
     * A list of red packet rows with a single view type. It keeps the given list by reference,
     * which is the cached response's data list.
     */
    private class PacketHistoryAdapter(val context: Context) : RecyclerListView.SelectionAdapter() {
        private var items = ArrayList<RedPacketInfo>()
        private var type = 0

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Returns an empty id for positions past the list instead of throwing.
         */
        fun getRpId(position: Int): String {
            if (position < items.size) {
                return items[position].rpmid
            }
            return ""
        }

        /**
         * Replaces the list and rebinds every row. Because loadData appends to the same cached
         * list, calling this again after a later page shows the new rows.
         */
        fun setData(data: ArrayList<RedPacketInfo>, type: Int) {
            this.type = type
            items = data
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = RedPacketItemView(context)
            view.layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52)
            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as RedPacketItemView).bindRedPacket(items[position], type)
        }
    }

    /**
     * The binding must be inflated before setupViews and switchType touch it, because it is
     * lateinit. switchType is forced because type already holds the argument value; without force
     * it would return early without filling the header or loading.
     */
    override fun createView(context: Context): View {
        setupTitleBar()
        binding = PwdRpHistoryBinding.inflate(LayoutInflater.from(context))
        setupViews()
        bindClicks()
        switchType(type, true)

        fragmentView = binding.root
        return fragmentView
    }

    private fun setupViews() {
        val user = getUserConfig().getCurrentUser()
        adapter = PacketHistoryAdapter(context)
        layoutManager = LinearLayoutManager(context)

        binding.avatarView.run {
            setRoundRadius(AndroidUtilities.dp(30f))
            val userPhoto = UserObjectUtils.getUserPhoto(user, false)
            val defaultAvatar = AvatarDrawable().apply { setInfo(user) }
            setImageWithThumb(userPhoto, "100_100", defaultAvatar)
        }

        // The tinted arrow is drawn below the year text; if the drawable is missing, null is
        // passed and no arrow is shown.
        ContextCompat.getDrawable(context, R.drawable.icon_arrow_down)?.mutate()?.apply {
            colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_arrowTint), PorterDuff.Mode.SRC_IN)
        }.also {
            binding.yearText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, it)
        }

        binding.totalTitleText.setTextColor(Theme.getColor(Theme.key_text))
        binding.totalAmountText.setTextColor(Theme.getColor(Theme.key_text))
        binding.currencyText.setTextColor(Theme.getColor(Theme.key_text))
        binding.sendCountText.setTextColor(Theme.getColor(Theme.key_text))
        binding.receiveCountText.setTextColor(Theme.getColor(Theme.key_text))
        binding.bestLuckCountText.setTextColor(Theme.getColor(Theme.key_text))
        binding.receiveLabelText.setTextColor(Theme.getColor(Theme.key_labelText))
        binding.bestLuckLabelText.setTextColor(Theme.getColor(Theme.key_labelText))

        binding.listView.run {
            setAdapter(this@PwdRpHistoryActivity.adapter)
            setLayoutManager(this@PwdRpHistoryActivity.layoutManager)
            // Opens the detail screen for the tapped packet, passing its rpmid as "rpId".
            setOnItemClickListener { _, position ->
                this@PwdRpHistoryActivity.adapter?.run {
                    val rpId = getRpId(position)
                    presentFragment(PwdRpDetailActivity(Bundle().apply { putString("rpId", rpId) }))
                }
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    this@PwdRpHistoryActivity.layoutManager?.let {
                        this@PwdRpHistoryActivity.adapter?.run {
                            // itemCount here is the adapter's row count, so with 20 rows the check
                            // passes once row 19, the last one, is visible.
                            if (it.findLastVisibleItemPosition() > this.itemCount - 2) {
                                // These are the fragment's paging flags. They stop repeated
                                // requests while one is in flight, when the year has no data, or
                                // after an empty follow-up page.
                                if (!isEmpty && !isLoading && !isLastPage) loadData()
                            }
                        }
                    }
                }
            })
        }

        binding.yearText.text = year.toString()
        binding.receiveLabelText.text = LocaleController.getString(R.string.PwdRpReceive)
        binding.bestLuckLabelText.text = LocaleController.getString(R.string.PwdRpRecvLucky)
        binding.currencyText.text = "USD"
    }

    private fun bindClicks() {
        // Opens a picker seeded with the current year; PasswordDialogCallback applies the result.
        binding.yearText.setOnClickListener {
            AlertDialogHelper.createPickerDialog(
                context,
                year,
                PasswordDialogCallback(this@PwdRpHistoryActivity)
            ).let { dialog -> showDialog(dialog.create()) }
        }
    }

    private fun loadData() {
        // This local string shadows the field, so the callback below compares it to "sent" or
        // "recv" and uses this.type for the field.
        val type = if (type == sendType) "sent" else "recv"

        isLoading = true
        // Requests the page starting at itemCount, for example 0 for the first page and 20 after a
        // first page of 20 rows.
        getRedPacketController().getRedPacketHistory(
            type,
            year.toString(),
            itemCount,
            { response: PwdRpResponse? ->
                isLoading = false
                // An empty follow-up page marks the end; an empty first page instead sets isEmpty
                // in updateSummary.
                if (itemCount > 0 && response?.data.isNullOrEmpty()) isLastPage = true
                // The first page replaces the cache entry for the year, so a reload starts fresh.
                if (itemCount == 0) {
                    when {
                        type == "sent" -> sentCache[year] = response
                        type == "recv" -> receivedCache[year] = response
                    }
                }

                // Later pages are appended to the cached list. A first page of 20 and a second of
                // 15 leave 35 rows, and updateSummary then sets itemCount to 35.
                if (itemCount > 0) {
                    when {
                        type == "sent" -> {
                            response?.data?.let { newData ->
                                sentCache[year]?.data?.addAll(newData)
                            }
                        }
                        type == "recv" -> {
                            response?.data?.let { newData ->
                                receivedCache[year]?.data?.addAll(newData)
                            }
                        }
                    }
                }

                // Re-read from the cache so currentResponse points at the stored, possibly
                // extended, response.
                currentResponse = when (this.type) {
                    sendType -> sentCache[year]
                    receiveType -> receivedCache[year]
                    else -> null
                }

                updateSummary()
            },
            { _: Int, msg: String ->
                isLoading = false
                // On failure only the message is shown. Paging state is kept, so a later scroll or
                // selection retries the same offset.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * Does nothing without a current response. Otherwise it syncs the paging fields with the
     * response's row count before filling the header.
     */
    private fun updateSummary() {
        val response = currentResponse ?: return
        itemCount = response.data.size
        isEmpty = response.data.size == 0

        binding.run {
            when (type) {
                sendType -> {
                    totalAmountText.text = response.totalAmount.toString()
                    // The count follows the label after a space and is colored over exactly its
                    // digits, for example 0 to 2 for "12".
                    sendCountText.text = SpannableStringBuilder(LocaleController.getString(R.string.PwdRpSendCount)).apply {
                        append(" ")
                        append(SpannableString(response.totalCount.toString()).apply {
                            setSpan(ForegroundColorSpan(Theme.getColor("key_ffa94b")), 0, response.totalCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })
                    }
                }
                receiveType -> {
                    totalAmountText.text = response.totalAmount.toString()
                    receiveCountText.text = response.totalCount.toString()
                    bestLuckCountText.text = response.bestluckCount.toString()
                }
            }
        }

        // Passes the cached data list itself, so later appends change the adapter's list directly.
        adapter?.setData(response.data, type)
    }

    /**
     * Skips when the type is unchanged unless forced. Otherwise it resets the header to
     * placeholders and shows the views for that type before selectData fills them.
     */
    private fun switchType(type: Int, force: Boolean = false) {
        if (type == this.type && !force) return
        this.type = type
        val userName = UserObjectUtils.getFullName(getUserConfig().getCurrentUser())

        binding.run {
            when (type) {
                sendType -> {
                    actionBar.setTitle(LocaleController.getString(R.string.PwdRpSend1))
                    totalTitleText.text = LocaleController.formatString(R.string.PwdRpTotalSend, userName)
                    // Dashes stand in until the response arrives.
                    totalAmountText.text = "-"
                    sendCountText.text = LocaleController.getString(R.string.PwdRpSendCount)
                    receiveInfoLayout.visibility = View.GONE
                    sendCountText.visibility = View.VISIBLE
                }

                receiveType -> {
                    actionBar.setTitle(LocaleController.getString(R.string.PwdRpReceive1))
                    totalTitleText.text = LocaleController.formatString(R.string.PwdRpTotalReceive, userName)
                    totalAmountText.text = "-"
                    receiveCountText.text = "-"
                    bestLuckCountText.text = "-"
                    sendCountText.visibility = View.GONE
                    receiveInfoLayout.visibility = View.VISIBLE
                }
            }
        }
        selectData()
    }

    private fun setupTitleBar() {
        actionBar.run {
            // Initial title only; switchType sets the title for the actual type right after.
            setTitle(LocaleController.getString(R.string.PwdRpSend1))
            setBackgroundColor(Color.parseColor("#FF3E3E"))
            setBackButtonImage(R.drawable.icon_nav_close)
            setItemsColor(Theme.getColor(Theme.key_actionBarIcons))
            setTitleColor(Theme.getColor("key_ffcb92"))

            ContextCompat.getDrawable(context, R.drawable.icon_nav_more)
                .also { drawable ->
                    createMenu().addItem(menuId, drawable).run {
                        setIconColor(Color.WHITE)
                        addSubItem(11, LocaleController.getString(R.string.PwdRpReceive1))
                        addSubItem(12, LocaleController.getString(R.string.PwdRpSend1))
                    }
                }

            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    // -1 finishes the fragment; 11 and 12 match the sub-items added above.
                    when (id) {
                        -1 -> finishFragment()
                        11 -> switchType(receiveType)
                        12 -> switchType(sendType)
                    }
                }
            })
        }
    }

}
