/*
 * Lays out a rounded card with a 44 dp header holding two texts and, below it, a detail row with a
 * 32 dp status icon and one text. setSign, setStatus and setValue all write the same detail text,
 * so the last call decides what is shown. setSign always hides the icon, while setStatus shows it
 * only for a non-null status. Each setter returns the cell for chaining.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.StatusView
import org.welnovel.tgnet.ApiTypes

class ProfileStatusCell(context: Context) : FrameLayout(context) {
    private val leftText = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }
    private val rightText = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor("key_global_light_color"))
    }
    private val statusView = StatusView(context)
    private val detailText = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    }
    private val detailLayout = LinearLayout(context)

    init {
        // Gives the card 10 dp rounded corners filled with the theme's window background color.
        background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("windowBackgroundWhite"))
        addView(leftText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 44f, Gravity.START, 16f, 0f, 0f, 0f))
        // Both header texts share the same 44 dp band at the top, pinned to opposite edges with 16
        // dp insets.
        addView(rightText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 44f, Gravity.END, 0f, 0f, 16f, 0f))
        detailLayout.setPadding(0, 0, 0, AndroidUtilities.dp(15f))
        detailLayout.orientation = LinearLayout.HORIZONTAL
        detailLayout.addView(statusView, LayoutHelper.createLinear(32, 32, Gravity.CENTER_VERTICAL, 0, 3, 16, 3))
        detailLayout.addView(detailText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL))
        // The 50 dp top margin starts the detail row 6 dp below the 44 dp header band, and the 32
        // dp side margins indent it further than the header texts.
        addView(detailLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.START, 32f, 50f, 32f, 0f))
    }

    /**
     * Binds the action to the right text and to the whole detail row, so tapping either runs it;
     * the left text gets no listener here.
     */
    fun setOnClickAction(action: () -> Unit): ProfileStatusCell {
        rightText.setOnClickListener {
            action()
        }
        detailLayout.setOnClickListener {
            action.invoke()
        }
        return this
    }

    fun setTexts(lStr: String, rStr: String): ProfileStatusCell {
        leftText.text = lStr
        rightText.text = rStr
        return this
    }

    fun setSign(str: String?): ProfileStatusCell {
        // Hidden in both branches, so a sign replaces any status icon shown by an earlier
        // setStatus call.
        statusView.visibility = View.GONE
        // For an empty sign, the text is cleared so the centered hint shows in the hint color; a
        // non-empty sign is start-aligned in the normal text color.
        if (str.isNullOrEmpty()) {
            detailText.gravity = Gravity.CENTER
            detailText.setHintTextColor(Theme.getColor("key_personalinfo_hint_color"))
            detailText.hint = LocaleController.getString("AddSignHint", R.string.AddSignHint)
            detailText.text = ""
        } else {
            detailText.gravity = Gravity.START
            detailText.setTextColor(Theme.getColor("key_global_general_text_color"))
            detailText.text = str
        }
        return this
    }

    fun setStatus(status: ApiTypes.EmojiStatusItem?): ProfileStatusCell {
        if (status != null) {
            statusView.visibility = View.VISIBLE
            statusView.setStatus(status)
            // The displayed text comes from the currently selected account's MessagesController
            // for this status.
            detailText.text = MessagesController.getInstance(UserConfig.selectedAccount).getStatusText(status)
            detailText.gravity = Gravity.CENTER_VERTICAL
            detailText.setTextColor(Theme.getColor("key_global_general_text_color"))
        } else {
            statusView.visibility = View.GONE
            detailText.hint = LocaleController.getString("AddStatusHint", R.string.AddStatusHint)
            detailText.gravity = Gravity.CENTER
            // Clearing the text lets the add-status hint replace any earlier sign or status text.
            detailText.text = ""
            detailText.setHintTextColor(Theme.getColor("key_personalinfo_hint_color"))
        }
        return this
    }

    /** The detail row's text view (the status text). */
    fun getTextView(): TextView = detailText

    /** Puts a text in the detail row, as setStatus does for a status. */
    fun setValue(value: CharSequence?): ProfileStatusCell {
        // Only the text changes; icon visibility, gravity and colors stay as the last setSign or
        // setStatus call left them.
        detailText.text = value
        return this
    }
}
