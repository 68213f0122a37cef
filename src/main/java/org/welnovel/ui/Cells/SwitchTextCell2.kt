/*
 * Builds a settings-style row from a view binding, with left text and an optional tinted icon,
 * right text, centred text, an end text, a switch, an arrow, a right image, a dot and a divider.
 * reset hides every one of these subviews and restores the default text colours. Callers then
 * switch on only the parts a row needs through the set… methods, and setArrowVisible returns the
 * cell so calls can be chained. While attached, the cell observes global and account-0 relayout
 * notifications and stretches the left text to the display width on each one.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.UserProfileCellBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDrawables
import org.welnovel.ui.components.Switch

class SwitchTextCell2(context: Context) : FrameLayout(context), NotificationCenter.NotificationCenterDelegate {
    /**
     * Its background is a GradientDrawable whose corner radius comes from ThemeDrawables for the
     * chats_unreadCounter key, and no fill colour is set on it here.
     */
    private val newVersionDot: TextView
    /**
     * Declared nullable, so every use goes through a safe call.
     */
    private val leftTextViewEnd: TextView?
    val rightTextView: TextView
    /**
     * This is a public var, so a caller can swap the view that the setters and updateLayoutWidth
     * act on.
     */
    var leftTextView: TextView
    private val centerTextView: TextView
    private val switchBtn: Switch
    private val leftImageView: ImageView
    private val rightImage: ImageView
    private val arrowImage: ImageView
    private val binding: UserProfileCellBinding
    private val divider: View
    var isChecked = false
    var offsetY: Float = 0f
    var offsetX: Float =0f
    init {
        binding = UserProfileCellBinding.inflate(
            LayoutInflater.from(context),
            this,
            false
        )

         addView(binding.root)

        rightImage = binding.rightImage
        arrowImage = binding.arrow
        leftTextViewEnd = binding.leftTextViewEnd
        leftImageView = binding.leftImageView
        switchBtn = binding.switchBtn


        // Background, text colours and the divider colour are read from the theme once, in init.
        setBackgroundColor(Theme.getColor("key_global_item_bg"))


        leftTextView = binding.leftTextView
        leftTextView.setTextColor(Theme.getColor("key_global_general_text_color"))
        // The left and centre text sizes come from AndroidUtilities.getFontSize(30) and are
        // applied in dip units.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(30).toFloat())

        centerTextView = binding.centerTextView
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(30).toFloat())

        val shape = GradientDrawable()
        shape.cornerRadius = ThemeDrawables.getCornerRadius("chats_unreadCounter", shape, 2.0f)
        newVersionDot = binding.newVersionDot
        newVersionDot.background = shape


        rightTextView = binding.rightTextView
        rightTextView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))

        divider = binding.divider
        // The classic theme uses the "divider" colour key, and every other theme uses
        // "key_global_divider".
        if (Theme.isClassicTheme()) {
            divider.setBackgroundColor(Theme.getColor("divider"))
        }else{
            divider.setBackgroundColor(Theme.getColor("key_global_divider"))
        }
    }


    /**
     * Uses a fresh Paint sized at dp(30) pixels rather than leftTextView's own paint, so the
     * result is an estimate at that fixed size.
     */
    private fun measureTextWidth(text: String): Float {
        val textPaint = Paint()
        textPaint.textSize = AndroidUtilities.dp(30f).toFloat()
        return textPaint.measureText(text)
    }
    // Stretches the left text view to the screen width minus side margins.
    private fun updateLayoutWidth() {
        // The cast requires leftTextView's parent to be a LinearLayout. FrameLayout's WRAP_CONTENT
        // is the shared ViewGroup constant, so it is valid for these params.
        val layoutParams = leftTextView.layoutParams as android.widget.LinearLayout.LayoutParams
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width =
            AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(40f)
        leftTextView.requestLayout()
        leftTextView.invalidate()
    }


    fun setTexts(leftText: String?, rightText: String?) {
        leftTextView.visibility = VISIBLE
        rightTextView.visibility = VISIBLE
        leftTextView.text = leftText
        rightTextView.text = rightText

    }
    /**
     * A non-null icon is tinted by multiplying it with key_global_light_color. A null icon hides
     * the image view but leaves its previous drawable in place.
     */
    fun setLeftTextAndIcon(leftText: String?, leftIcon: Drawable?) {
        leftTextView.text = leftText
        leftTextView.visibility = VISIBLE
        if (leftIcon != null) {
            leftImageView.visibility = VISIBLE
            leftImageView.setImageDrawable(leftIcon)
            leftImageView.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY))
        } else {
            leftImageView.visibility = GONE
        }
    }
    /**
     * Sets the right text first and then delegates the left side, so the visibility rules for the
     * icon are the same as in setLeftTextAndIcon.
     */
    fun setTextsWithIcon(leftText: String?, rightText: String?, leftIcon: Drawable?) {
        rightTextView.text = rightText
        rightTextView.visibility = VISIBLE
        setLeftTextAndIcon(leftText, leftIcon)
    }

    /**
     * The arrow resource is set even when the arrow is being hidden, and the cell itself is always
     * returned for chaining.
     */
    fun setArrowVisible(boolean: Boolean):SwitchTextCell2? {
        arrowImage.setImageResource(R.drawable.btn_menulist_arrow_r)
        arrowImage.visibility = if (boolean) VISIBLE else GONE
        return this
    }
    /**
     * Reads the switch's current state on each access rather than caching it.
     */
    val isSwitchChecked
        get() = switchBtn.isChecked()

    fun reset() {
        divider.visibility = GONE
        switchBtn.visibility = GONE
        switchBtn.setChecked(false)
        leftImageView.visibility = GONE
        rightTextView.visibility = GONE
        centerTextView.visibility = GONE
        leftTextViewEnd?.visibility = GONE
        arrowImage.visibility = GONE
        leftTextView.visibility = GONE
        newVersionDot.visibility = GONE
        rightImage.visibility = GONE
        leftTextView.setTextColor(Theme.getColor("key_global_general_text_color"))
        rightTextView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))
    }
    /**
     * The arrow becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    fun setCenterText(text: String?, color: Int) {
        centerTextView.text = text
        centerTextView.visibility = VISIBLE
        centerTextView.setTextColor(color)
        arrowImage.visibility = INVISIBLE
    }
    /**
     * The parameter sets the checked state, and the switch is shown in either case while the arrow
     * is hidden.
     */
    fun setSwitchVisible( value: Boolean) {
        arrowImage.visibility = GONE
        switchBtn.visibility = VISIBLE
        switchBtn.setChecked(value)
    }

    /**
     * Resizes immediately instead of waiting for the next relayout notification.
     */
    fun setLeftTextOnly(text: String) {
        arrowImage.visibility = GONE
        leftImageView.visibility = GONE
        leftTextView.visibility = VISIBLE
        leftTextView.text = text
        updateLayoutWidth()

    }

    /**
     * SRC_IN replaces the icon's colours with the colorKey colour and keeps only the icon's alpha.
     */
    fun setLeftImageWithTint(resId: Int, colorKey: String?, text: String?) {
        leftImageView.visibility= VISIBLE
        leftTextView.visibility= VISIBLE
        leftImageView.setImageResource(resId)
        leftImageView.setColorFilter(
            Theme.getColor(colorKey),
            PorterDuff.Mode.SRC_IN
        )
        leftTextView.text = text
    }
    fun setLeftText( text: String?) {
        leftTextView.visibility= visibility
        leftTextView.text= text
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
            NotificationCenter.getGlobalInstance().addObserver(
                this,
                NotificationCenter.globalRelayout
            )
            NotificationCenter.getInstance(0).addObserver(
                this,
                NotificationCenter.accountRelayout
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

            NotificationCenter.getGlobalInstance().removeObserver(
                this,
                NotificationCenter.globalRelayout
            )
            NotificationCenter.getInstance(0).removeObserver(
                this,
                NotificationCenter.accountRelayout
            )

    }
    fun setLeftTextColor(color: Int) {
        leftTextView?.setTextColor(color)
    }
    /**
     * Hides only the end text view, and centerTextView is not affected.
     */
    fun hideCenterText() {
        leftTextViewEnd?.visibility = GONE
    }

    // Shows the end text only when the left text is at least as wide as the available width.
    fun updateCenterTextVisibility(visibility: Int) {
        // Threshold example: on a display 1080 px wide where dp(40f) gives 110, a text measuring
        // 1000 px gets the given visibility, while one measuring 900 px is hidden.
        val leftTextWidth = measureTextWidth(leftTextView.text.toString())
        // A row whose text equals the localised contactSourceChatPassive string never shows the
        // end text, whatever its width.
        if (leftTextView.text != LocaleController.getString(
                "contactSourceChatPassive",
                R.string.contactSourceChatPassive
            ) && leftTextWidth >= AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(
                40f
            )
        ) {
            leftTextViewEnd?.visibility = visibility
        } else {
            leftTextViewEnd?.visibility = View.GONE
        }
    }
    /**
     * true shows the divider, and false removes it from the layout with GONE.
     */
    fun setDividerVisible(show: Boolean) {
        divider.visibility = if (show) VISIBLE else GONE
    }
    /**
     * Showing the arrow here does not hide the switch, so callers pick one or the other.
     */
    fun setArrowImage(resId: Int) {
        arrowImage.visibility = View.VISIBLE
        arrowImage.setImageResource(resId)
    }

    /**
     * Both relayout ids resize the left text, and account and args are ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.globalRelayout || id == NotificationCenter.accountRelayout) {
            updateLayoutWidth()
        }
    }

    fun setArrowDrawable(drawable: Drawable?) {
        arrowImage.visibility = View.VISIBLE
        arrowImage.setImageDrawable(drawable)    }



    /**
     * Makes the right image visible even when the drawable passed in is null.
     */
    fun setRightImageDrawable(background: Drawable?) {
        rightImage.visibility = View.VISIBLE
        rightImage.setImageDrawable(background)
    }


}
