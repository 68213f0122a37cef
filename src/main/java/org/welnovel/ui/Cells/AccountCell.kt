/*
 * Shows one account slot's current user as a round avatar, a one-line name and a check mark. The
 * constructor builds and places the three views once, and setAccount fills them from that slot's
 * UserConfig. A recycled cell therefore only needs setAccount called again to show another slot.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper

/**
 * A logged-in account in the account lists of the Me page and the profile editor: its avatar and
 * name, with a check on the account now in use.
 */
class AccountCell(context: Context) : FrameLayout(context) {
    /**
     * One drawable is kept for the cell's life and refilled by setInfo on each setAccount, so
     * binding creates no new avatar drawable.
     */
    private val avatarDrawable = AvatarDrawable()
    private val imageView = BackupImageView(context)
    private val nameView = TextView(context)
    private val checkView = ImageView(context)

    /** The account slot shown, -1 before setAccount. */
    var account = -1
        private set

    init {
        // A 20dp radius on the 40dp view makes the avatar a full circle.
        imageView.setRoundRadius(AndroidUtilities.dp(20f))
        addView(imageView, LayoutHelper.createFrame(40, 40f, Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        nameView.setSingleLine()
        nameView.ellipsize = TextUtils.TruncateAt.END
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        // The 72dp start inset is the avatar's 16dp margin plus its 40dp width plus a 16dp gap.
        // The 56dp end inset leaves room for the 24dp check and its 16dp margin, so a long name
        // ellipsizes before reaching the check.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.START or Gravity.CENTER_VERTICAL, 72f, 0f, 56f, 0f))
        checkView.setImageResource(R.drawable.round_check2)
        addView(checkView, LayoutHelper.createFrame(24, 24f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 16f, 0f))
    }

    fun setAccount(account: Int) {
        this.account = account
        val user = UserConfig.getInstance(account).getCurrentUser()
        avatarDrawable.setInfo(user)
        imageView.setAvatar(user, avatarDrawable)
        nameView.text = UserObjectUtils.getFullNameWithSpace(user, true)
        // The check is compared with selectedAccount only at bind time. If the selected account
        // changes later, the cell must be bound again. INVISIBLE keeps the check's space reserved.
        checkView.visibility = if (account == UserConfig.selectedAccount) VISIBLE else INVISIBLE
    }
}
