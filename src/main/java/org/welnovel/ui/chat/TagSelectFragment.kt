/*
 * Shows the group tag subjects held by messagesController.groupTags as a scrolling list and hands
 * the chosen field codes to selectionListener when the action bar's Done item is tapped. Each row
 * is a TagItemView whose GroupTagsLayout calls back into updateSelection; that method edits the
 * shared selectedCodes list, which isSelected and the Done color then read. createView fills the
 * list from cached tags and calls loadGroupTags(true). Each groupTagsLoaded notification hides the
 * loading overlay, may call loadGroupTags(false), and refreshes the adapter. Callers may seed
 * selectedCodes through addSelectedCodes before the view is built, so Done starts highlighted.
 */
package org.welnovel.ui.chat

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.TagItemBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.GroupTagsLayout
import org.welnovel.ui.myviews.LoadingView
import org.welnovel.ui.myviews.SelectionSet
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes

class TagSelectFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * One list is shared by every row. With singleSelect set, a tap clears it before adding, so it
     * then holds one code, though addSelectedCodes can seed several.
     */
    var selectedCodes = ArrayList<Int>()
    private var doneTextView: TextView? = null
    private var adapter: TagAdapter? = null
    private var recyclerView: RecyclerView? = null
    private val singleSelect = true
    /**
     * A single instance is passed to every row's GroupTagsLayout.
     */
    private var selectionSet = SelectionSet()
    var selectMode = SelectMode.FOR_CREATE
    /**
     * Lazy, so the view is built on first use in createView, once parentActivity is set.
     */
    val loadingView by lazy { LoadingView(parentActivity) }
    var selectionListener: SelectionListener? = null

    enum class SelectMode {
        FOR_CREATE, FOR_EDIT
    }


    private fun containsCode(code: Int) = selectedCodes.contains(code)

    // The done button is highlighted while at least one tag is selected
    private fun updateDoneColor(selected: Boolean) {
        // The color changes only on transitions. A selection that leaves exactly one code
        // highlights Done, and a deselection that empties the list greys it. Any other count keeps
        // the current color.
        when {
            selected && selectedCodes.size == 1 -> doneTextView?.setTextColor(Theme.getColor("actionBarDefaultIcon"))
            !selected && selectedCodes.size == 0 -> doneTextView?.setTextColor(Theme.getColor("text_subTitle"))
        }
    }

    interface SelectionListener {
        fun onSelected(codes: ArrayList<Int>)
    }

    /**
     * Returning true lets the fragment proceed. These observers are removed again in
     * onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.groupTagsLoaded)
        notificationCenter.addObserver(this, NotificationCenter.closeChats)
        return true
    }

    fun addSelectedCodes(list: ArrayList<Int>?) {
        // A null or empty list leaves selectedCodes unchanged. Otherwise the codes are appended to
        // whatever is already there.
        if (list.isNullOrEmpty()) return

        (0 until list.size).forEach {
            selectedCodes.add(list[it])
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.groupTagsLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.closeChats)
    }

    override fun createView(context: Context?): View? {
        if (context == null) return null

        actionBar.setTitle(LocaleController.getString("SelectGroupLabel", R.string.SelectGroupLabel))
        actionBar.applyDefaultStyle()
        actionBar.setAllowOverlayTitle(true)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // Item id 1 is matched by the click handler below. The starting color reflects any codes
        // seeded before this point.
        doneTextView = actionBar.createMenu().addTextItem(1, LocaleController.getString("Done", R.string.Done)) as TextView
        doneTextView?.setTextColor(Theme.getColor(if (selectedCodes.isEmpty()) "text_subTitle" else "actionBarDefaultIcon"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    // The listener receives the fragment's own selectedCodes list, and the
                    // fragment stays open.
                    1 -> selectionListener?.onSelected(selectedCodes)

                }
            }
        })

        fragmentView = FrameLayout(context)
        val frameLayout = fragmentView as FrameLayout
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
        }
        adapter = TagAdapter()
        recyclerView?.adapter = adapter
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Added after the list so it draws on top until didReceivedNotification hides it.
        frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        // Shows whatever groupTags already holds while the load request is pending.
        adapter?.update()

        // The result comes back as the groupTagsLoaded notification handled below.
        messagesController.loadGroupTags(true)


        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.groupTagsLoaded -> {
                loadingView.hide()
                // When the first argument is true, a second load is requested with false, so one
                // more groupTagsLoaded follows.
                if (args.isNotEmpty() && args[0] == true) {
                    messagesController.loadGroupTags(false)
                }
                // The refresh is posted through the list view's message queue rather than run
                // inline.
                recyclerView?.post { adapter?.update() }
            }
            NotificationCenter.closeChats -> removeSelfFromStack()
        }

    }


    inner class TagItemView(context: Context) : FrameLayout(context) {

        /*
        logo                    title
                    Tag0,Tag1,Tag2
         */
        private var tag: TlTypes.LangPackTagSubject? = null
        /**
         * Inflating with attachToRoot true makes the layout a child of this FrameLayout.
         */
        private val binding = TagItemBinding.inflate(LayoutInflater.from(context), this, true)

        init {
            binding.titleView.setTextColor(Theme.getColor("key_global_general_text_color"))
            binding.divider.setBackgroundColor(Theme.getColor("key_group_label_divider"))
            binding.tagsLayout.setMaxLines(2)
            binding.tagsLayout.setSelectable(true)
            binding.avatarView.imageReceiver.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY))
            binding.tagsLayout.setSingleSelect(singleSelect)
            binding.tagsLayout.setSelectionSet(selectionSet)
        }

        /**
         * Returns an empty string when the tag lacks fields or its subject is not a
         * LangPackTagFieldValue.
         */
        private fun subjectName(): String =
                (tag as? TlTypes.LangPackTagSubjectWithFields)?.let { subjectWithFields ->
                    (subjectWithFields.subject as? TlTypes.LangPackTagFieldValue)?.let {
                        it.name
                    }
                } ?: ""

        /**
         * Out-of-range indexes give an empty string. With three fields, index 3 returns "".
         */
        private fun fieldName(index: Int): String =
                (tag as? TlTypes.LangPackTagSubjectWithFields)?.let { subjectWithFields ->
                    if (index < 0 || index >= subjectWithFields.tagFields.size) ""
                    else (subjectWithFields.tagFields[index] as? TlTypes.LangPackTagFieldValue)?.let { it.name }
                            ?: ""
                } ?: ""

        private fun fieldCount(): Int =
                (tag as? TlTypes.LangPackTagSubjectWithFields)?.let {
                    it.tagFields.size
                } ?: 0

        /**
         * Uses the location of the first photo size that has one, and returns null when there is
         * no profile photo.
         */
        private fun photoLocation(subject: TlObject?): TLRPC.FileLocation? {
            ((subject as? TlTypes.LangPackTagFieldValue)?.profilePhoto)?.let { photo ->
                photo.sizes?.forEach { size ->
                    if (size.location != null) return size.location
                }
            }
            return null
        }

        private fun fieldAt(index: Int): TlTypes.LangPackTagFieldValue? =
                (tag as? TlTypes.LangPackTagSubjectWithFields)?.let {
                    // The index must lie within tagFields. Entries that are not field values give
                    // null.
                    it.tagFields?.get(index) as? TlTypes.LangPackTagFieldValue
                }

        private fun updateSelection(index: Int, selected: Boolean) {
            fieldAt(index)?.let {
                if (selected) {
                    // Because the list is shared, this clears codes chosen in other rows too. With
                    // [5] chosen in one row, tapping code 9 in another leaves [9].
                    if (singleSelect) selectedCodes.clear()
                    selectedCodes.add(it.code)
                } else
                    selectedCodes.remove(it.code)
            }

            // Runs even when no field was found, so the Done color can still follow the list size.
            updateDoneColor(selected)
        }

        /**
         * Rows are recycled, so every call replaces the tag, title and callback, and the callback
         * reads the newly bound tag.
         */
        fun bind(tag: TlTypes.LangPackTagSubject?) {
            this.tag = tag
            (tag as? TlTypes.LangPackTagSubjectWithFields)?.let { subjectWithFields ->
                val subject = subjectWithFields.subject
                binding.avatarView.setImageWithExtension(photoLocation(subject), null, null, null)
            }
            binding.titleView.setText(subjectName())

            binding.tagsLayout.setCallback(object : GroupTagsLayout.Callback {
                override fun isSelected(index: Int): Boolean = fieldAt(index)?.let { containsCode(it.code) }
                                ?: false

                override fun onSelectionChanged(selected: Boolean, index: Int) {
                    updateSelection(index, selected)
                }
            })
            binding.tagsLayout.setTitle(subjectName())
            // The item count comes from fieldCount, and each label is produced by fieldName for
            // its index.
            binding.tagsLayout.setItems(fieldCount()) {
                fieldName(it)
            }
        }
    }

    inner class TagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var tagSubjects: List<TlTypes.LangPackTagSubject>? = null

        /**
         * Stays zero until update has run.
         */
        override fun getItemCount() = tagSubjects?.size ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips positions beyond the current list.
            if (position >= itemCount) return
            val itemView = holder.itemView as TagItemView
            itemView.bind(tagSubjects?.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            return object : RecyclerView.ViewHolder(TagItemView(context).apply {
                /**
                 * -2 is WRAP_CONTENT for width and height.
                 */
                layoutParams = ViewGroup.LayoutParams(-2, -2)
            }) {}
        }

        fun update() {
            // Takes the controller's current list and rebinds every row.
            tagSubjects = messagesController.groupTags
            notifyDataSetChanged()
        }
    }


}
