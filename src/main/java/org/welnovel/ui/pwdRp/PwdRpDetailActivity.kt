/*
 * Shows the details of one password red packet: the sender's avatar and name, the message, the
 * amount, a status line and the list of receive records. createView styles the views, wires the
 * two clickable texts and then calls refreshData. refreshData either renders a RedPacketInfo
 * already assigned to rpInfo or fetches it by the rpId read in readArguments. populateViews is the
 * one place that turns that info into view state, and it also fills senderUid, rpType, token and
 * expireTime, which the password click reads later. List rows come from the nested adapter, which
 * the fragment keeps a reference to so that loaded data can be pushed into it.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.databinding.PwdRpDetailBinding
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.pwdRp.RedPacketInfo
import org.welnovel.messenger.pwdRp.RedPacketReceiveRecord
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.wallet.view.RedPacketItemView

class PwdRpDetailActivity(args: Bundle) : BaseFragment(args) {
    /**
     * Inflated on first access with the parent activity's inflater; that first access is in
     * setupViews during createView, so it must not be read before the fragment has a parent
     * activity.
     */
    private val binding by lazy {
        PwdRpDetailBinding.inflate(LayoutInflater.from(getParentActivity()))
    }
    /**
     * The only argument read; it defaults to empty when missing, and the detail request is then
     * sent with an empty id.
     */
    private var rpId: String = ""
    /**
     * Filled only by populateViews when the current user sent the packet and it is neither expired
     * nor fully claimed; otherwise it stays empty, which makes onViewPwdClick do nothing.
     */
    private var token: String = ""
    private var expireTime = 0L
    private var rpType = 2

    /**
     * Public so a caller can hand over info it already holds; when set before createView,
     * refreshData renders it directly and no detail request is made.
     */
    var rpInfo: RedPacketInfo? = null

    private var adapter: DetailAdapter? = null

    override fun readArguments(): Boolean {
        rpId = arguments.getString("rpId", "")

        return true
    }

    override fun createView(context: Context?): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarItems))
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground))

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // Order matters: setupViews creates the adapter that populateViews fills, so running
        // refreshData first with rpInfo already set would find no adapter and leave the list
        // empty.
        setupViews()
        bindClickListeners()
        refreshData()

        fragmentView = binding.root
        return fragmentView
    }

    private fun setupViews() {
        binding.apply {
            ivAvatar.setRoundRadius(AndroidUtilities.dp(30f))
            tvSender.setTextColor(Theme.getColor(Theme.key_titleText))
            tvMessage.setTextColor(Theme.getColor(Theme.key_subtitleText))
            tvAmount.setTextColor(Theme.getColor("key_ffa94b"))
            tvSymbol.setTextColor(Theme.getColor("key_ffa94b"))
            tvWallet.apply {
                setTextColor(Theme.getColor("key_ffa94b"))
                val back = ContextCompat.getDrawable(context, R.drawable.icon_arrow_right)?.mutate()
                back?.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_ffa94b"), PorterDuff.Mode.SRC_IN))
                back?.setBounds(0, 0, AndroidUtilities.dp(12f),  AndroidUtilities.dp(12f))
                setText(LocaleController.getString(R.string.PwdRpWallet))
                setCompoundDrawables(null, null, back, null)
                compoundDrawablePadding = AndroidUtilities.dp(2f)
            }

            tvViewPwd.apply {
                val bg = GradientDrawable()
                bg.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                bg.cornerRadius = AndroidUtilities.dpf(32f)
                background = bg
                setTextColor(Theme.getColor("key_ffa94b"))
                setText(LocaleController.getString(R.string.PwdRpViewPwd))
            }

            tvStatus.setTextColor(Theme.getColor(Theme.key_subtitleText))

            rvRecords.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = DetailAdapter(context)
                // Inside this apply, adapter names the RecyclerView's property, so the cast stores
                // the same instance in the fragment's field that populateViews uses.
                this@PwdRpDetailActivity.adapter = (adapter as DetailAdapter)
            }

            tvTip.apply {
                setTextColor(Theme.getColor(Theme.key_hintText))
                setText(LocaleController.getString(R.string.PwdRpTip1))
            }
        }
    }

    private fun refreshData() {
        // Held info wins; the network is asked only while rpInfo is still null.
        rpInfo?.let {
            populateViews()
        } ?: requestRpDetail(rpId)
    }

    private fun bindClickListeners() {
        binding.apply {
            tvViewPwd.setOnClickListener(::onViewPwdClick)
            tvWallet.setOnClickListener(::onCloseClick)
        }
    }

    private fun onViewPwdClick(view: View) {
        // senderUid is 0 and token is empty until populateViews runs, so early taps do nothing;
        // for packets sent by others the token is never set either.
        if (senderUid == getUserConfig().getClientUserId() && token.isNotEmpty()) {
            val args = Bundle()
            args.putString("rpPwd", token)
            args.putLong("expireTime", expireTime)
            // Passes the password and its expiry to the success screen under the keys rpPwd and
            // expireTime.
            presentFragment(PwdRpSuccessFragment(args))
        }
    }

    private fun onCloseClick(view: View) {
        // The main screen's wallet page is its last tab; MainActivity_V2 switches to it on this
        // notification.
        getNotificationCenter().postNotificationName(NotificationCenter.switchToWalletTab)
        finishFragment()
    }


    private fun requestRpDetail(rpId: String) {
        getRedPacketController().requestDetail(rpId, {
            // A null result is ignored, which leaves the views styled but empty.
            it?.let { info ->
                rpInfo = info
                populateViews()
            }
        }, ErrorCallback)
    }

    /**
     * Does nothing while rpInfo is null.
     */
    private fun populateViews(){
        val info = rpInfo
        if (info != null) {
            senderUid = info.fromUid
            rpType = info.rpmType
            // If the sender is not in the messages cache, a throwaway user carrying only the
            // packet's name is used, so the name and the placeholder avatar still render.
            val user = getMessagesController().getUser(senderUid) ?: TLRPC.TLUser().apply {
                first_name = info.name
            }
            val avatarDrawable = AvatarDrawable()
            if (senderUid == getUserConfig().getClientUserId()) {
                // Own packet still active (neither flag equals 1): the amount is hidden and the
                // view-password button is shown in its place.
                if (info.expire != 1 && info.robed != 1) {
                    binding.apply {
                        amountContainer.visibility = View.GONE
                        tvViewPwd.visibility = View.VISIBLE
                    }
                    token = info.tokenstring
                    expireTime = info.expireTime
                } else {
                    binding.apply {
                        tvViewPwd.visibility = View.GONE
                        // compareTo ignores scale, so "0.00" counts as zero and hides the amount,
                        // whereas equals would treat it as different from ZERO.
                        if (BigDecimal(info.amount).compareTo(BigDecimal.ZERO) != 0) {
                            amountContainer.visibility = View.VISIBLE
                        } else {
                            amountContainer.visibility = View.GONE
                        }
                    }
                }
            } else {
                binding.apply {
                    // Packets sent by others always show the amount and hide both the password
                    // button and the tip.
                    amountContainer.visibility = View.VISIBLE
                    tvViewPwd.visibility = View.GONE
                    tvTip.visibility = View.GONE
                }
            }

            val name = UserObjectUtils.getTruncatedName(user, 6).toString()
            avatarDrawable.setInfo(user)
            binding.apply {
                ivAvatar.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "100_100", avatarDrawable)
                tvSender.setText(LocaleController.formatString(R.string.PwdRpSendFrom, name))
                // Only rpType 3 gets the lucky icon next to the sender name.
                if (rpType == 3) {
                    tvSender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_redpacket_sign_lucky, 0)
                    tvSender.compoundDrawablePadding = AndroidUtilities.dp(4.0f)
                }
                tvMessage.setText(info.message)
                tvAmount.setText(info.amount)
                tvSymbol.setText(info.symbol)


                // The base text comes from totalNumber, totalAmount and symbol, and at most one
                // suffix is added; robed is checked first, so a packet with both robed and expire
                // equal to 1 shows the end time, not the expiry note.
                var status = StringBuilder(LocaleController.formatString(R.string.PwdRpStatus, info.totalNumber, info.totalAmount, info.symbol))
                if (info.robed == 1) {
                    status.append(" ${LocaleController.formatString(R.string.PwdRpStatusEnd, AndroidUtilities.formatTime(info.totalTime.toLong()))}")
                } else if (info.expire == 1) {
                    status.append(" ${LocaleController.getString(R.string.PwdRpStatusExpire1)}")
                }
                tvStatus.setText(status)
            }

            // The symbol is set before setData so that the rebind triggered by
            // notifyDataSetChanged already uses it.
            adapter?.apply {
                this.symbol = info.symbol
                setData(info.toUids)
            }
        }
    }

    private object ErrorCallback :  (Int, String) -> Unit {
        override fun invoke(errorCode: Int, errorMsg: String) {
        }

    }

    /**
     * Read-only list of receive records; every row is a RedPacketItemView bound with its record
     * and the shared currency symbol.
     */
    private class DetailAdapter(val context: Context) : RecyclerListView.SelectionAdapter() {
        /**
         * Default used until populateViews sets the packet's symbol.
         */
        var symbol:String = "USD"
        private var datas: ArrayList<RedPacketReceiveRecord> = arrayListOf()

        fun setData(data: ArrayList<RedPacketReceiveRecord>) {
            // Keeps the passed list itself rather than a copy, so later changes to info.toUids
            // appear on the next rebind.
            datas = data
            notifyDataSetChanged()
        }

        /**
         * Rows never react to taps.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = false

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates RedPacketItemView
            // rows.
            val item = holder.itemView as RedPacketItemView
            item.bindReceiveRecord(datas[position], symbol)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RecyclerListView.ListHolder(RedPacketItemView(context).apply {
                // Rows fill the width, with a fixed height of 52.
                layoutParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 52)
            })
        }

    }

    /**
     * Stays 0 until populateViews copies the packet's fromUid.
     */
    private var senderUid = 0
}
