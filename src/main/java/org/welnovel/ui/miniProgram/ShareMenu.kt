/*
 * Collects a bottom share sheet's header and entries, then builds the sheet anew from them in
 * showMenu. Each entry is kept as text, icon and an optional click listener. The title, icon and
 * entries are read only when showMenu runs, so they must be set before it to show, and hideMenu
 * dismisses the sheet showMenu last opened.
 */
package org.welnovel.ui.miniProgram

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

/**
 * The share sheet of a running mini program: its icon and name on top, then its entries in the
 * order they were placed (a blank entry leaves a gap).
 */
class ShareMenu(private val context: Context) {

    private val items = ArrayList<Triple<String, Drawable, View.OnClickListener?>>()
    private var title: String? = null
    private var iconSource: String? = null
    private var iconDrawable: Drawable? = null
    private var dialog: Dialog? = null

    /**
     * An index inside the list replaces that entry; any other index appends. With two entries,
     * both addMenuItem(2, x) and addMenuItem(7, x) put x third.
     */
    fun addMenuItem(index: Int, item: Triple<String, Drawable, View.OnClickListener?>) {
        if (index < items.size) {
            items[index] = item
        } else {
            items.add(item)
        }
    }

    fun setTitleText(text: String?) {
        title = text
    }

    /** Where the icon comes from (kept for the sheet's header until a drawable is given). */
    fun setIconSource(source: String?) {
        iconSource = source
    }

    fun setIconDrawable(drawable: Drawable?) {
        iconDrawable = drawable
    }

    fun showMenu() {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("dialogBackground"))
        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        iconDrawable?.let {
            val icon = ImageView(context)
            icon.setImageDrawable(it)
            // The 36 by 36 icon comes before the title; without a drawable the header shows the
            // title alone.
            header.addView(icon, LayoutHelper.createLinear(36, 36, 16f, 12f, 8f, 12f))
        }
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleView.setTextColor(Theme.getColor("dialogTextBlack"))
        // With no title set, the icon source text stands in; with neither, the header is blank.
        titleView.text = title ?: iconSource ?: ""
        header.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16f, 12f, 16f, 12f))
        layout.addView(header)
        for (item in items) {
            val row = TextView(context)
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            row.setTextColor(Theme.getColor("dialogTextBlack"))
            row.text = item.first
            row.gravity = Gravity.CENTER_VERTICAL
            row.compoundDrawablePadding = AndroidUtilities.dp(16f)
            row.setCompoundDrawablesWithIntrinsicBounds(item.second, null, null, null)
            row.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
            item.third?.let { listener -> row.setOnClickListener(listener) }
            // An entry with empty text becomes an 8-high gap instead of a 48-high row, which
            // spaces groups of entries apart.
            layout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, if (item.first.isEmpty()) 8 else 48))
        }
        val sheet = Dialog(context)
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE)
        sheet.setContentView(layout)
        // Bottom gravity, full width and wrapped height make the dialog sit as a sheet along the
        // screen's lower edge.
        sheet.window?.setGravity(Gravity.BOTTOM)
        sheet.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog = sheet
        sheet.show()
    }

    fun hideMenu() {
        dialog?.dismiss()
        // Clearing the reference makes a second hideMenu, or one before any showMenu, do nothing.
        dialog = null
    }
}
