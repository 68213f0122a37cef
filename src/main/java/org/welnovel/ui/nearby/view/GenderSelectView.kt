/*
 * Shows a two-choice gender picker over an animated colored background and reports the choice
 * through GenderListener. The init block sets the wave baseline, then builds the radio group, two
 * round radio buttons, a title and a circular next button. Each checked change in the group runs
 * selectGender, which recolors the wave paint, next ripple, title and next icon before notifying
 * the listener. Attaching starts an endless redraw loop plus a short entrance that slides the
 * shapes in and scales the controls up. Detaching cancels the loop.
 */
package org.welnovel.ui.nearby.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDrawables
import org.welnovel.ui.components.LayoutHelper

class GenderSelectView(context: Context) : FrameLayout(context) {

    var maleRadio: GenderRadioButton? = null
    var femaleRadio: GenderRadioButton? = null
    var nextContainer: LinearLayout? = null
    /**
     * Sine phase in radians, raised by 0.015 on every onDraw call, so the wave's speed follows how
     * often the view redraws rather than any animator value.
     */
    var wavePhase = 0f
    var nextIcon: ImageView? = null
    var titleView: TextView? = null
    var radioGroup: RadioGroup? = null

    val wavePaint = Paint()
    val wavePath = Path()
    val secondWavePath = Path()
    val waveAmplitude: Float = AndroidUtilities.dp(15f).toFloat()
    /**
     * Pixel shift for all background shapes: subtracted from the top wave and added to the bottom
     * strip and circle. It starts equal to waveBaseY so the top area sits above the view, and the
     * entrance animation brings it to 0; e.g. on a 2000px tall display both start at 600, putting
     * the wave's midline at y 0.
     */
    var waveOffset = 0f
    /**
     * Vertical midline of the top wave in pixels, 30% of the display height, and the reference for
     * the radio group's top margin.
     */
    var waveBaseY = 0f
    /**
     * Emits 0..100..0 forever, but its values are never read; its update listener only calls
     * invalidate so onDraw keeps running.
     */
    var waveAnimator: ValueAnimator? = null
    /**
     * Angle of the bottom strip's sides in radians, smaller on tablets; read with !! in onDraw, so
     * it must be assigned before the first draw.
     */
    var slopeAngle: Double? = null
    /**
     * Last gender passed to applyGenderColor; starts as MALE to match the male button being
     * checked at creation.
     */
    var selectedGender = 0
    var listener: GenderListener? = null
    /**
     * ARGB hex strings parsed with Color.parseColor for checked text, strokes and icon tints,
     * while the wave and ripples use theme color keys.
     */
    var maleColor: String
    var femaleColor: String

    companion object {
        val MALE = 0
        val FEMALE = 1
    }

    init {
        waveOffset = AndroidUtilities.displayMetrics.heightPixels * 0.3f
        waveBaseY = AndroidUtilities.displayMetrics.heightPixels * 0.3f
        maleColor = "#FF48ADFF"
        femaleColor = "#FFFA5F4B"
        // ViewGroup subclasses skip onDraw by default; without this the wave and strip would never
        // be painted.
        setWillNotDraw(false)
        wavePaint.style = Paint.Style.FILL
        wavePaint.color = Theme.getColor("key_greeter_setsex_malecolor")
        wavePaint.isAntiAlias = true

        waveAnimator = ValueAnimator.ofInt(0, 100, 0).apply {
            repeatCount = ValueAnimator.INFINITE
        }

        waveAnimator?.let { it.setInterpolator(android.view.animation.LinearInterpolator()) }
        waveAnimator?.duration = 2000L

        // Runs after waveBaseY is set because createRadioGroup derives its top margin from it.
        setupViews()
        slopeAngle = if (AndroidUtilities.isTablet()) {
            Math.PI / 9 // 20 degrees
        } else {
            Math.PI / 6 // 30 degrees
        }
    }

    /**
     * Places the group 55dp above the wave baseline; the distance goes through pxToDp before
     * LayoutHelper.createFrame, while updateLayoutMargins later writes it in pixels directly.
     */
    private fun createRadioGroup() {
        radioGroup = RadioGroup(context).apply {
            orientation = RadioGroup.HORIZONTAL
            this@GenderSelectView.addView(
                this, LayoutHelper.createFrame(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                    Gravity.CENTER_HORIZONTAL, 0f, AndroidUtilities.pxToDp(waveBaseY - AndroidUtilities.dp(55f)).toFloat(), 0f, 0f
                )
            )
        }
    }

    private fun setupViews() {
        // The group must exist before the buttons, since each button adds itself through
        // radioGroup?. and would be left out if it were null.
        createRadioGroup()
        createMaleButton()
        createFemaleButton()
        createTitle()
        createNextButton()

        // Attached only after the male button has been checked, so that initial check does not
        // call selectGender; the initial male colors come from init and the create methods
        // instead.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.female_rb -> selectGender(FEMALE)
                R.id.male_rb -> selectGender(MALE)
            }
        }
    }

    /**
     * Recolors every gender-dependent part and then notifies the listener, so onGenderSelected
     * sees selectedGender and wavePaint already updated. Dark themes keep the title white,
     * matching createTitle.
     */
    private fun selectGender(gender: Int) {
        applyGenderColor(gender)

        (nextContainer?.background as RippleDrawable).apply {
            setColor(ColorStateList.valueOf(
                Theme.getColor(if (gender == MALE) "key_greeter_setsex_malecolor" else "key_greeter_setsex_femalecolor")
            ))
        }

        if (!Theme.isDarkTheme()) {
            titleView?.setTextColor(
                Theme.getColor(
                    if (gender == MALE) "key_greeter_setsex_malecolor"
                    else "key_greeter_setsex_femalecolor"
                )
            )
        } else {
            titleView?.setTextColor(Color.WHITE)
        }

        nextIcon?.background = Theme.getTintedDrawable(
            context,
            R.drawable.btn_next,
            Color.parseColor(if (gender == MALE) maleColor else femaleColor)
        )

        listener?.onGenderSelected(gender)
    }

    /**
     * Unknown values still become selectedGender but leave the paint color as it was. No
     * invalidate is issued here; the new color appears on the next redraw, which the running wave
     * animator requests each frame.
     */
    private fun applyGenderColor(gender: Int) {
        selectedGender = gender
        wavePaint.color = when (gender) {
            MALE -> Theme.getColor("key_greeter_setsex_malecolor")
            FEMALE -> Theme.getColor("key_greeter_setsex_femalecolor")
            else -> wavePaint.color
        }
    }

    /**
     * Puts the state-list icon above the text and gives the button checked and unchecked text
     * colors plus a ripple over a stroked round background. The empty state set comes last in the
     * color list because it matches every state and would otherwise shadow state_checked.
     */
    private fun RadioButton.styleRadioButton(gender: Int) {
        val buttonBackground = createButtonBackground(gender)
        val iconDrawable = createIconDrawable(gender)

        this.setCompoundDrawables(null, iconDrawable, null, null)
        // Pixels; adjustPadding in GenderRadioButton counts this into the content height.
        this.compoundDrawablePadding = 10

        val textColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(
                Color.parseColor(if (gender == MALE) maleColor else femaleColor),
                Theme.getColor("key_greeter_seticon_defaultcolor")
            )
        )
        this.setTextColor(textColors)

        background = RippleDrawable(
            ColorStateList.valueOf(
                Theme.getColor(
                    if (gender == MALE) "key_greeter_setsex_malecolor"
                    else "key_greeter_setsex_femalecolor"
                )
            ),
            buttonBackground,
            createRippleMask()
        )
    }

    /**
     * Builds a 50 by 50 clickable container holding the next icon, placed at bottom center with a
     * bottom margin of one ninth of the screen width, or one tenth on tablets; e.g. a 1080px wide
     * phone gives 120px before pxToDp.
     */
    private fun createNextButton() {
        nextContainer = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            isClickable = true
        }

        nextIcon = ImageView(context).apply {
            background = Theme.getTintedDrawable(context, R.drawable.btn_next, Color.parseColor(maleColor))
            nextContainer?.addView(this, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // With a null mask the ripple is clipped to its content, here a gradient whose 25dp corner
        // radius is half the 50 size, so the ripple stays round.
        nextContainer?.background = RippleDrawable(
            ColorStateList.valueOf(Theme.getColor("key_greeter_setsex_malecolor")),
            GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(25f).toFloat()
                setColor(Theme.getColor("key_greeter_setsex_sexbg"))
            },
            null
        )

        addView(
            nextContainer, LayoutHelper.createFrame(
                50, 50.toFloat(),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0f,
                0f,
                0f,
                AndroidUtilities.pxToDp(AndroidUtilities.displayMetrics.widthPixels.toFloat() / if (AndroidUtilities.isTablet()) 10 else 9).toFloat()
            )
        )

        // Reports the stored choice rather than reading the radio group again.
        nextContainer?.setOnClickListener { listener?.onGenderClicked(selectedGender) }
    }

    private fun createFemaleButton() {
        femaleRadio = GenderRadioButton(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            buttonDrawable = null
            id = R.id.female_rb
            text = LocaleController.getString("ProfileWomen", R.string.ProfileWomen)
            radioGroup?.addView(this, RadioGroup.LayoutParams(
                AndroidUtilities.dp(110f),
                AndroidUtilities.dp(110f)
            ).apply {
                // The 60dp left margin is the gap between the two 110dp buttons.
                leftMargin = AndroidUtilities.dp(60f)
            })
            styleRadioButton(FEMALE)
        }
    }

    private fun createMaleButton() {
        maleRadio = GenderRadioButton(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            buttonDrawable = null
            id = R.id.male_rb
            isChecked = true
            text = LocaleController.getString("ProfileMan", R.string.ProfileMan)
            radioGroup?.addView(
                this, RadioGroup.LayoutParams(
                    AndroidUtilities.dp(110f),
                    AndroidUtilities.dp(110f)
                )
            )
            styleRadioButton(MALE)
        }
    }

    private fun createTitle() {
        titleView = TextView(context).apply {
            if (!Theme.isDarkTheme()) {
                setTextColor(Theme.getColor("key_greeter_setsex_malecolor"))
            } else {
                setTextColor(Color.WHITE)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            text = LocaleController.getString("selectSex", R.string.selectSex)
            // TextView has no addView, so this call resolves to the outer GenderSelectView and
            // centers the title in the whole frame.
            addView(this, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    /**
     * The checked entry is added first because StateListDrawable uses the first matching entry and
     * the empty set matches any state. A 55dp corner radius on a 110dp button keeps the outline
     * round; only the stroke color differs between states.
     */
    private fun createButtonBackground(gender: Int): StateListDrawable {
        return StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                GradientDrawable().apply {
                    setStroke(
                        ThemeDrawables.getCornerRadius("key_greeter_setsex_sexbg", this, 1f).toInt(),
                        Color.parseColor(if (gender == MALE) maleColor else femaleColor)
                    )
                    cornerRadius = AndroidUtilities.dp(55f).toFloat()
                }
            )

            addState(
                intArrayOf(),
                GradientDrawable().apply {
                    setStroke(
                        ThemeDrawables.getCornerRadius("key_greeter_setsex_sexbg", this, 1f).toInt(),
                        Theme.getColor("key_greeter_seticon_defaultcolor")
                    )
                    cornerRadius = AndroidUtilities.dp(55f).toFloat()
                }
            )
        }
    }

    /**
     * Checked state shows one icon tinted with the gender hex color, other states a default icon
     * tinted with the theme's default color.
     */
    private fun createIconDrawable(gender: Int): StateListDrawable {
        return StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                Theme.getTintedDrawable(
                    context, if (gender == MALE) R.drawable.icon_moments_people_nearby_male
                    else R.drawable.icon_moments_people_nearby_female,
                    Color.parseColor(if (gender == MALE) maleColor else femaleColor)
                )
            )

            addState(
                intArrayOf(),
                Theme.getTintedDrawable(
                    context, if (gender == MALE) R.drawable.icon_people_nearby_male_default
                    else R.drawable.icon_people_nearby_female_default,
                    Theme.getColor("key_greeter_seticon_defaultcolor")
                )
            )

            // setCompoundDrawables in styleRadioButton draws drawables at their existing bounds,
            // so the size has to be set here.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    private fun createRippleMask(): Drawable {
        return ShapeDrawable(RippleMaskShape())
    }

    fun startWaveAnimation() {
        // The not-running check keeps a repeated call from stacking extra update listeners;
        // stopWaveAnimation removes them, so the next start adds exactly one.
        waveAnimator?.takeIf { !it.isRunning }?.apply {
            addUpdateListener { invalidate() }
            start()
        }

        // Every call replays the whole 800ms entrance from scale 0. The waveOffset animator does
        // not invalidate by itself and relies on the wave animator's redraws to show its progress.
        AnimatorSet().apply {
            duration = 800L
            playTogether(
                ValueAnimator.ofFloat(waveBaseY, 0f).apply {
                    addUpdateListener { animation -> waveOffset = animation.animatedValue as Float }
                },
                ObjectAnimator.ofFloat(maleRadio, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(maleRadio, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(femaleRadio, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(femaleRadio, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(nextContainer, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(nextContainer, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f)
            )
            start()
        }
    }

    fun stopWaveAnimation() {
        waveAnimator?.apply {
            cancel()
            removeAllUpdateListeners()
        }
    }

    /**
     * Re-applies the creation margins in pixels from the current waveBaseY and display width, for
     * use after a configuration change.
     */
    fun updateLayoutMargins() {
        radioGroup?.let {
            (it.layoutParams as FrameLayout.LayoutParams).topMargin =
                waveBaseY.toInt() - AndroidUtilities.dp(55f)
        }

        nextContainer?.let {
            (it.layoutParams as FrameLayout.LayoutParams).bottomMargin =
                (AndroidUtilities.displayMetrics.widthPixels.toFloat() / if (AndroidUtilities.isTablet()) 10 else 9).toInt()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startWaveAnimation()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Recomputed from the current display metrics; waveOffset is left as is, so a finished
        // entrance stays at 0.
        waveBaseY = AndroidUtilities.displayMetrics.heightPixels * 0.3f
        updateLayoutMargins()
        slopeAngle = if (AndroidUtilities.isTablet()) {
            Math.PI / 9 // 20 degrees
        } else {
            Math.PI / 6 // 30 degrees
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopWaveAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Both paths are rebuilt from scratch each frame since the phase and offset change.
        wavePath.reset()
        secondWavePath.reset()

        // Top area: filled down to a sine wave whose phase advances every frame
        wavePhase += 0.015f
        wavePath.moveTo(0f, (waveBaseY - sin(wavePhase.toDouble()) * waveAmplitude).toFloat() - waveOffset)

        // Samples every 10px from 0 up to width; the factor turns each x into a sine argument, so
        // the first sample matches the moveTo above. The path then closes through the top corners
        // at y -waveOffset, filling the area above the curve.
        for (x in 0..width step 10) {
            val angle = x * 0.00471238898038469
            val y = (waveBaseY - waveAmplitude * sin(angle + wavePhase)).toFloat() - waveOffset
            wavePath.lineTo(x.toFloat(), y)
        }

        wavePath.lineTo(width.toFloat(), 0f - waveOffset)
        wavePath.lineTo(0f, 0f - waveOffset)
        wavePath.lineTo(
            0f,
            (waveBaseY - sin(wavePhase.toDouble()) * waveAmplitude).toFloat() - waveOffset
        )
        wavePath.close()
        canvas.drawPath(wavePath, wavePaint)

        // Bottom area: a strip with a raised center, topped by a circle
        val slopeOffset = 20f
        // The strip rises 20px at both edges, climbs along slopes at slopeAngle to a flat top
        // spanning 70px each side of center, and descends symmetrically. E.g. width 1080 and
        // slopeAngle π/6: the run is 470, the rise 470 × 0.577 ≈ 271, so the flat top sits near
        // height - 291.
        secondWavePath.moveTo(0f, height + waveOffset)
        secondWavePath.lineTo(
            0f, height - slopeOffset + waveOffset
        )
        secondWavePath.lineTo(
            width / 2 - 70f, height - (width / 2 - 70f) * tan(slopeAngle!!).toFloat()
                    - slopeOffset + waveOffset
        )
        secondWavePath.lineTo(
            width / 2 + 70f, height - (width / 2 - 70f) * tan(slopeAngle!!).toFloat()
                    - slopeOffset + waveOffset
        )
        secondWavePath.lineTo(
            width.toFloat(),
            height - slopeOffset + waveOffset
        )
        secondWavePath.lineTo(width.toFloat(), height + waveOffset)
        secondWavePath.lineTo(0f, height + waveOffset)
        secondWavePath.close()

        canvas.drawPath(secondWavePath, wavePaint)
        // Centered 70/tan(slopeAngle) below the flat top with radius 70/cos(π/2 - slopeAngle),
        // which equals 70/sin(slopeAngle), the circle passes through both ends of the flat top and
        // touches each slope tangentially there, rounding the peak. With the numbers above: radius
        // 140, center near height - 170, flat top 121 above the center.
        canvas.drawCircle(
            width / 2f, height - ((width / 2 - 70f) * tan(slopeAngle!!).toFloat()
                    - 70f / tan(slopeAngle!!).toFloat()) - slopeOffset + waveOffset,
            70f / cos(
                Math.PI / 2 - slopeAngle!!
            ).toFloat(),
            wavePaint
        )
    }

    /**
     * Radio button that recenters its icon and text vertically before every draw.
     */
    inner class GenderRadioButton(context: Context?) : RadioButton(context) {
        // Vertically centers the top icon and the text inside the button
        private fun adjustPadding() {
            // Uses the top compound drawable, falling back to the bottom one; as styled here the
            // icon is on top.
            var drawable = compoundDrawables[1]
            if (drawable == null) {
                drawable = compoundDrawables[3]
            }
            // E.g. a 330px button with 42px text, a 72px icon and 10px padding gets (330 - 124) /
            // 2 = 103px top padding.
            val totalHeight = paint.textSize + drawable.intrinsicHeight + compoundDrawablePadding
            val verticalPadding = (height - totalHeight) / 2
            setPadding(0, verticalPadding.toInt(), 0, 0)
        }

        override fun onDraw(canvas: Canvas) {
            adjustPadding()
            super.onDraw(canvas)
        }
    }

    /**
     * onGenderSelected fires on each checked change in the radio group; onGenderClicked fires when
     * the next button is tapped, with the current selectedGender.
     */
    interface GenderListener {
        fun onGenderClicked(gender: Int)
        fun onGenderSelected(gender: Int)
    }
}
