/*
 * Shows a localized group label beside a value chip that holds the group name, plus an optional
 * arrow. init styles the chip for a named group. updateGroup switches between that style and a
 * plain hint-colored placeholder when the name is null or empty. The empty branch strips padding,
 * background and color, so the named branch rebuilds all three. That lets repeated calls with
 * alternating names render correctly.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.GroupInfoBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

/**
 * group info view
 */
class GroupInfoView(context: Context) : FrameLayout(context) {
    private val binding = GroupInfoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.dividerView.setBackgroundColor(Theme.getColor("key_global_divider"))
        binding.labelView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        binding.valueView.setTextColor(ContextCompat.getColor(context, R.color.color007ee5))
        // This is the same rounded chip that the named branch of updateGroup builds, so the two
        // must stay in step.
        val drawble = GradientDrawable()
        drawble.cornerRadius = AndroidUtilities.dp(2f).toFloat()
        drawble.setColor(Theme.getColor("key_group_info_label_bg"))
        binding.valueView.background = drawble
        binding.labelView.text = LocaleController.getString("groupLabel", R.string.groupLabel)
    }

    fun updateGroup(name: String?, show: Boolean) {
        // Null and "" both take this branch. For example, updateGroup(null, false) shows the
        // localized none text with no chip and hides the arrow.
        if (name.isNullOrEmpty()) {
            binding.valueView.visibility = View.VISIBLE
            binding.valueView.text = LocaleController.getString("groupNone", R.string.groupNone)
            binding.valueView.setPadding(0, 0, 0, 0)
            binding.valueView.background = null
            binding.valueView.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
        } else {
            binding.valueView.setTextColor(ContextCompat.getColor(context, R.color.color007ee5))
            // These padding values go straight to setPadding, which takes pixels.
            binding.valueView.setPadding(7, 0, 7, 0)
            val drawble = GradientDrawable()
            drawble.cornerRadius = AndroidUtilities.dp(2f).toFloat()
            drawble.setColor(Theme.getColor("key_group_info_label_bg"))
            binding.valueView.background = drawble
            binding.valueView.text = name
            binding.valueView.visibility = View.VISIBLE
        }
        // Arrow visibility depends only on show, whatever the name is.
        binding.arrowView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setValueTextSize(size: Int) {
        binding.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    fun setLabelTextSize(size: Int) {
        binding.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }
}
