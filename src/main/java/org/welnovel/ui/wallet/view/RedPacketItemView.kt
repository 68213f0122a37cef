/*
 * Fills a reusable list row for red packet history in one of three ways. bindRedPacket with sent 0
 * shows the sender's avatar and name. bindRedPacket with any other sent value shows a packet-type
 * label and the claim progress in statusText. bindReceiveRecord shows one claimer with the amount
 * and an optional best-luck badge. Each mode sets the visibility of the avatar and statusText
 * itself. Names default to the name stored in the data, but a locally known user's full name
 * replaces it.
 */
package org.welnovel.ui.wallet.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.databinding.RedPacketItemBinding
import org.welnovel.messenger.pwdRp.RedPacketInfo
import org.welnovel.messenger.pwdRp.RedPacketReceiveRecord
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable

/**
 *  红包记录列表条目
 */
class RedPacketItemView(context: Context) : FrameLayout(context) {

    /**
     * The binding is inflated without attaching to this layout; init adds its root exactly once.
     */
    private val binding by lazy { RedPacketItemBinding.inflate(LayoutInflater.from(context), this, false) }

    init {
        binding.avatar.setRoundRadius(AndroidUtilities.dp(18f))
        binding.nameText.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))
        binding.timeText.setTextColor(Theme.getColor(Theme.KEY_TEXT_SECONDARY))
        binding.amountText.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))
        binding.statusText.setTextColor(Theme.getColor(Theme.KEY_TEXT_SECONDARY))
        binding.divider.setBackgroundColor(Theme.getColor(Theme.KEY_DIVIDER))

        this.addView(binding.root)
    }

    // sent 为 0 时显示用户头像和名称,否则显示红包类型和领取状态
    fun bindRedPacket(data: RedPacketInfo, sent:Int = 0) {
        var name = ""
        if (sent == 0) {
            // The stored name is the fallback when the user is not cached for the current account.
            name = data.name
            val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.uid)
            if (user != null) {
                name = UserObjectUtils.getFullName(user)
            }
            val avatarDrawable = AvatarDrawable()
            avatarDrawable.setTextSize(AndroidUtilities.dp(15f))
            if (user != null) {
                avatarDrawable.setInfo(user)
            } else {
                // Without a cached user, the avatar placeholder is built from the uid and the
                // stored name.
                avatarDrawable.setInfo(data.uid, data.name, "", false)
            }

            binding.statusText.visibility = View.GONE
            binding.avatar.visibility = View.VISIBLE
            // When no photo is available, the placeholder drawable built above is shown instead.
            binding.avatar.setImageWithThumb( UserObjectUtils.getUserPhoto(user, false), "100_100", avatarDrawable)
            // Only rpm_type 3 gets the lucky marker after the name. Any other type clears the
            // marker, because the row may be reused.
            if (data.rpm_type == 3){
                binding.nameText.setCompoundDrawablePadding(AndroidUtilities.dp(4f))
                binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_redpacket_sign_lucky,0)
            }else{
                binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            }
        } else {
            // rpm_type 2 is labeled as normal, and every other value is labeled as lucky.
            name = if (data.rpm_type == 2){
                LocaleController.getString(R.string.PwdRpNormal)
            }else{
                LocaleController.getString(R.string.PwdRpLucky)
            }
            binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            binding.avatar.visibility = View.GONE
            binding.statusText.visibility = View.VISIBLE
            val builder = StringBuilder()
            // The all-received state takes precedence over expired. If neither applies, only the
            // count is shown.
            if (data.isAllReceived){
                builder.append(LocaleController.getString(R.string.PwdRpStatusEnd1)).append(" ")
            }else if (data.isExpired){
                builder.append(LocaleController.getString(R.string.PwdRpStatusExpire1)).append(" ")
            }
            // The claimed count is totalnum minus remainnum. For example, 10 total with 3
            // remaining shows 7 of 10.
            builder.append(LocaleController.getFormattedString(R.string.PwdRpStatus1,
                    data.totalnum - data.remainnum,
                    data.totalnum
            ))
            binding.statusText.text = builder
        }
        binding.nameText.text = name
        // The timestamp is formatted with the localized pattern, then inserted into the localized
        // item template.
        binding.timeText.text = AndroidUtilities.replaceTemplate(AndroidUtilities.formatTime(data.time.toString(), LocaleController.getString(R.string.PwdRpTimeFormat)),LocaleController.getString("ReceivedTime", R.string.PwdRpItemTime))
        // The amount is followed by the packet's coin type, separated by a space.
        binding.amountText.text = "${data.amount} ${data.coin_type}"

    }

    /**
     * The record carries only the number, so the caller supplies the coin symbol shown after the
     * amount.
     */
    fun bindReceiveRecord(data: RedPacketReceiveRecord,symbol:String) {
        var name = data.name
        val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.uid)
        if (user != null) {
            name = UserObjectUtils.getFullName(user)
        }
        val avatarDrawable = AvatarDrawable()
        if (user != null) {
            avatarDrawable.setInfo(user)
        }
        else {
            // Here the fallback avatar uses the stored record name, because no cached user exists.
            avatarDrawable.setInfo(data.uid, name, "" , false)
        }

        binding.statusText.visibility = View.GONE
        binding.avatar.visibility = View.VISIBLE
        binding.avatar.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "100_100", avatarDrawable)
        binding.nameText.text = name
        binding.timeText.text = AndroidUtilities.replaceTemplate(
                AndroidUtilities.formatTime(data.date.toString(), LocaleController.getString(R.string.PwdRpTimeFormat)),
                LocaleController.getString("ReceivedTime", R.string.PwdRpItemTime)
        )
        binding.amountText.text = "${data.number} $symbol"
        // A bestluck value of 1 shows the orange best-luck label with its icon. Any other value
        // hides statusText.
        if (data.bestluck == 1){
            binding.statusText.visibility = View.VISIBLE
            binding.statusText.setTextColor(Theme.getColor("key_ffa94b"))
            binding.statusText.text = LocaleController.getString(R.string.PwdRpRecvLucky)
            binding.statusText.compoundDrawablePadding = AndroidUtilities.dp(4f)
            binding.statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_redpacket_best,0,0,0)
        }else {
            binding.statusText.visibility = View.GONE
        }

    }
}
