/*
 * Shows a scrolling grid of emoji sections followed by sticker set sections. The emoji sections
 * are an optional recently used section, then one section per group in EmojiData.dataColored; each
 * sticker section is a non-archived set that has documents. Every section starts with a title row,
 * and the inner adapter maps flat list positions to sections by adding up section sizes. The
 * panel's span lookup gives title rows the full width, emoji a narrow share and stickers a wider
 * one. Tapping reports the item through onStickerClick, and long pressing a tintable emoji opens a
 * popup of six tone variants, where dragging picks one and lifting commits it. Section numbers
 * passed to and from callers count the recent section as 0 even when it is absent.
 */
package org.welnovel.ui.myviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Emoji
import org.welnovel.messenger.EmojiData
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.query.MediaDataController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.StickerEmojiCell

class EmojiStickerPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Called on each scroll with the section under the top of the list. Without recents, adapter
     * section 0 is reported as 1, so 0 always stands for the recent section.
     */
    var onSectionChanged: ((Int) -> Unit)? = null
    /**
     * Receives a TLRPC.Document for a sticker, or the emoji string after Emoji.fixEmoji for an
     * emoji.
     */
    var onStickerClick: ((Any) -> Unit)? = null

    private val layoutManager: GridLayoutManager
    private val adapter: EmojiAdapter

    private val skinToneView = SkinToneSelector(context)
    /**
     * One popup is shared by every emoji cell; its content view draws the tone variants, and its
     * selectedTone is read back when the finger lifts.
     */
    private val skinTonePopup = PopupWindow(skinToneView, POPUP_WIDTH, POPUP_HEIGHT)
    /**
     * Scratch buffer for getLocationOnScreen; each caller copies the value it needs before the
     * next call overwrites it.
     */
    private val location = IntArray(2)
    /**
     * Documents of all shown sticker sets, joined in set order; binding indexes into it by
     * subtracting title rows from the position.
     */
    private var stickerDocuments = ArrayList<TLRPC.Document>()
    /**
     * Keyed by section index, not list position; getSectionSize reads a sticker section's size
     * from here.
     */
    private var stickerPacksByPosition = HashMap<Int, ArrayList<TLRPC.Document>>()

    /**
     * List position of the first sticker item, one past the first sticker set's title row;
     * non-title rows from here on are stickers.
     */
    private var stickerStartPosition: Int = 0

    /**
     * These size getters are recomputed on every read, so they follow AndroidUtilities.isTablet()
     * at the time of use.
     */
    private val EMOJI_SIZE: Int
        get() = AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 40f else 32f)

    private val STICKER_WIDTH: Int
        get() = AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 90f else 82f)

    private val SPAN_WIDTH: Int
        get() = AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 60f else 50f)

    private val POPUP_HEIGHT: Int
        get() = AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 64f else 56f)

    /**
     * Six emoji slots, plus 20dp for the five 4dp gaps between them, plus a 5dp margin on each
     * side; on a phone 6*32+30 = 222dp.
     */
    private val POPUP_WIDTH: Int
        get() = AndroidUtilities.dp(6 * (if (AndroidUtilities.isTablet()) 40 else 32) + 10 + 20f)

    init {
        skinTonePopup.isOutsideTouchable = true
        skinTonePopup.isClippingEnabled = true
        skinTonePopup.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        skinTonePopup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        skinTonePopup.contentView.isFocusableInTouchMode = true
        // Lets the menu key close the popup while its content view has focus.
        skinTonePopup.contentView.setOnKeyListener { v, keyCode, event -> onMenuKey(v, keyCode, event) }

        // Initial span count only; onSizeChanged replaces it and adds the span lookup once the
        // view has a width.
        layoutManager = GridLayoutManager(context, AndroidUtilities.displaySize.x / SPAN_WIDTH)
        adapter = EmojiAdapter()
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adapter section of the first visible row, or -1 when the list is empty.
                val section = adapter.getSectionForPosition(layoutManager.findFirstVisibleItemPosition())
                onSectionChanged?.invoke(if (!adapter.hasRecentEmojis()) section + 1 else section)
            }
        })

        setLayoutManager(layoutManager)
        setAdapter(adapter)
    }

    fun scrollToSection(section: Int) {
        // Converts the caller's numbering back to adapter sections. Without recents, section 0
        // becomes -1, which getSectionStartPosition rejects, and the clamp below turns it into
        // position 0.
        var position = adapter.getSectionStartPosition(if (!adapter.hasRecentEmojis()) section - 1 else section)

        // Out-of-range sections return -1 and are clamped to the top; positions past the end are
        // clamped to the last row.
        when {
            position < 0 -> position = 0
            position >= adapter.getItemCount() - 1 -> position = adapter.getItemCount() - 1
        }
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Rebuilds the grid for the new width and reloads the adapter data. The adapter has zero items
     * until the first call, so the panel stays empty until it is laid out.
     */
    override fun onSizeChanged(width: Int, height: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(width, height, oldW, oldH)
        // The span count fits both width / SPAN_WIDTH emoji and width / STICKER_WIDTH stickers per row
        val span = width / SPAN_WIDTH * (width / STICKER_WIDTH)
        layoutManager.spanCount = span
        // Example: a phone width of 1080px at 3x density gives SPAN_WIDTH 150px and STICKER_WIDTH
        // 246px, so there are 7 * 4 = 28 spans. Emoji take 4 spans each (7 per row) and stickers
        // take 7 spans each (4 per row).
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter.getItemViewType(position)
                return when {
                    // Title rows take the whole row.
                    type == 0 -> layoutManager.spanCount
                    type == 1 -> width / STICKER_WIDTH
                    else -> width / SPAN_WIDTH
                }
            }
        }
        adapter.refresh()
    }

    private fun onMenuKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on a single, non-repeated release of the menu key, and consumes it only if the
        // popup was showing; every other key passes on.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
            if (skinTonePopup.isShowing) {
                skinTonePopup.dismiss()
                return true
            }
        }
        return false
    }

    fun isNotAtTop(): Boolean {
        // Also true when the list is empty, since the layout manager then reports no position
        // (-1).
        return layoutManager.findFirstCompletelyVisibleItemPosition() != 0
    }

    fun isAtSectionStart(): Boolean {
        // True only when position 1 is the first visible row, that is, when just the first title
        // row has scrolled off.
        return layoutManager.findFirstVisibleItemPosition() == 1
    }

    // ------------------- adapter -------------------
    private inner class EmojiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Total rows including title rows; only refresh sets it.
         */
        private var itemCount: Int = 0

        private val recentEmojis = arrayListOf<String>()

        /**
         * The first nine entries are fixed emoji titles, with the first one belonging to the
         * recent section; refresh appends one title per shown sticker set after them.
         */
        private val sectionTitles = mutableListOf(
            LocaleController.getString("FrequentlyUsed", R.string.FrequentlyUsed),
            LocaleController.getString("SmileysAndPeople", R.string.SmileysAndPeople),
            LocaleController.getString("AnimalsAndNature", R.string.AnimalsAndNature),
            LocaleController.getString("FoodAndDrink", R.string.FoodAndDrink),
            LocaleController.getString("Sport", R.string.Sport),
            LocaleController.getString("TravelAndPlaces", R.string.TravelAndPlaces),
            LocaleController.getString("Flags", R.string.Flags),
            LocaleController.getString("Symbols", R.string.Symbols),
            LocaleController.getString("Objects", R.string.Objects)
        )

        /**
         * Index where sticker set titles begin; refresh cuts the list back to this length before
         * appending new ones.
         */
        private val emojiTitleCount = sectionTitles.size

        /**
         * Without recents, adapter section 0 is the first emoji group, so the index is shifted by
         * one to skip the recent title. Any index outside the list gives an empty title.
         */
        private fun getSectionTitle(section: Int) = when {
            section < 0 -> ""
            recentEmojis.size > 0 && section < sectionTitles.size -> sectionTitles[section]
            recentEmojis.size <= 0 && section + 1 < sectionTitles.size -> sectionTitles[section + 1]
            else -> ""
        }

        /**
         * Forwards the sticker to the panel callback; the view argument is not used.
         */
        private fun onStickerClicked(panel: EmojiStickerPanel, sticker: TLRPC.Document, view: View) {
            panel.onStickerClick?.invoke(sticker)
        }

        /**
         * Returns the position of a section's title row by adding up the sizes of earlier
         * sections, or -1 when the section is out of range. Example: 5 recent emoji make section 0
         * six rows long, so section 1 starts at position 6.
         */
        fun getSectionStartPosition(section: Int): Int {
            if (section < 0 || section > getSectionCount() - 1) {
                return -1
            }

            var pos = 0
            for (i in 0 until section) {
                pos += getSectionSize(i)
            }
            return pos
        }

        fun hasRecentEmojis() = recentEmojis.isNotEmpty()

        /**
         * Reloads recents, counts rows and rebuilds the sticker lists in one pass. Section indices
         * follow the order getSectionSize expects: recents if any, then each emoji group, then
         * each shown set.
         */
        fun refresh() {
            Emoji.loadRecentEmojis()
            recentEmojis.clear()
            recentEmojis.addAll(Emoji.recentEmojis[UserConfig.selectedAccount])

            var count = 0
            // Starts at -1 so that the first incremented section becomes 0.
            var section = -1
            if (recentEmojis.size > 0) {
                // The extra 1 in each section is its title row.
                count += recentEmojis.size + 1
                section++
            }
            for (i in EmojiData.dataColored.indices) {
                count += EmojiData.dataColored[i].size + 1
                section++
            }

            stickerDocuments.clear()
            stickerPacksByPosition.clear()
            // Clears the previous sticker data and set titles so that repeated refreshes do not
            // pile up entries.
            sectionTitles.subList(emojiTitleCount, sectionTitles.size).clear()
            val featuredPacks = MediaDataController.getInstance(UserConfig.selectedAccount).getStickerSets(0)
            // At this point count is the position of the first sticker set's title row, so the
            // first sticker is one further on.
            stickerStartPosition = count + 1
            for (i in featuredPacks.indices) {
                // Archived sets and sets without documents get no section, which keeps the section
                // numbers contiguous.
                if (!featuredPacks[i].set.archived && !featuredPacks[i].documents.isNullOrEmpty()) {
                    section++
                    stickerDocuments.addAll(featuredPacks[i].documents)
                    stickerPacksByPosition[section] = featuredPacks[i].documents
                    sectionTitles.add(featuredPacks[i].set.title)
                    count += featuredPacks[i].documents.size + 1
                }
            }

            itemCount =  count
            // Full reload, because the position of every row may have moved.
            notifyDataSetChanged()
        }

        override fun getItemCount() = itemCount

        override fun getItemViewType(position: Int): Int {
            // Title rows are checked first, so sticker set titles also get type 0; after that, the
            // position alone separates stickers (2) from emoji (1).
            val section = getIndexInSection(position) == 0
            return when {
                section -> 0
                position >= stickerStartPosition -> 2
                else -> 1
            }
        }

        fun getSectionCount(): Int {
            // Emoji groups, plus shown sticker sets, plus the recent section when it is present.
            return EmojiData.dataColored.size + stickerPacksByPosition.size + if (recentEmojis.size > 0) 1 else 0
        }

        /**
         * Returns the item count plus one for the title row, or 0 when the section is out of
         * range. Sticker sections come after every emoji section and are read from
         * stickerPacksByPosition by section index.
         */
        fun getSectionSize(section: Int): Int {
            if (section < 0 || section > getSectionCount() - 1) {
                return 0
            }

            val rowCount: Int

            // With recents, emoji group k sits in section k+1, so the group index is section - 1
            // and sticker sections start at dataColored.size + 1.
            if (recentEmojis.size > 0) {
                when {
                    section == 0 -> rowCount = recentEmojis.size
                    section > EmojiData.dataColored.size -> rowCount = stickerPacksByPosition[section]?.size!!
                    else -> rowCount = EmojiData.dataColored[section - 1].size
                }
            } else {
                rowCount = when {
                    section > EmojiData.dataColored.size - 1 -> stickerPacksByPosition[section]?.size!!
                    else -> EmojiData.dataColored[section].size
                }
            }

            return rowCount + 1
        }

        /**
         * Returns 0 for a title row and k + 1 for the kth item of a section, or -1 when the
         * position falls outside every section.
         */
        fun getIndexInSection(position: Int): Int {
            val section = getSectionForPosition(position)
            if (section < 0) {
                return -1
            }

            var pos = 0
            for (i in 0 until section) {
                pos += getSectionSize(i)
            }

            return position - pos
        }

        /**
         * Walks the sections in order, adding up their sizes until the running total passes the
         * position; the cost grows with the number of sections.
         */
        fun getSectionForPosition(position: Int): Int {
            if (position < 0) {
                return -1
            }

            var pos = 0
            val count = getSectionCount()
            for (i in 0 until count) {
                pos += getSectionSize(i)
                if (position < pos) {
                    return i
                }
            }
            return -1
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val view = holder.itemView
            when (getItemViewType(i)) {
                0 -> {
                    val text = view as TextView
                    text.text = getSectionTitle(getSectionForPosition(i))
                }
                1 -> {
                    if (view is EmojiItemView) {
                        var section = getSectionForPosition(i)
                        // Item index within the section, after skipping the title row.
                        val index = getIndexInSection(i) - 1

                        when {
                            section < 0 || i < 0 -> return
                            // When recents exist, this shifts to dataColored indices, which makes
                            // the recent section -1.
                            recentEmojis.size > 0 -> section--
                        }

                        val emoji: String
                        val code: String
                        // Recent entries are shown as stored, tone included, so skipSkinTone keeps
                        // a long press from saving a tone for them.
                        if (section == -1) {
                            emoji = recentEmojis[index]
                            view.skipSkinTone = true
                            code = emoji
                        } else {
                            // Group emoji get the tone saved for their base code in
                            // Emoji.emojiColor, if there is one.
                            code = EmojiData.dataColored[section][index]
                            val color = Emoji.emojiColor[UserConfig.selectedAccount][code]
                            emoji = if (color != null) Emoji.addColorToCode(code, color) else code
                            view.skipSkinTone = false
                        }
                        view.setImageDrawable(Emoji.getEmojiDrawable(emoji))
                        // The tag keeps the emoji without its skin tone
                        view.tag = code
                    }
                }
                2 -> {
                    // Number of emoji sections, recents included.
                    val cellEmojiCount = EmojiData.dataColored.size + if (recentEmojis.size > 0) 1 else 0
                    // Gives -1 for the first sticker set, 0 for the second, and so on.
                    val section = getSectionForPosition(i) - cellEmojiCount - 1
                    // Subtracts the first sticker's position and the title rows of later sets.
                    // Example: if the first set has 3 documents starting at S, the second set's
                    // title is at S+3 and its first sticker at S+4. Its section value is 0, so the
                    // index is S+4-S-0-1 = 3, the fourth joined document.
                    val sticker = stickerDocuments[i - stickerStartPosition - section - 1]
                    val cell = holder.itemView as StickerEmojiCell
                    cell.setSticker(sticker, false)
                    // The listener is replaced on every bind, so a recycled cell reports the
                    // sticker it now shows.
                    cell.setOnClickListener { view -> onStickerClicked(this@EmojiStickerPanel, sticker, view) }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            val view = when (type) {
                1 -> {
                    val v = EmojiItemView(parent.context)
                    // This height is overridden by EmojiItemView.onMeasure, which always measures
                    // 40dp.
                    v.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, EMOJI_SIZE)
                    v
                }

                2 -> StickerCell(context)

                else -> {
                    // Every other type, which in practice is 0, becomes a bold title row.
                    val cell = TextView(parent.context)
                    cell.typeface = Typeface.DEFAULT_BOLD
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                    cell.setPadding(AndroidUtilities.dp(7f), AndroidUtilities.dp(3f), AndroidUtilities.dp(7f), AndroidUtilities.dp(3f))
                    cell.setTextColor(Theme.getColor("key_section_text_color1"))
                    cell.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                    cell
                }
            }
            // A plain holder is enough, because binding reads everything from itemView.
            return object : RecyclerView.ViewHolder(view) {

            }
        }

        private inner class StickerCell(context: Context) : StickerEmojiCell(context) {
            /**
             * Forces an exact 82dp height while keeping the width the grid assigns.
             */
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82f), MeasureSpec.EXACTLY)
                )
            }
        }

    }

    //------------------ 皮肤切换view-----------------------

    private inner class SkinToneSelector(context: Context?) : View(context) {
        /**
         * Base code whose variants are drawn; while it is null, only the background and arrow are
         * drawn.
         */
        var emoji: String? = null
            private set
        /**
         * Horizontal position, in popup coordinates, where the arrow points at the pressed emoji.
         */
        private var centerX: Int = 0
        private val backAllDrawable : Drawable
        private val backArrowDrawable : Drawable
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Slot 0 is the untoned emoji and slots 1 to 5 are the tone modifiers; the view redraws
         * only when the value changes.
         */
        var selectedTone: Int = 0
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                invalidate()
            }

        private val rect = RectF()

        init {
            backAllDrawable = resources.getDrawable(R.drawable.stickers_back_all)
            backArrowDrawable = resources.getDrawable(R.drawable.stickers_back_arrow)
        }

        fun setEmojiAndCenter(code: String?, center: Int) {
            emoji = code
            centerX = center
            // Color of the highlight drawn behind the selected slot.
            paint.color = 0x2f000000
            invalidate()
        }

        /**
         * Draws the background, then the arrow at its bottom edge, then six variants in EMOJI_SIZE
         * slots separated by 4dp, starting 5dp in.
         */
        override fun onDraw(canvas: Canvas) {
            backAllDrawable.setBounds(0, 0, measuredWidth, AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 60f else 52f))
            backAllDrawable.draw(canvas)
            backArrowDrawable.setBounds(
                centerX - AndroidUtilities.dp(9f),
                AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 55.5f else 47.5f),
                centerX + AndroidUtilities.dp(9f),
                AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 55.5f else 47.5f) + 8)
            )
            backArrowDrawable.draw(canvas)

            val baseEmoji = emoji ?: return
            for (i in 0..5) {
                // Example on a phone: slot 2 starts at 2*32 + (5+8) = 77dp.
                val startX = i * EMOJI_SIZE + AndroidUtilities.dp((5 + i * 4).toFloat())
                val startY = AndroidUtilities.dp(9f)

                // The highlight reaches a few dp above and below the emoji.
                if (selectedTone == i) {
                    rect.set(
                        startX.toFloat(),
                        (startY - AndroidUtilities.dpf(3.5f).toInt()).toFloat(),
                        (startX + EMOJI_SIZE).toFloat(),
                        (startY + EMOJI_SIZE + AndroidUtilities.dp(3f)).toFloat()
                    )
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(4f).toFloat(), AndroidUtilities.dp(4f).toFloat(), paint)
                }
                var newEmoji = baseEmoji
                // Slot 0 shows the base emoji unchanged; slots 1 to 5 append the matching
                // modifier.
                if (i != 0) {
                    val color = when (i) {
                        1 -> "\uD83C\uDFFB"
                        2 -> "\uD83C\uDFFC"
                        3 -> "\uD83C\uDFFD"
                        4 -> "\uD83C\uDFFE"
                        5 -> "\uD83C\uDFFF"
                        else -> ""
                    }
                    newEmoji = Emoji.addColorToCode(newEmoji, color)
                }
                val drawable = Emoji.getEmojiDrawable(newEmoji)
                // An emoji with no drawable leaves its slot empty.
                if (drawable != null) {
                    drawable.setBounds(startX, startY, startX + EMOJI_SIZE, startY + EMOJI_SIZE)
                    drawable.draw(canvas)
                }
            }
        }
    }


    //---------------- item -----------------------

    private inner class EmojiItemView(context: Context) : AppCompatImageView(context) {

        /**
         * Set during binding; true for recent emoji, whose tag already carries a tone.
         */
        var skipSkinTone: Boolean = false
        /**
         * True from a handled long press until the finger lifts or the gesture is cancelled.
         */
        private var inSkinToneMode = false
        /**
         * Latest touch coordinates, kept because the long click callback receives no event.
         */
        private var lastX: Float = 0f
        private var lastY: Float = 0f
        /**
         * Press point for the drag dead zone; -10000 means no dead zone is active.
         */
        private var downX: Float = 0f
        private var downY: Float = 0f

        init {
            setOnClickListener { view -> onEmojiClick(view) }
            setOnLongClickListener { view -> onEmojiLongClick(view) }
            setBackgroundDrawable(Theme.getSelectorDrawable(false))
            scaleType = ScaleType.CENTER
        }

        private fun onEmojiClick(view: View) {
            commitEmoji(null)
        }

        /**
         * Only emoji in EmojiData.emojiColoredList open the popup; for any other emoji, returning
         * false leaves the long press unhandled.
         */
        private fun onEmojiLongClick(view: View): Boolean {
            val emoji = view.tag as String
            if (EmojiData.emojiColoredList.contains(emoji)) {
                inSkinToneMode = true
                downX = lastX
                downY = lastY
                // Preselects the slot of the tone already saved for this emoji, or slot 0 when
                // none is saved.
                val color = Emoji.emojiColor[UserConfig.selectedAccount][emoji]
                if (color != null) {
                    when (color) {
                        "\uD83C\uDFFB" -> skinToneView.selectedTone = 1
                        "\uD83C\uDFFC" -> skinToneView.selectedTone = 2
                        "\uD83C\uDFFD" -> skinToneView.selectedTone = 3
                        "\uD83C\uDFFE" -> skinToneView.selectedTone = 4
                        "\uD83C\uDFFF" -> skinToneView.selectedTone = 5
                    }
                } else {
                    skinToneView.selectedTone = 0
                }

                view.getLocationOnScreen(location)
                // Offset that would place the selected slot over the pressed emoji, then shifted
                // so the popup stays at least 5dp inside each screen edge.
                var startX = EMOJI_SIZE * skinToneView.selectedTone + AndroidUtilities.dp((skinToneView.selectedTone * 4 - (if (AndroidUtilities.isTablet()) 5 else 1)).toFloat())
                if (location[0] - startX < AndroidUtilities.dp(5f)) {
                    startX += location[0] - startX - AndroidUtilities.dp(5f)
                } else if (location[0] - startX + POPUP_WIDTH > AndroidUtilities.displaySize.x - AndroidUtilities.dp(5f)) {
                    startX += location[0] - startX + POPUP_WIDTH - (AndroidUtilities.displaySize.x - AndroidUtilities.dp(5f))
                }
                // Negated because showAsDropDown measures the popup's offset from the anchor's
                // left edge.
                startX = -startX

                // A cell partly scrolled above the list has a negative top; subtracting it below
                // moves the popup down by that amount.
                val locationTopOffset = if (view.top < 0) view.top else 0
                // Arrow center in popup coordinates, where the anchor's left edge lies at -startX
                // inside the popup.
                skinToneView.setEmojiAndCenter(emoji, AndroidUtilities.dp(if (AndroidUtilities.isTablet()) 30f else 22f) - startX + AndroidUtilities.dpf(0.5f).toInt())
                skinTonePopup.isFocusable = true
                // The y offset moves from the anchor's bottom to its top, then up by the popup
                // height, then down by half the space around the emoji in the cell.
                skinTonePopup.showAsDropDown(
                    view,
                    startX,
                    -view.measuredHeight - POPUP_HEIGHT + (view.measuredHeight - EMOJI_SIZE) / 2 - locationTopOffset
                )
                // Stops the RecyclerView from taking over the following move events, so dragging
                // selects a tone instead of scrolling the list.
                view.parent.requestDisallowInterceptTouchEvent(true)
                return true
            }
            return false
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // In skin tone mode, moves choose a slot and a release commits it; super is still
            // called on every event, so normal click handling keeps running.
            if (inSkinToneMode) {
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    if (skinTonePopup.isShowing) {
                        skinTonePopup.dismiss()
                        val selectedTone = skinToneView.selectedTone
                        val modifier = when (selectedTone) {
                            1 -> "\uD83C\uDFFB"
                            2 -> "\uD83C\uDFFC"
                            3 -> "\uD83C\uDFFD"
                            4 -> "\uD83C\uDFFE"
                            5 -> "\uD83C\uDFFF"
                            else -> null
                        }
                        var emoji = getTag() as String
                        // Group emoji: the choice is saved per base code (tone 0 removes the saved
                        // tone) and the cell is redrawn, then commitEmoji(null) applies the saved
                        // tone.
                        if (!skipSkinTone) {
                            if (modifier != null) {
                                Emoji.emojiColor[UserConfig.selectedAccount].put(emoji, modifier)
                                emoji = Emoji.addColorToCode(emoji, modifier)
                            } else {
                                Emoji.emojiColor[UserConfig.selectedAccount].remove(emoji)
                            }
                            setImageDrawable(Emoji.getEmojiDrawable(emoji))
                            commitEmoji(null)
                            Emoji.saveEmojiColor()
                        } else {
                            if (modifier != null) {
                                emoji = Emoji.addColorToCode(emoji, modifier)
                            }
                            commitEmoji(emoji)
                        }
                    }
                    // Resets whether or not the popup was still showing; a popup closed some other
                    // way commits nothing.
                    inSkinToneMode = false
                    downX = -10000f
                    downY = -10000f
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    var ignoreTouch = false
                    // Moves within 0.2 cm of the press point are ignored so the preselected slot
                    // survives small jitter. The first larger move turns the dead zone off for the
                    // rest of the gesture.
                    if (downX != -10000f) {
                        if (Math.abs(downX - event.x) > AndroidUtilities.getPixelsInCM(0.2f, true) || Math.abs(downY - event.y) > AndroidUtilities.getPixelsInCM(0.2f, false)) {
                            downX = -10000f
                            downY = -10000f
                        } else {
                            ignoreTouch = true
                        }
                    }
                    if (!ignoreTouch) {
                        // The finger's x is converted to screen coordinates, then measured from
                        // 3dp inside the popup's left edge.
                        getLocationOnScreen(location)
                        val x = location[0] + event.x
                        skinToneView.getLocationOnScreen(location)
                        val dx = x - (location[0] + AndroidUtilities.dp(3f))
                        // Divides by a slot width plus its 4dp gap and clamps to the six slots.
                        // Example on a phone at 3x: 96 + 12 = 108px per slot, so a dx of 241px
                        // selects slot 2.
                        var num = (dx / (EMOJI_SIZE + AndroidUtilities.dp(4f))).toInt()
                        num = if (num < 0) 0 else if (num > 5) 5 else num
                        skinToneView.selectedTone = num
                    }
                }
            }
            lastX = event.x
            lastY = event.y
            return super.onTouchEvent(event)
        }

        /**
         * With null, commits the cell's tag plus any saved tone, adds the result to recents and
         * saves them. With an explicit emoji, reports it without touching recents. Either way, the
         * result passes through Emoji.fixEmoji before onStickerClick.
         */
        private fun commitEmoji(emoji: String?) {
            var newEmoji = emoji ?: getTag() as String
            val sb = SpannableStringBuilder().append(newEmoji)
            if (emoji == null && !skipSkinTone) {
                val color = Emoji.emojiColor[UserConfig.selectedAccount][newEmoji]
                if (color != null) {
                    newEmoji = Emoji.addColorToCode(newEmoji, color)
                }
            }
            if (emoji == null) {
                Emoji.addRecentEmoji(newEmoji)
                Emoji.saveRecentEmojis()
                onStickerClick?.invoke(Emoji.fixEmoji(newEmoji))
            } else {
                onStickerClick?.invoke(Emoji.fixEmoji(emoji))
            }
        }


        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The width follows the grid, while the height is always 40dp.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(width, AndroidUtilities.dp(40f))
        }
    }
}
