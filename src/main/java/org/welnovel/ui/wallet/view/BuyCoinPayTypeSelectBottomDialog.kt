/*
 * Shows a bottom sheet that lists pay types for the buy-coin flow and reports the list back
 * through SelectionListener. The constructor inflates the layout and hands it the style holder and
 * the dialog itself. It gives the adapter the result of cloneList together with the dialog, so
 * item views call back into toggleItem and onItemCheckChanged. Every check change recomputes
 * confirmEnabled from the selected flags of adapter.types. In single-select mode a check change
 * also clears the other items and confirms at once.
 */
package org.welnovel.ui.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ResourceUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.BuyCoinPayTypeBinding2
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.adapter.BuyCoinPayType
import org.welnovel.ui.wallet.adapter.PayTypeItemViewModel
import org.welnovel.ui.wallet.adapter.PayTypeListAdapter

/**
 * 支付方式选择弹窗（基于 BottomSheetDialog 实现）。
 *
 * 功能说明：
 * 1. 承载支付方式列表；
 * 2. 维护底部“确认”按钮的可用状态；
 * 3. 在单选模式下取消其他条目的勾选并刷新列表；
 * 4. 回调调用方最终选中的支付方式列表。
 */
class BuyCoinPayTypeSelectBottomDialog(
                                       context: Context,
                                       theme: Int,
                                       currentSelectTypes: List<BuyCoinPayType>) : BottomSheetDialog(context, theme) {

    private val binding: BuyCoinPayTypeBinding2
    var adapter: PayTypeListAdapter
    var singleSelectMode: Boolean = false

    var listener: SelectionListener? = null

    var titleData: ObservableField<String> = ObservableField<String>("title")

    /**
     * Starts true even when no type is selected; only refreshConfirmEnabled recomputes it.
     */
    var confirmEnabled = ObservableBoolean(true)

    var styles: ThemeStyles = ThemeStyles()

    inner class ThemeStyles {
        val mainTextColor = Theme.getColor("key_buy_coin_main_text")
        val containerBackground =
            createStrokedDrawable(Theme.getColor("key_buy_coin_container_bg"))
        // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded by 14dp.
        val bottomDialogBackground = createRadiiDrawable(
            floatArrayOf(
                AndroidUtilities.dp(14F).toFloat(),
                AndroidUtilities.dp(14F).toFloat(),
                AndroidUtilities.dp(14F).toFloat(),
                AndroidUtilities.dp(14F).toFloat(),
                0F,
                0F,
                0F,
                0F
            ),
            Theme.getColor("key_bottom_dialog_bg")
        )
        val listContainerColor = Theme.getColor("key_pay_select_list_container_bg")
        val doneTextColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
            ),
            intArrayOf(
                Theme.getColor("key_pay_select_done_text_enable"),
                Theme.getColor("key_pay_select_done_text_disable")
            )
        )
        // Picked once when the dialog is built, so a later theme switch does not change the icon.
        val closeIcon: Drawable = if (Theme.isDarkTheme()) {
            ResourceUtils.getDrawable(R.drawable.icon_buycoins_close_white)
        } else {
            ResourceUtils.getDrawable(R.drawable.icon_buycoins_close)
        }
        val dividerColor = Theme.getColor("key_buy_coin_pay_type_divider")
    }


    init {
        binding = BuyCoinPayTypeBinding2.inflate(LayoutInflater.from(context), null, false).apply {
            setProfile(styles)
            setView(this@BuyCoinPayTypeSelectBottomDialog)
        }
        this.adapter =
            PayTypeListAdapter(AndroidUtilities.cloneList(currentSelectTypes), this@BuyCoinPayTypeSelectBottomDialog)
        binding.contentView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BuyCoinPayTypeSelectBottomDialog.adapter
        }

        setContentView(binding.root)

    }


    /**
     * 替换列表数据
     */
    fun replaceTypes(typeList: ArrayList<BuyCoinPayType>) {
        // The list reference is replaced and every row is redrawn; confirmEnabled is not
        // recomputed here.
        adapter.types = typeList
        adapter.notifyDataSetChanged()
    }


    fun setTitleText(title: String) {
        binding.titleText.text = title
    }

    /**
     * Example: types [A selected, B not] give a count of 1 and enable confirm; an empty list or
     * one with nothing selected disables it.
     */
    fun refreshConfirmEnabled() {
        val selectedCount = adapter.types.count { it.selected }
        if (selectedCount == 0) {
            confirmEnabled.set(false)
        } else confirmEnabled.set(true)
    }

    /**
     * Sets the flags on the given objects and returns the same list; neither the adapter nor
     * confirmEnabled is refreshed.
     */
    fun selectAll(data: List<BuyCoinPayType>): List<BuyCoinPayType> {
        data.forEach {
            if (!it.selected) {
                it.selected = true
            }
        }
        return data
    }

    /**
     * The listener gets every type, selected or not, so callers filter on selected; dismiss runs
     * only after the callback returns.
     */
    fun confirmSelection() {
        listener?.onTypesSelected(adapter.types)
        dismiss()
    }

    fun toggleItem(itemVm: PayTypeItemViewModel) {
        itemVm.toggleChecked()
        refreshConfirmEnabled()
    }

    fun onItemCheckChanged(checked: Boolean, itemVm: PayTypeItemViewModel) {
        // 单选模式下当前条目始终保持选中
        val targetSelected = if (singleSelectMode) true else checked

        itemVm.type.selected = targetSelected
        itemVm.checked.set(targetSelected)
        refreshConfirmEnabled()

        // Example with [A selected, B, C] and C checked: C becomes selected, A and B are set false
        // and their rows refreshed, then the list goes out and the dialog closes. An uncheck event
        // changes no other item, because the loop acts only when checked is true, yet the dialog
        // still confirms.
        if (singleSelectMode) {
            adapter.types.forEachIndexed { index, type ->
                if (checked && type != itemVm.type) {
                    type.selected = !checked
                    adapter.notifyItemChanged(index)
                }
            }
        }
        // In single-select mode a check change closes the dialog and reports the list.
        if (singleSelectMode) confirmSelection()
    }


    interface SelectionListener {
        fun onTypesSelected(list: List<BuyCoinPayType>)
    }
}
