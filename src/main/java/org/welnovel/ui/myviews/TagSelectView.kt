/*
 * Shows a vertical panel for picking group tags: a title, a list of tag subjects whose tags appear
 * as selectable chips, and confirm, clear and cancel buttons. Chip taps edit the working list
 * selectedCodes. Confirm copies it into confirmedCodes and reports it, clear empties both lists
 * and reports, and cancel dismisses and restores the working list from confirmedCodes. Every
 * ItemView reads and writes the enclosing view's lists, and updateButtons rebinds the whole list
 * so chip states follow those lists. On creation the view asks MessagesController to load group
 * tags and fills the adapter from whatever groupTags holds at that moment.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.databinding.TagItemBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

class TagSelectView(context: Context) : LinearLayout(context) {
    enum class Mode {
        FOR_CREATE,
        FOR_EDIT
    }

    /**
     * Receives the selection after confirm or clear, and the request to close the panel after
     * cancel.
     */
    interface SelectionCallback {
        fun onSelectionChanged(selected: ArrayList<Int>)
        fun dismiss()
    }

    var mode = Mode.FOR_CREATE
    var titleView: TextView? = null
    var confirmView: TextView? = null
    var cancelView: TextView? = null
    var clearView: TextView? = null
    var multiSelect = false
    private val singleChoice = true
    var listener: SelectionCallback? = null
    private var emptyView: View? = null
    val loadingView by lazy {
        LoadingView(context)
    }
    private var recyclerView: RecyclerView? = null
    private var adapter: TagAdapter? = null
    /**
     * Codes chosen in the panel but not yet confirmed; rows read it to draw their chips as
     * selected.
     */
    private var selectedCodes = ArrayList<Int>()
    /**
     * Codes as of the last confirm; cancel and revertSelection copy these back into selectedCodes.
     */
    private var confirmedCodes = ArrayList<Int>()
    /**
     * One SelectionSet object shared by the tags layout of every row.
     */
    private var tagStyle = SelectionSet()

    init {
        orientation = VERTICAL

        titleView = TextView(context).apply {
            textSize = 15f
            text = LocaleController.getString("SelectGroupLabel", R.string.SelectGroupLabel)
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("textBlackWithWitle"))
        }
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        val lineDrawable = View(context)
        lineDrawable.setBackgroundColor(Theme.getColor("graySection"))
        addView(lineDrawable, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1))
        recyclerView = RecyclerView(context)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        adapter = TagAdapter()
        recyclerView?.adapter = adapter
        // The list height comes from computeListHeight, so the header and buttons still fit below
        // it.
        addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, AndroidUtilities.dpHeight(computeListHeight().toFloat())))

        val buttonContainer = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        confirmView = TextView(context).apply {
            textSize = 15f
            text = LocaleController.getString("SelectLabel", R.string.SelectLabel)
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
        }
        buttonContainer.addView(confirmView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        val lineDrawable1 = View(context)
        lineDrawable1.setBackgroundColor(Theme.getColor("graySection"))
        // Thin separators between the buttons, 0.5 high, unlike the divider of 1 under the title.
        buttonContainer.addView(lineDrawable1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0.5f))
        clearView = TextView(context).apply {
            textSize = 15f
            text = LocaleController.getString("CancelSelectLabel", R.string.CancelSelectLabel)
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("key_group_tagSelectButton"))
            // Hidden until something is selected; updateButtons switches it on and off.
            visibility = View.GONE
        }
        buttonContainer.addView(clearView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))

        val lineDrawable2 = View(context)
        lineDrawable2.setBackgroundColor(Theme.getColor("graySection"))
        buttonContainer.addView(lineDrawable2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0.5f))

        cancelView = TextView(context).apply {
            textSize = 15f
            text = LocaleController.getString("cancel", R.string.cancel)
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("textBlackWithWitle"))
        }
        buttonContainer.addView(cancelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        addView(buttonContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        bindClickListeners()
        // The adapter reads groupTags right after this request, so it shows only what is already
        // held at that moment.
        MessagesController.getInstance().loadGroupTags(true)
        adapter?.update()
    }

    /**
     * Syncs the clear button and confirm color with selectedCodes, then rebinds every row so chips
     * match the lists.
     */
    private fun updateButtons() {
        if (selectedCodes.isNotEmpty()) {
            clearView?.visibility = VISIBLE
            confirmView?.setTextColor(Theme.getColor("key_group_tagSelectButton"))
        } else {
            clearView?.visibility = GONE
            confirmView?.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Changes visibility only on edges: it shows when a selection leaves exactly one code and
     * hides when a deselection leaves none.
     */
    private fun updateEmptyView(selected: Boolean) {
        if (selected && selectedCodes.size == 1) {
            emptyView?.visibility = VISIBLE
        } else if (!selected && selectedCodes.size == 0) {
            emptyView?.visibility = GONE
        }
    }

    // Screen height less room for the header and buttons; the margin is smaller in landscape
    private fun computeListHeight(): Int {
        val size = AndroidUtilities.displaySize
        val diff = if (size.x > size.y) 10 else 50
        // Example: a portrait screen 2000 high at density 2 gives dp(250) = 500, so the list gets
        // 1500; in landscape the margin becomes dp(210).
        return size.y - AndroidUtilities.dp(diff + 200f)
    }

    private fun bindClickListeners() {
        confirmView?.setOnClickListener { v -> onConfirmClick(v) }
        cancelView?.setOnClickListener { v -> onCancelClick(v) }
        clearView?.setOnClickListener { v -> onClearClick(v) }
    }

    /**
     * Ignores the tap while nothing is selected. The listener receives selectedCodes itself rather
     * than a copy, so later chip taps and clears change the list it was given.
     */
    private fun onConfirmClick(v: View?) {
        if (selectedCodes.isEmpty()) {
            return
        }
        confirmedCodes.clear()
        confirmedCodes.addAll(selectedCodes)
        listener?.onSelectionChanged(selectedCodes)
        updateButtons()
    }

    /**
     * Dismisses first, then drops unconfirmed picks so the panel reopens showing the last
     * confirmed state.
     */
    private fun onCancelClick(v: View?) {
        listener?.dismiss()
        revertSelection()
    }

    private fun onClearClick(v: View?) {
        selectedCodes.clear()
        confirmedCodes.clear()
        // Reports an empty list, which also clears the confirmed state, so a later cancel does not
        // bring old picks back.
        listener?.onSelectionChanged(selectedCodes)
        updateButtons()
    }

    private fun containsCode(code: Int) = selectedCodes.contains(code)

    /**
     * Public so the owner can discard unconfirmed picks, for example when the panel is closed
     * another way.
     */
    fun revertSelection() {
        selectedCodes.clear()
        selectedCodes.addAll(confirmedCodes)
        updateButtons()
    }

    /**
     * One row of the list: the subject's avatar and name above a chip layout holding that
     * subject's tags.
     */
    inner class ItemView @JvmOverloads constructor(context: Context) : FrameLayout(context) {

        private val binding: TagItemBinding = TagItemBinding.inflate(LayoutInflater.from(context), this, true)

        private var tagSubject: TlTypes.LangPackTagSubject? = null

        init {
            binding.titleView.setTextColor(Theme.getColor("key_global_general_text_color"))
            binding.divider.setBackgroundColor(Theme.getColor("key_group_label_divider"))
            binding.tagsLayout.setMaxLines(2)
            binding.tagsLayout.setSelectable(true)
            binding.avatarView.imageReceiver.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY))
            binding.tagsLayout.setSingleSelect(singleChoice)
            binding.tagsLayout.setSelectionSet(tagStyle)
        }

        /**
         * Returns the name only when the subject is a LangPackTagFieldValue; any other shape gives
         * an empty title.
         */
        private fun getSubjectName(): String {
            if (tagSubject is TlTypes.LangPackTagSubjectWithFields) {
                (tagSubject as TlTypes.LangPackTagSubjectWithFields).run {
                    if (subject is TlTypes.LangPackTagFieldValue) {
                        return (subject as TlTypes.LangPackTagFieldValue).name
                    }
                }
            }
            return ""
        }

        /**
         * Out-of-range indexes and tags that are not LangPackTagFieldValue both give an empty
         * label.
         */
        private fun getTagName(index: Int): String {
            if (tagSubject is TlTypes.LangPackTagSubjectWithFields) {
                tagSubject?.run {
                    val tagFields = (tagSubject as TlTypes.LangPackTagSubjectWithFields).tagFields
                    if (index >= 0 && index < tagFields.size) {
                        val tagField = tagFields[index]
                        if (tagField is TlTypes.LangPackTagFieldValue) {
                            return tagField.name
                        }
                        return ""
                    }
                }
            }
            return ""
        }

        private fun getTagCount(): Int {
            tagSubject?.run {
                if (this is TlTypes.LangPackTagSubjectWithFields) {
                    return this.tagFields.size
                }
            }
            return 0
        }

        /**
         * Uses the first photo size that has a location; with no photo or no located size the
         * avatar gets null.
         */
        private fun getPhotoLocation(subject: TlTypes.LangPackTagField): TLRPC.FileLocation? {
            if (subject is TlTypes.LangPackTagFieldValue) {
                val tgProfilePhoto = subject.profilePhoto
                tgProfilePhoto?.sizes?.run {
                    for (item in 0 until size) {
                        if (this[item].location != null) {
                            return this[item].location
                        }
                    }
                }
            }
            return null
        }

        private fun getTagAt(index: Int): TlTypes.LangPackTagFieldValue? {
            tagSubject?.run {
                if (this is TlTypes.LangPackTagSubjectWithFields) {
                    val tagFields = this.tagFields
                    return tagFields?.get(index) as TlTypes.LangPackTagFieldValue?
                }
            }
            return null
        }

        /**
         * With singleChoice set, selecting clears the list first, so at most one code stays
         * selected. The confirm color changes here at once, while the clear button waits for the
         * next updateButtons.
         */
        private fun setTagSelected(index: Int, selected: Boolean) {
            val tagFieldValue = getTagAt(index)
            tagFieldValue?.run {
                if (selected) {
                    if (singleChoice) {
                        selectedCodes.clear()
                    }
                    selectedCodes.add(tagFieldValue.code)
                    confirmView?.setTextColor(Theme.getColor("key_group_tagSelectButton"))
                } else {
                    selectedCodes.remove(tagFieldValue.code)
                    confirmView?.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
                }
            }
            updateEmptyView(selected)
        }

        /**
         * Rows are reused by the RecyclerView, so each bind replaces the subject, avatar, title,
         * callback and chip items of the previous one.
         */
        fun bind(tagSubject: TlTypes.LangPackTagSubject?) {
            this.tagSubject = tagSubject
            if (tagSubject is TlTypes.LangPackTagSubjectWithFields) {
                tagSubject.run {
                    val subject = this.subject
                    binding.avatarView.setImageWithExtension(getPhotoLocation(subject), null, null, null)
                }
            }
            binding.titleView.text = getSubjectName()
            binding.tagsLayout.setCallback(object : GroupTagsLayout.Callback {
                // Chip state is read live from selectedCodes, which is why rebinding after
                // updateButtons refreshes every row.
                override fun isSelected(index: Int): Boolean {
                    val tagFieldValue = getTagAt(index)
                    tagFieldValue?.run {
                        return containsCode(tagFieldValue.code)
                    }
                    return false
                }

                override fun onSelectionChanged(selected: Boolean, index: Int) {
                    setTagSelected(index, selected)
                }
            })
            binding.tagsLayout.setTitle(getSubjectName())
            // The chip layout receives a count and fetches each label by index through getTagName.
            binding.tagsLayout.setItems(getTagCount()) { index ->
                getTagName(index)
            }
        }
    }

    inner class TagAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null until update runs; the adapter then reports zero items.
         */
        private var items: List<TlTypes.LangPackTagSubject>? = null

        override fun getItemCount(): Int {
            return if (items != null) items!!.size else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips positions past the current item count, for example when a bind arrives after
            // the item list has shrunk.
            if (position >= itemCount) {
                return
            }
            val itemView = holder.itemView as ItemView
            itemView.bind(items?.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            val itemView = ItemView(context)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.layoutParams = params
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        /**
         * Replaces the items with the current groupTags and redraws every row.
         */
        fun update() {
            items = MessagesController.getInstance().groupTags
            notifyDataSetChanged()
        }
    }

    /**
     * Recomputes the list height so the landscape or portrait margin from computeListHeight
     * applies after rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val layoutParams = recyclerView?.layoutParams
        layoutParams?.height = computeListHeight()
        recyclerView?.layoutParams = layoutParams
        requestLayout()
    }

    // Limits the measured height to four fifths of the offered height
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure mode is kept: AT_MOST 1000 becomes AT_MOST 800, and EXACTLY 1000 becomes
        // EXACTLY 800.
        val height = View.MeasureSpec.getSize(heightMeasureSpec) * 4 / 5
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec)))
    }
}
