/*
 * Builds a sticker picker: an emoji and sticker panel above, filling the remaining height, and a
 * 45 dp strip below holding a horizontal tab list and a menu button. The tabs are the nine theme
 * icons, followed by every sticker set for the selected account that is not archived and has
 * documents. The adapter's tab clicks and the panel's onSectionChanged callback share
 * selectedIndex. A tap moves the panel to a section, and scrolling the panel moves the highlight
 * back to the matching tab.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.query.MediaDataController
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.MainTabItemView

class StickerTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The setter hands the lambda to emojiView, so assigning this property is how the panel's
     * sticker click callback is installed.
     */
    var stickerListener: ((Any) -> Unit)? = null
        set(value) {
            emojiView.onStickerClick = value
            field = value
        }
    var idListener: ((Long) -> Unit)? = null

    val emojiView: EmojiStickerPanel
    private val recyclerView: RecyclerView
    private val tabIcons = arrayOf(
            Theme.emojiTabIcon1,
            Theme.emojiTabIcon2,
            Theme.emojiTabIcon3,
            Theme.emojiTabIcon4,
            Theme.emojiTabIcon5,
            Theme.emojiTabIcon6,
            Theme.emojiTabIcon7,
            Theme.emojiTabIcon8,
            Theme.emojiTabIcon9
    )
    private var recentStickers: ArrayList<TLRPC.Document>
    private var stickerSets = ArrayList<TLRPC.StickerSetCovered>()
    private val tabSelector = SelectionSet()
    /**
     * Adapter position of the highlighted tab: 0 to 8 for the icon tabs, 9 and above for sticker
     * sets.
     */
    private var selectedIndex = 0
    private var adapter: StickerTabAdapter
    private var layoutManager: LinearLayoutManager
    init {
        orientation = VERTICAL
        emojiView = EmojiStickerPanel(context)
        addView(emojiView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val container = LinearLayout(getContext())
        container.orientation = LinearLayout.HORIZONTAL
        adapter = StickerTabAdapter()
        layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        // Runs only when the reported section differs from the current one, so repeated reports
        // for the same section do not rebind the list.
        emojiView.onSectionChanged = { index ->
            if (selectedIndex != index) {
                selectedIndex = index
                val firstItem = layoutManager.findFirstVisibleItemPosition()
                val lastItem = layoutManager.findLastVisibleItemPosition()
                // Scrolls when the tab sits at or beyond either visible edge, where it may be
                // partly cut off, and brings it to the left edge. For example, with positions 3 to
                // 8 visible, index 8 scrolls, and index 5 does not.
                if (firstItem >= selectedIndex || lastItem <= selectedIndex) {
                    layoutManager.scrollToPositionWithOffset(selectedIndex, 0)
                }
                adapter?.notifyDataSetChanged()
            }
        }
        for (index in tabIcons.indices) {
            Theme.setDrawableColor(tabIcons[index], Theme.getColor("key_keyboard_emoji_tab_icon_color"))
        }
        recentStickers = MediaDataController.getInstance(UserConfig.selectedAccount).getRecentStickers(MediaDataController.TYPE_MASK)
        recyclerView = RecyclerView(context)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
        // totalCount starts at 0, so no tabs appear until this fills stickerSets and sets the
        // count.
        adapter.reloadStickers()
        container.addView(recyclerView, LayoutHelper.createLinear(0, 45, 1f, Gravity.CENTER_VERTICAL))
        val menuButton = ImageView(getContext()).apply {
            setBackgroundDrawable(Theme.getSelectorDrawable(false))
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(Theme.emojiTabMenuIcon)
        }
        container.addView(menuButton, LayoutHelper.createLinear(44, 44, Gravity.CENTER_VERTICAL))
        menuButton.setOnClickListener { onIconClicked(it) }
        addView(container, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(45F)))
    }

    /**
     * Returns what the panel's isNotAtTop reports.
     */
    fun isEmojiShowing() = emojiView.isNotAtTop()

    fun setEmojiTouchListener(listener: OnTouchListener) {
        emojiView.setOnTouchListener(listener)
    }

    /**
     * The menu button reports id 0 and ignores the clicked view.
     */
    private fun onIconClicked(v: View) = idListener?.invoke(0)

    private inner class StickerTabAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var totalCount: Int = 0

        // The highlight changes only on a new index, but the panel is asked to scroll on every
        // tap, including a tap on the tab that is already selected.
        private fun onTabClicked(index: Int, v: View) {
            if (selectedIndex != index) {
                selectedIndex = index
                adapter?.notifyDataSetChanged()
            }
            emojiView.scrollToSection(index)
        }

        fun reloadStickers() {
            // Clearing first means calling this again replaces the list instead of appending
            // duplicate sets.
            stickerSets.clear()
            val stickers = MediaDataController.getInstance(UserConfig.selectedAccount).getStickerSets(0)
            var a = 0
            val stickerSetsSize = stickers.size
            while (a < stickerSetsSize) {
                val stickerSet = stickers[a]
                if (!stickerSet.set.archived && (stickerSet.documents != null && !stickerSet.documents.isEmpty())) {
                    stickerSets.add(stickerSet)
                }
                a++
            }
            // For example, with 4 sets kept the list has 13 tabs: icons at 0 to 8 and sets at 9 to
            // 12.
            totalCount = tabIcons.size + stickerSets.size
            notifyDataSetChanged()
        }

        override fun getItemCount() = totalCount
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val button = holder.itemView as MainTabItemView
            // Positions after the icons map to sticker sets. Position 10 with nine icons gives set
            // index 1.
            if (position > tabIcons.size - 1) {
                var index = position - tabIcons.size
                if (index in 0 until stickerSets.size) {
                    val stickerSet = stickerSets[index]
                    if (!stickerSet.set.archived && (stickerSet.documents != null && !stickerSet.documents.isEmpty())) {
                        button.setStickerSet(stickerSet)
                    }
                }
            } else {
                button.setIcon(tabIcons[position])
            }
            // The selection state is set again on every bind. The full rebind after each
            // selectedIndex change therefore clears the old highlight.
            if (position == selectedIndex) {
                tabSelector.setSelected(button, true)
            } else {
                tabSelector.setSelected(button, false)
            }
            // The lambda captures the position at bind time. It stays correct because each change
            // to the data or the selection rebinds every item.
            button.setOnClickListener { v -> onTabClicked(position, v) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val button = MainTabItemView(parent.context, false)
            // Each tab is a fixed 45 dp square, matching the 45 dp height of the strip.
            button.layoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(45F), AndroidUtilities.dp(45F))
            return object : RecyclerView.ViewHolder(button) {}
        }
    }
}
