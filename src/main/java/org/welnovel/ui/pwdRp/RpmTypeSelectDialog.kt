/*
 * Shows a bottom sheet with three tappable options and reports the tapped position, 0, 1 or 2, to
 * the delegate. The view binding is inflated and installed as content in init, so setItemTexts
 * works any time after construction. The delegate has to be assigned before the first tap.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.RpmTypeSelectBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

/**
 * description： 类型选择底部弹窗
 */
class RpmTypeSelectDialog(context: Context) : BottomSheetDialog(context, R.style.BottomDialogStyle) {

    private var binding: RpmTypeSelectBinding

    init {
        binding = RpmTypeSelectBinding.inflate(LayoutInflater.from(context), null, false).apply {
            setContentView(root)
            val drawable = GradientDrawable().apply {
                setColor(Theme.getColor("key_rpm_type_select_bg_color"))
                // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded, by 14dp.
                cornerRadii = floatArrayOf(
                    AndroidUtilities.dpFloat(14F), AndroidUtilities.dpFloat(14F),
                    AndroidUtilities.dpFloat(14F), AndroidUtilities.dpFloat(14F),
                    0F, 0F,
                    0F, 0F
                )
            }
            root.background = drawable
            // Only the first two options are made visible here, and thirdOption keeps the
            // visibility the layout gives it.
            firstOption.visibility = View.VISIBLE
            secondOption.visibility = View.VISIBLE

            firstOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
            secondOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
            thirdOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
            dividerOne.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
            dividerTwo.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))

            // delegate is read at tap time, so a tap before it is set throws
            // UninitializedPropertyAccessException. This class does not dismiss the dialog after a
            // tap.
            firstOption.setOnClickListener {
                delegate.onTypeSelected(0)
            }

            secondOption.setOnClickListener {
                delegate.onTypeSelected(1)
            }

            thirdOption.setOnClickListener {
                delegate.onTypeSelected(2)
            }
        }
    }

    /**
     * The third option keeps the text the layout gives it.
     */
    fun setItemTexts(item1: String, item2: String) {
        binding.firstOption.text = item1
        binding.secondOption.text = item2
    }

    lateinit var delegate: TypeSelectListener

    interface TypeSelectListener {
        // 点击的选项序号：0、1、2
        fun onTypeSelected(type: Int)
    }

}
