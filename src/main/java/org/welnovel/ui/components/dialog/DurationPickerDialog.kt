/*
 * Shows a bottom sheet with four durations and reports the choice to the delegate as a day count:
 * one week gives 7, one month 30, three months 90 and six months 180. The init block themes the
 * sheet, rounds its top corners and fills in localized labels. Every option reports its count and
 * then dismisses the sheet. delegate must be assigned before any option is tapped; otherwise the
 * click throws, because the lateinit property is unset.
 */
package org.welnovel.ui.components.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.DialogDurationPickerBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

class DurationPickerDialog(
    context: Context,
    theme: Int
) : BottomSheetDialog(
    context,
    theme
) {

    /**
     * Inflated without a parent; setContentView in init attaches it to the sheet.
     */
    private val binding = DialogDurationPickerBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setContentView(binding.root)

        val rpmTypeBg = GradientDrawable().apply {
            setColor(Theme.getColor("key_rpm_type_select_bg_color"))
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the two top corners get the 14dp rounding.
            cornerRadii = floatArrayOf(
                AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f),
                AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f),
                0f, 0f, 0f, 0f
            )
        }
        binding.root.background = rpmTypeBg

        binding.dividerOne.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.dividerTwo.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.dividerThree.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))

        binding.tvOneWeek.setTextColor(Theme.getColor(Theme.key_dialogText))
        // The localized string is a format pattern and the count is filled in here; the Months_two
        // pattern serves both 3 and 6.
        binding.tvOneWeek.text = LocaleController.getString("Weeks_one", R.string.Weeks_one).format(1)

        binding.tvOneMonth.setTextColor(Theme.getColor(Theme.key_dialogText))
        binding.tvOneMonth.text = LocaleController.getString("Months_one", R.string.Months_one).format(1)

        binding.tvThreeMonths.setTextColor(Theme.getColor(Theme.key_dialogText))
        binding.tvThreeMonths.text = LocaleController.getString("Months_two", R.string.Months_two).format(3)

        binding.tvSixMonths.setTextColor(Theme.getColor(Theme.key_dialogText))
        binding.tvSixMonths.text = LocaleController.getString("Months_two", R.string.Months_two).format(6)

        binding.tvOneWeek.setOnClickListener(this::onSevenDaysClick)
        binding.tvOneMonth.setOnClickListener(this::onThirtyDaysClick)
        binding.tvThreeMonths.setOnClickListener(this::onNinetyDaysClick)
        binding.tvSixMonths.setOnClickListener(this::onHalfYearClick)
    }

    private fun onSevenDaysClick(view: View?) {
        // The delegate is notified before dismiss, so it receives the value while the sheet is
        // still showing.
        delegate.onDaysSelected(7)
        dismiss()
    }

    private fun onThirtyDaysClick(view: View?) {
        delegate.onDaysSelected(30)
        dismiss()
    }

    private fun onNinetyDaysClick(view: View?) {
        delegate.onDaysSelected(90)
        dismiss()
    }

    private fun onHalfYearClick(view: View?) {
        delegate.onDaysSelected(180)
        dismiss()
    }

    lateinit var delegate: OnDaysSelectedListener

    interface OnDaysSelectedListener {
        fun onDaysSelected(days: Int)
    }

}
