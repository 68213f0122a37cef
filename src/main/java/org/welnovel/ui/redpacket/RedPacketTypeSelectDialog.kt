/*
 * Shows a bottom sheet that lists the red packet types enabled by a list of type configs, and
 * reports the tapped type through a listener. The constructor inflates the layout and rounds the
 * top corners of its background. It then shows a row for each configured type code (2, 3, 4),
 * applies theme colors and localized labels, and wires each row's click to the delegate with that
 * code. The exclusive row appears only when private chat is allowed, and hideExclusiveType can
 * remove it later.
 */
package org.welnovel.ui.redpacket

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.TypeSelectBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.redpacket.jsondata.RedPacketTypeConfig

class RedPacketTypeSelectDialog : BottomSheetDialog {

    /**
     * Must be assigned before any row is tapped, because each click listener reads it and reading
     * an unset lateinit throws.
     */
    lateinit var delegate: OnTypeSelectedListener
    private lateinit var binding: TypeSelectBinding

    /**
     * Leaves binding uninitialized, so hideExclusiveType and the type rows depend on the
     * four-argument constructor having been used.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int, config: ArrayList<RedPacketTypeConfig>, canPrivateChat: Boolean) : super(context, theme) {
        binding = TypeSelectBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)

        val selectBG = GradientDrawable().apply {
            setColor(Theme.getColor("key_rpm_type_select_bg_color"))
            // The eight radii come in corner pairs: top-left, top-right, bottom-right,
            // bottom-left. The top two corners are 14dp and the bottom two stay square.
            cornerRadii = floatArrayOf(
                    AndroidUtilities.dpFloat(14f), AndroidUtilities.dpFloat(14f),
                    AndroidUtilities.dpFloat(14f), AndroidUtilities.dpFloat(14f),
                    0f, 0f,
                    0f, 0f
            )
        }
        binding.root.background = selectBG

        // type 2: common, 3: lucky, 4: exclusive
        for (typeConfig in config) {
            // Unknown type codes are ignored, and a type missing from config keeps whatever
            // visibility the layout gives its row.
            when (typeConfig.type) {
                2 -> {
                    binding.tvCommonType.visibility = View.VISIBLE
                }
                3 -> {
                    binding.tvLuckyType.visibility = View.VISIBLE
                }
                4 -> {
                    // With canPrivateChat false, a type 4 entry hides the row even if the layout
                    // shows it.
                    if (!canPrivateChat) {
                        binding.tvExclusiveType.visibility = View.GONE
                    } else {
                        binding.tvExclusiveType.visibility = View.VISIBLE
                    }
                }
            }
        }

        binding.tvCommonType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.tvLuckyType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.tvExclusiveType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.divider1.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.divider2.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))

        binding.tvCommonType.text = LocaleController.getString("CurrentCommonType", R.string.CurrentCommonType)
        binding.tvLuckyType.text = LocaleController.getString("CurrentLuckyType", R.string.CurrentLuckyType)
        binding.tvExclusiveType.text = LocaleController.getString("CurrentExclusiveType", R.string.CurrentExclusiveType)

        // Each row reports the same code that the config loop matched it to, so callers receive 2,
        // 3 or 4.
        binding.tvCommonType.setOnClickListener {
            delegate.onTypeSelected(2)
        }

        binding.tvLuckyType.setOnClickListener {
            delegate.onTypeSelected(3)
        }

        binding.tvExclusiveType.setOnClickListener {
            delegate.onTypeSelected(4)
        }

    }

    fun hideExclusiveType() {
        binding.tvExclusiveType.visibility = View.GONE
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(type: Int)
    }
}
