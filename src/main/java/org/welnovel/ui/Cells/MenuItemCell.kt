/*
 * Draws a menu row with a title, a tinted icon and optional version text, plus a divider line
 * under it. setItem recolors from the theme on each call and switches the divider, and onDraw
 * paints that line, which works because init calls setWillNotDraw(false) for this FrameLayout.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.databinding.MenuItemBinding
import org.welnovel.ui.ActionBar.Theme

class MenuItemCell(context: Context) : FrameLayout(context) {

    private val binding = MenuItemBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Starts false, so a first setItem without a divider leaves the padding untouched.
     */
    private var showDivider = false

    init {
        binding.versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dpSize(28).toFloat())
        binding.versionText.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
        setWillNotDraw(false)
    }

    fun setItem(text: CharSequence, resId: Int, isDivider: Boolean) {
        binding.titleText.text = text
        binding.titleText.setTextColor(Theme.getColor("chats_leftMenuItemText"))
        binding.icon.setColorFilter(Theme.getColor("listMenuIconColor"))
        binding.icon.setImageResource(resId)
        if (showDivider != isDivider) {
            showDivider = isDivider
            if (isDivider) {
                // The 0.5dp bottom padding reserves room for the line drawn in onDraw.
                setPadding(0, 0, 0, AndroidUtilities.dp(0.5f))
            } else {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    fun setVersionVisible(visible: Boolean) {
        // Hiding works by setting empty text; the view's visibility is never changed.
        this.binding.versionText?.text = if (visible) BuildInfo.getVersionName() else ""
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showDivider) {
            // Starts at the title's x so the line is inset under the text, and sits half a stroke
            // above the bottom so the whole stroke stays inside the view.
            canvas.drawLine(
                binding.titleText.x,
                (measuredHeight - Theme.dividerPaint.strokeWidth / 2.0f),
                measuredWidth.toFloat(),
                (measuredHeight - Theme.dividerPaint.strokeWidth / 2.0f),
                Theme.dividerPaint
            )
        }
    }

}
