/*
 * Shows one profile-info row inside a rounded, themed card, with a label, an optional content line
 * and an optional icon inflated from a view binding. A reused cell is cleared with resetViews and
 * then filled by one of the setLabel… setters, and each setter decides which views are visible and
 * how they are sized and tinted. While attached to a window, the cell observes the global relayout
 * notification and account 0's relayout notification. Each of those notifications re-stretches the
 * label to the display width, and both registrations are removed again on detach.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.ProfileInfoCellBinding
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDrawables

/**
 * The fields isChecked, offsetX and offsetY are public mutable state, and nothing in this class
 * reads them.
 */
class ProfileInfoCell(context: Context) : FrameLayout(context), NotificationCenter.NotificationCenterDelegate {
    private val binding: ProfileInfoCellBinding
    var isChecked = false
    var offsetY: Float = 0f
    var offsetX: Float =0f
    init {
        // The binding is inflated with attachToParent set to false and added by hand on the next
        // line, so its root becomes the only child of this FrameLayout.
        binding = ProfileInfoCellBinding.inflate(
            LayoutInflater.from(context),
            this,
            false
        )
        addView(binding.root)

        // The background is a 10dp rounded rectangle in the container colour, resolved from the
        // theme once at construction.
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_profile_container_bg")))
        binding.labelTextView.setTextColor(Theme.getColor("key_profile_label_text"))

        val shape = GradientDrawable()
        shape.cornerRadius = ThemeDrawables.getCornerRadius("chats_unreadCounter", shape, 2.0f)


        binding.contentTextView.setTextColor(Theme.getColor("key_profile_sub_text"))
        binding.iconView.setColorFilter( Theme.getColor("key_profile_label_text"))
    }
    private fun measureTextWidth(text: String): Float {
        val textPaint = Paint()
        textPaint.textSize = AndroidUtilities.dp(30f).toFloat()
        return textPaint.measureText(text)
    }

    

    fun getContentTextView()=binding.contentTextView

    fun getLabelTextView()=binding.labelTextView

    /**
     * Hides the label, content and icon and restores both default text colours, because
     * setLabelWithSpannable overwrites the label colour. Text sizes set by setLabelWithSpannable
     * (16dp) or setLabelAndContent (12dp) are left as they are.
     */
    fun resetViews() {
        binding.contentTextView.visibility = GONE
        binding.labelTextView.visibility = GONE
        binding.iconView.visibility  = GONE
        binding.labelTextView.setTextColor(Theme.getColor("key_profile_label_text"))
        binding.contentTextView.setTextColor(Theme.getColor("key_profile_sub_text"))
    }
    fun setLabelText( text: String?) {
        binding.labelTextView.visibility= visibility
        binding.labelTextView.text= text
    }
    fun setLabelTextColor(color: Int) {
        binding.labelTextView?.setTextColor(color)
    }
    /**
     * Sets the content text but leaves contentTextView's visibility unchanged, so after resetViews
     * the description stays hidden until something shows it.
     */
    fun setLabelWithIcon( name: String?, desc: String?, iconResId: Drawable) {
        binding.labelTextView.visibility = VISIBLE
        binding.iconView.visibility  = VISIBLE
        binding.contentTextView.text = desc
        binding.labelTextView.text = name
        binding.contentTextView.setPadding(0, 0, AndroidUtilities.dp(20f), 0)
        binding.iconView.setImageDrawable(iconResId)
        // a tint left by setLabelWithIconRes on this reused cell is not the drawable's own
        binding.iconView.clearColorFilter()
    }
    /**
     * The default colour is read from the theme at each call, and the tint set here is the one
     * that setLabelWithIcon clears.
     */
    fun setLabelWithIconRes(name: String?, desc: String?, resId: Int, color: Int=Theme.getColor("key_profile_label_text")) {
        binding.labelTextView.visibility = VISIBLE
        binding.iconView.visibility  = VISIBLE
        binding.contentTextView.text = desc
        binding.labelTextView.text = name
        binding.iconView.setImageResource(resId)
        binding.iconView.setColorFilter(color)
        binding.contentTextView.setPadding(0, 0, AndroidUtilities.dp(20f), 0)
    }

    /**
     * Registers for relayout events only while attached, so a detached cell is not resized.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
            NotificationCenter.getGlobalInstance().addObserver(
                this,
                NotificationCenter.globalRelayout
            )
            // Only account instance 0 is observed, whatever account the profile belongs to.
            NotificationCenter.getInstance(0).addObserver(
                this,
                NotificationCenter.accountRelayout
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

            // Removes exactly the two registrations made in onAttachedToWindow, using the same
            // instances and ids.
            NotificationCenter.getGlobalInstance().removeObserver(
                this,
                NotificationCenter.globalRelayout
            )
            NotificationCenter.getInstance(0).removeObserver(
                this,
                NotificationCenter.accountRelayout
            )

    }
    /**
     * Shows a single-line row with the label at 16dp, and the label text and icon both take the
     * same colour.
     */
    fun setLabelWithSpannable( label: CharSequence?, iconResId: Int, color: Int) {
        binding.labelTextView.visibility = VISIBLE
        binding.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        binding.labelTextView.setTextColor(color)
        binding.contentTextView.visibility = GONE
        binding.labelTextView.text = label
        binding.iconView.visibility = VISIBLE
        binding.iconView.setImageResource(iconResId)
        binding.iconView.setColorFilter( color)

    }


    /**
     * Shrinks the label to 12dp as a caption above the content, and the icon's visibility is left
     * untouched.
     */
    fun setLabelAndContent( label: String?, content: String?) {
        binding.labelTextView.visibility = VISIBLE
        binding.contentTextView.visibility = VISIBLE
        binding.labelTextView.text = label
        binding.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        binding.contentTextView.text = content
    }

    /**
     * Other notification ids are ignored, and account and args are not used.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.globalRelayout || id == NotificationCenter.accountRelayout) {
            updateLayoutWidth()
        }
    }
    // Stretches the label to the screen width minus side margins.
    private fun updateLayoutWidth() {
        // The cast requires the label's parent in the inflated layout to be a ConstraintLayout.
        // For example, with a display 1080 px wide where dp(40f) gives 110, the label becomes 970
        // px wide.
        val layoutParams = binding.labelTextView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width =
            AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(40f)
        // Changing the layout params alone does not remeasure the view, so requestLayout is needed
        // for the new width to apply.
        binding.labelTextView.requestLayout()
        binding.labelTextView.invalidate()
    }
}
