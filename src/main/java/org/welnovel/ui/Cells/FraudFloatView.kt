/*
 * Shows a themed banner with a message, a close icon and an optional report button inside an
 * AnimatedExpandLayout. bindFraud shows an alert's message and keeps the alert. The close handler
 * set by setOnCloseListener reads that stored alert, calls MessagesController.closeFraudAlert and
 * hands the first result back to the caller. The other setters only restyle or retext the views.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.databinding.FraudFloatBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.tgnet.ApiTypes

class FraudFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AnimatedExpandLayout(context, attrs, defStyle) {

    /**
     * Inflated with no parent, so it gets no layout params here. init attaches the root at full
     * width and wrapped height, pinned to the bottom.
     */
    private val binding = FraudFloatBinding.inflate(LayoutInflater.from(context), null, false)
    private var fraud: ApiTypes.FraudAlert? = null

    init {
        addView(binding.root, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        binding.messageView.setTextColor(Theme.getColor("key_global_general_text_color"))
        binding.closeView.setColorFilter(PorterDuffColorFilter(Theme.getColor("chat_topPanelClose"), PorterDuff.Mode.MULTIPLY))
        binding.reportView.text = LocaleController.getString("Report", R.string.Report)
        binding.reportView.setTextColor(Theme.getColor(Theme.key_fraudReportText))
        // The report button gets a rounded drawable built from a translucent black (alpha 0x33 of
        // 0xFF) and white.
        binding.reportView.background = Theme.createRoundRectDrawable(
            AndroidUtilities.dp2(11f),
            Color.argb(0x33, 0x00, 0x00, 0x00),
            AndroidUtilities.dp(1f),
            Color.WHITE
        )
    }

    fun centerMessage() {
        binding.messageView.gravity = Gravity.CENTER
    }

    fun hideCloseButton() {
        binding.closeView.visibility = View.GONE
    }

    /**
     * Each call replaces the click listener. A call with visible=false still installs call.
     */
    fun setReportAction(visible: Boolean, call: () -> Unit) {
        binding.reportView.visibility = if (visible) VISIBLE else GONE
        binding.reportView.setOnClickListener {
            call()
        }
    }

    fun setOnCloseListener(onClose: (ApiTypes.FraudAlert) -> Unit) {
        // A tap does nothing until bindFraud has run, because fraud is null before then. The
        // callback receives the first element of closeFraudAlert's result, cast to FraudAlert.
        binding.closeView.setOnClickListener {
            // Channel peers are addressed by the negated channel id
            fraud?.apply {
                MessagesController.getInstance().closeFraudAlert(id, MessagesController.getInstance().getChat(-peer.channel_id)) {
                    onClose(it[0] as ApiTypes.FraudAlert)
                }
            }
        }
    }

    fun bindFraud(fraud: ApiTypes.FraudAlert) {
        this.fraud = fraud
        binding.messageView.text = fraud.message
    }

    /**
     * Replaces only the text and leaves the stored alert as it is, so a later close tap still
     * refers to the last bound alert.
     */
    fun setMessage(message: String) {
        binding.messageView.text = message
    }

    fun setMessageColor(color: Int) {
        binding.messageView.setTextColor(color)
    }

    fun setMessageSize(size: Float) {
        binding.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }
}
