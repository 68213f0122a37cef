/*
 * Renders one profile row from an inflated layout with an icon, title, value text, right image,
 * arrow and divider, and switches it between four modes: icon with text, a fixed title with a
 * right-hand value, a location row, and a centred "view all members" row. Each mode method first
 * calls reset to blank the icon, texts and right image. It then rewrites visibility, text styling,
 * padding and the title's LinearLayout params before requesting layout. Settings a mode does not
 * touch keep whatever the previous mode call left, so call order matters on a reused cell.
 * Examples are the title width in setIconAndText and the divider there.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.ProfileRowCellBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

class ImageTextLabelCell(context: Context) : FrameLayout(context) {

    /**
     * Inflated with attachToRoot true, so the row layout is added under this FrameLayout and every
     * mode method edits its views through this binding.
     */
    private val binding: ProfileRowCellBinding =
        ProfileRowCellBinding.inflate(LayoutInflater.from(context), this, true)


    init {
        // The divider colour is set once here; the mode methods only change its visibility.
        binding.divider.setBackgroundColor(Theme.getColor("key_global_divider"))
    }

    /**
     * Passing resource id 0 to setImageResource clears the image; visibility and layout params are
     * left for each mode method to set.
     */
    private fun reset() {
        binding.iconImage.setImageResource(0)
        binding.titleText.text = ""
        binding.valueText.text = ""
        binding.rightImage.setImageResource(0)
    }

    
    /**
     * Icon mode tints the drawable with the light theme colour using SRC_IN, so only the icon's
     * shape keeps its alpha. It puts 18dp on both sides of the title. Value text, right image and
     * arrow are hidden, and the divider is not touched.
     */
    fun setIconAndText(id: Int, text: String) {
        reset()
        binding.iconImage.visibility = VISIBLE
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
        binding.valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)
        binding.iconImage.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.SRC_IN)
        binding.iconImage.setImageResource(id)

        // The cast requires the title's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        val titleParams = binding.titleText.layoutParams as LinearLayout.LayoutParams
        titleParams.leftMargin = AndroidUtilities.dp(18f)
        titleParams.topMargin = 0
        titleParams.rightMargin = AndroidUtilities.dp(18f)
        titleParams.bottomMargin = 0
        binding.titleText.layoutParams = titleParams
        binding.titleText.setTextColor(Theme.getColor("key_global_light_color"))
        binding.titleText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.titleText.text = text
        binding.valueText.visibility = GONE
        binding.rightImage.visibility = GONE
        binding.arrowView.visibility = GONE
        requestLayout()
    }

    
    /**
     * Settings row with a fixed localized title and rightText in the value column; divider toggles
     * the bottom line and showBottom toggles the arrow.
     */
    fun setRightText(divider: Boolean, showBottom: Boolean, rightText: String) {
        reset()
        binding.iconImage.visibility = GONE

        val titleParams = binding.titleText.layoutParams as LinearLayout.LayoutParams
        titleParams.leftMargin = 0
        titleParams.topMargin = 0
        titleParams.rightMargin = 0
        titleParams.bottomMargin = 0
        titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.titleText.layoutParams = titleParams
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(12.5f), 0)

        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f)
        binding.titleText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        binding.titleText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.titleText.text = LocaleController.getString("SetGameType", R.string.SetGameType)
        // Weight 1 with width 0 lets the value text take all space the wrap-content title leaves,
        // and END gravity pins the text to the right. With the arrow shown the margin is 0;
        // without it, 5dp keeps the text off the edge.
        val layoutParams = binding.valueText.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1.0f
        layoutParams.rightMargin = if (showBottom) 0 else AndroidUtilities.dp(5f)
        layoutParams.width = 0
        binding.valueText.layoutParams = layoutParams
        binding.valueText.visibility = VISIBLE
        binding.valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
        binding.valueText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
        binding.valueText.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        binding.valueText.text = rightText
        if (divider) {
            binding.divider.visibility = VISIBLE
        } else {
            binding.divider.visibility = GONE
        }
        binding.arrowView.visibility = if (showBottom) VISIBLE else GONE
        requestLayout()
    }

    
    /**
     * Same row shape as setRightText, with a location title whose size is 15 when small is true
     * and 17 otherwise.
     */
    fun setLocation(address: String?, divider: Boolean, small: Boolean, showBottom: Boolean, groupCount: Int) {
        reset()
        binding.iconImage.visibility = GONE

        val titleParams = binding.titleText.layoutParams as LinearLayout.LayoutParams
        titleParams.leftMargin = 0
        titleParams.topMargin = 0
        titleParams.rightMargin = 0
        titleParams.bottomMargin = 0
        titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.titleText.layoutParams = titleParams
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(12.5f), 0)

        val textSize = if (small) 15f else 17f
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize)
        binding.titleText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        binding.titleText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.titleText.text = LocaleController.getString("groupLocation", R.string.groupLocation)
        val layoutParams = binding.valueText.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1.0f
        layoutParams.rightMargin = if (showBottom) 0 else AndroidUtilities.dp(5f)
        layoutParams.width = 0
        binding.valueText.layoutParams = layoutParams
        binding.valueText.visibility = VISIBLE
        binding.valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
        binding.valueText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
        binding.valueText.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        binding.valueText.text = ""
        // If address is null or empty and groupCount is 3, the formatted count-limit string for 3
        // is shown. A non-empty address is shown as is. A null address with groupCount 0 leaves
        // the value text empty.
        if ((address == null || address.isEmpty()) && groupCount > 0) {
            binding.valueText.text =
                LocaleController.formatString("GetGeoGroupCountLimit", R.string.GetGeoGroupCountLimit, groupCount)
        } else {
            binding.valueText.text = address
        }
        if (divider) {
            binding.divider.visibility = VISIBLE
        } else {
            binding.divider.visibility = GONE
        }
        binding.arrowView.visibility = if (showBottom) VISIBLE else GONE
        requestLayout()
    }

    /**
     * Shortcut for setTextColor with the light theme colour.
     */
    fun setDefaultTextColor() {
        setTextColor(Theme.getColor("key_global_light_color"))
    }

    /**
     * Centred mode: besides the colour, it replaces the title with the localized "view all
     * members" string and stretches the title to MATCH_PARENT. It hides the value, right image and
     * arrow, and always shows the divider.
     */
    fun setTextColor(color: Int) {
        reset()
        binding.iconImage.visibility = GONE
        binding.titleText.setTextColor(color)
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        binding.titleText.gravity = Gravity.CENTER
        val titleParams = binding.titleText.layoutParams as LinearLayout.LayoutParams
        titleParams.leftMargin = 0
        titleParams.topMargin = 0
        titleParams.rightMargin = 0
        titleParams.bottomMargin = 0
        titleParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.titleText.layoutParams = titleParams
        binding.titleText.text =
            LocaleController.getString("ViewAllMembers", R.string.ViewAllMembers)
        binding.valueText.visibility = GONE
        binding.rightImage.visibility = GONE
        binding.divider.visibility = VISIBLE
        binding.arrowView.visibility = GONE
        requestLayout()
    }


    fun setDividerVisible(visible: Boolean) {
        binding.divider.visibility = if (visible) VISIBLE else GONE
    }


    /**
     * Only the title size changes, applied in dip units; it lasts until the next mode call,
     * because each mode sets its own title size.
     */
    fun setTextSizeSp(size: Int) {
        binding.titleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }
}
