/*
 * Shows a bottom sheet that lists items of type T, highlights one of them, and passes the tapped
 * item to a listener before closing. The sheet owns a single ListAdapter that holds the list and
 * the current selection. NormalItemCell rows draw TokenInfo entries and compare each one to that
 * selection by symbol. The delegate must be assigned before any row can be tapped. setItems and
 * setSelectedItem only store values on the adapter, so they belong before the sheet is shown.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.PwdRpSelectItemBinding
import org.welnovel.messenger.databinding.PwdRpSelectSheetBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.redpacket.jsondata.TokenInfo

class PwdRpSelectSheet<T>(context: Context) :
    BottomSheetDialog(context, R.style.BottomDialogStyle) {

    private val binding: PwdRpSelectSheetBinding =
        PwdRpSelectSheetBinding.inflate(LayoutInflater.from(context), null, false)

    lateinit var delegate: ItemSelectListener<T>
    private var adapter: ListAdapter<T>? = null

    init {
        setContentView(binding.root)
        // Only the top corners are rounded. The first four radii are the x/y pairs for top-left
        // and top-right, and the zeros leave the bottom corners square.
        val drawable = GradientDrawable().apply {
            setColor(Theme.getColor("key_global_f7f7f7_1c1c1e"))
            cornerRadii = floatArrayOf(
                AndroidUtilities.dpf2(14f),
                AndroidUtilities.dpf2(14f),
                AndroidUtilities.dpf2(14f),
                AndroidUtilities.dpf2(14f),
                0f, 0f, 0f, 0f
            )
        }
        binding.root.background = drawable
        binding.title.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        binding.list.apply {
            background = GradientDrawable().apply {
                setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                cornerRadius = AndroidUtilities.dpf2(10f)
            }
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare adapter refers to the RecyclerView's property. The qualified
            // this@ is needed to keep the same instance in the sheet's field, which getItem and
            // the setters use.
            adapter = ListAdapter<T>(context).also { this@PwdRpSelectSheet.adapter = it }
            setOnItemClickListener { itemView, position ->
                delegate.onItemSelected(this@PwdRpSelectSheet.adapter?.getItem(position))
                dismiss()
            }
        }
    }

    fun setItems(data: ArrayList<T>) {
        adapter?.items = data
    }

    fun setSelectedItem(item: T?) {
        adapter?.selectedItem = item
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    private class NormalItemCell<T>(context: Context) : FrameLayout(context) {
        var item: T? = null
        private val binding =
            PwdRpSelectItemBinding.inflate(LayoutInflater.from(context), null, false)

        init {
            addView(binding.root)
        }

        fun bind(data: T, selectData: T?) {
            item = data
            // A row is only filled in when both the data and the selection are TokenInfo. With any
            // other type, or with a null selection, the icon, texts and colours keep whatever they
            // held before, including values from a recycled row.
            if (data is TokenInfo && selectData is TokenInfo) {
                binding.icon.setImagePath(data.iconurl, "", Theme.iconPlaceholderDrawable)
                binding.name.text = data.name
                binding.balance.text = data.balance

                // Selection matches on equal symbol, not on object identity, so a separate
                // TokenInfo with the same symbol is still highlighted.
                setSelectedState(data.symbol == (selectData).symbol)
            }
        }

        fun setSelectedState(asSelected: Boolean) {
            if (asSelected) {
                binding.name.setTextColor(Theme.getColor(Theme.key_selectedText))
                binding.balance.setTextColor(Theme.getColor(Theme.key_selectedText))
            } else {
                binding.name.setTextColor(Theme.getColor(Theme.key_normalText))
                binding.balance.setTextColor(Theme.getColor(Theme.key_normalText))
            }
        }
    }

    private class ListAdapter<T>(val context: Context) : RecyclerListView.SelectionAdapter() {
        var items = ArrayList<T>()
        var selectedItem: T? = null

        override fun getItemCount(): Int {
            return items.size
        }

        fun getItem(position: Int): T? {
            // Positions past the last index return null. For example, with three items, position 3
            // gives 2 < 3, so the result is null.
            return if (items.size - 1 < position) {
                null
            } else {
                items[position]
            }
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val contentCell = NormalItemCell<T>(context).apply {
                layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50)
            }

            return RecyclerListView.ListHolder(contentCell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as NormalItemCell<T>).bind(items[position], selectedItem)
        }
    }

    interface ItemSelectListener<T> {
        fun onItemSelected(item: T?)
    }

    data class ItemData(
        var icon: String,
        var name: String = "",
        var value: String = ""
    )

}
