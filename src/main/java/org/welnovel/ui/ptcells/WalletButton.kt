/*
 * Styles and sizes a Button for wallet screens. The constructor reads a style attribute and
 * applies font, colors, text size and padding. onMeasure writes side margins into the button's
 * layout params when they belong to LinearLayout, FrameLayout or RelativeLayout. That result then
 * chooses between the parent's offered width and a fixed 350dp width, with a fixed height in both
 * cases.
 */
package org.welnovel.ui.ptcells

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R

class WalletButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    var style = 0

    /**
     * Becomes true the first time onMeasure finds supported layout params, and this class never
     * resets it, so later passes keep using the parent's width.
     */
    var isMarginsApplied = false

    init {
        val attributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.WalletButtonCell)
        try {
            // Index 0 is the first attribute of WalletButtonCell, and the filled style is used
            // when the XML omits it. Putting recycle in finally returns the array even if reading
            // throws.
            style = attributes.getInteger(0, WALLET_BUTTON_STYLE_FILLED)
        } finally {
            attributes.recycle()
        }
        setTypeface(AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf"))
        // A style value other than 0 or 1 matches no branch and leaves the Button's default
        // background and text color.
        when (style) {
            WALLET_BUTTON_STYLE_FILLED -> {
                setBackgroundColor(AndroidUtilities.getResColor(R.color.BaseColorGreenTheme))
                setTextColor(Color.WHITE)
            }
            WALLET_BUTTON_STYLE_STROKE -> {
                setBackgroundColor(AndroidUtilities.getResColor(R.color.colorPrimaryDark))
                setTextColor(AndroidUtilities.getResColor(R.color.CommonColorHint))
            }
        }

        // getDimension returns pixels, so dividing by density gives a density-independent number
        // that is then applied as sp. For example, 45 px at density 1.5 gives a 30 sp text size.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, (getResources().getDimension(R.dimen.px30)) / AndroidUtilities.density)
        setPadding(getResources().getDimension(R.dimen.px14).toInt(),getResources().getDimension(R.dimen.px8).toInt(), getResources().getDimension(R.dimen.px14).toInt(),getResources().getDimension(R.dimen.px20).toInt() )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each LayoutParams class is checked on its own, so margins are written only for these
        // three, and any other params fall through to the fixed-width branch.
        if (getLayoutParams() is LinearLayout.LayoutParams) {
            (getLayoutParams() as LinearLayout.LayoutParams).leftMargin = getResources().getDimension(R.dimen.px32).toInt()
            (getLayoutParams() as LinearLayout.LayoutParams).rightMargin = getResources().getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        } else if (getLayoutParams() is FrameLayout.LayoutParams) {
            (getLayoutParams() as FrameLayout.LayoutParams).leftMargin = getResources().getDimension(R.dimen.px32).toInt()
            (getLayoutParams() as FrameLayout.LayoutParams).rightMargin = getResources().getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        } else if (getLayoutParams() is RelativeLayout.LayoutParams) {
            (getLayoutParams() as RelativeLayout.LayoutParams).leftMargin = getResources().getDimension(R.dimen.px32).toInt()
            (getLayoutParams() as RelativeLayout.LayoutParams).rightMargin = getResources().getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        }
        if (isMarginsApplied) {
            // Width keeps the parent's offered size but is forced to EXACTLY whatever its original
            // mode, and height is fixed to px124.
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getResources().getDimension(R.dimen.px124).toInt(), View.MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(350F), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getResources().getDimension(R.dimen.px124).toInt(), View.MeasureSpec.EXACTLY)
            )
        }
    }

    companion object {
        private const val WALLET_BUTTON_STYLE_FILLED = 0
        private const val WALLET_BUTTON_STYLE_STROKE = 1
    }
}
