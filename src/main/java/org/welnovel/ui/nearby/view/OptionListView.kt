/*
 * Shows a vertical list of option rows and reports taps with the row position and the option's id.
 * Items come from either secondary constructor: the array is copied into the list, while an
 * ArrayList is kept by reference, so later changes to it are read by the adapter. The inner
 * OptionAdapter reads items each time it is asked. This matters because the secondary constructors
 * fill items after init has already attached the adapter. Each row view is built once per position
 * from its OptionItem, and an item with empty text becomes a plain spacer.
 */
package org.welnovel.ui.nearby.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.moment.cells.DividerCell

class OptionListView(context: Context) : FrameLayout(context) {
    var listener: OptionListView.OnItemClickListener? = null
    var items: ArrayList<OptionItem> = ArrayList()

    init {
        val listView = RecyclerListView(context, null, null)
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        listView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        listView.setAdapter(OptionAdapter())
        // The position indexes items directly, so it matches the adapter's row order. The id
        // handed to the listener is -1 unless one of the id constructors set it.
        listView.setOnItemClickListener { view, position ->
            if (listener != null) {
                listener?.onItemClick(view, position, items[position].id)
            }
        }

    }

    constructor(context: Context, items: Array<OptionItem>) : this(context) {
        for (item in items) {
            this.items.add(item)
        }
    }

    constructor(context: Context, items: ArrayList<OptionItem>) : this(context) {
        this.items = items
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int,id:Int)
    }

    /**
     * Holds one row's settings. Every constructor ends up in OptionItem(text), which sets the
     * theme text color, and then overrides fields. For example, (text, color, background, id) goes
     * through (text, color, background) and sets id last.
     */
    class OptionItem {
        /** 选项文字  */
        var text: String
        /** 选项文字颜色  */
        var textColor: Int = 0
        /** 选项文字尺寸  */
        var textSize = 15
        /** 是否可选  */
        var enabled = true
        /** 选项背景  */
        var background: Drawable? = null
        /** 选项标识  */
        var id = -1

        constructor(text: String) {
            this.text = text
            textColor = Theme.getColor("key_greeter_userinfo_name")
        }

        constructor(text: String, enable: Boolean) : this(text) {
            enabled = enable
        }

        constructor(text: String, textColor: Int) : this(text) {
            this.textColor = textColor
        }

        constructor(text: String, textColor: Int, enable: Boolean) : this(text, enable) {
            this.textColor = textColor
        }

        constructor(text: String, textColor: Int, id: Int) : this(text) {
            this.textColor = textColor
            this.id = id
        }

        constructor(text: String, textColor: Int, background: Drawable) : this(text) {
            this.textColor = textColor
            this.background = background
        }

        constructor(text: String, textColor: Int, background: Drawable, id: Int) : this(
                text,
                textColor,
                background
        ) {
            this.id = id
        }
    }

    inner class OptionAdapter : RecyclerListView.SelectionAdapter() {
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Returns the enabled flag of the item at the holder's current position; a null holder
         * counts as not enabled.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            if (holder != null) {
                return items[holder.adapterPosition].enabled
            }
            return false
        }

        /**
         * Using the position as the view type gives every row its own type. onCreateViewHolder can
         * then build that row's view from items[viewType], and onBindViewHolder has nothing left
         * to bind.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): RecyclerView.ViewHolder {
            val item = items[viewType]
            val contentView: View = createItemView(item)
            return RecyclerListView.ListHolder(contentView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /** 生成选项 Item View  */
        fun createItemView(item: OptionItem): LinearLayout {
            // Non-empty text gives a full-width column with a 50-high text row and a 1-high
            // divider below it. Empty text gives a 10dp spacer row with no text. In both cases an
            // item background replaces the theme color.
            val layout: LinearLayout
            if (!TextUtils.isEmpty(item.text)) {
                layout = LinearLayout(context)
                layout.orientation = LinearLayout.VERTICAL
                // RecyclerView.LayoutParams are set here because this layout becomes the holder's
                // item view directly.
                layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val textView = TextView(context)
                textView.gravity = Gravity.CENTER
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.textSize.toFloat())
                textView.setTextColor(item.textColor)
                if (item.background != null) {
                    textView.background = item.background
                } else {
                    textView.setBackgroundColor(Theme.getColor("key_greeter_nearbypeo_sheetbg"))
                }
                textView.text = item.text
                layout.addView(
                        textView,
                        LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50)
                )

                val dividerCell: DividerCell = DividerCell(context)
                dividerCell.setPaintColor(Theme.getColor("key_voiceReplyPopDivider"))
                layout.addView(
                        dividerCell,
                        LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1)
                )
            } else {
                layout = LinearLayout(context)
                if (item.background != null) {
                    layout.background = item.background
                } else {
                    layout.setBackgroundColor(Theme.getColor("discoveryBackground"))
                }
                layout.layoutParams =
                    RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(10f))
            }
            return layout
        }
    }
}
