/*
 * Lists the app's language choices and applies the tapped one through LocaleController, then
 * closes the screen. The locales list drives the whole adapter: its size is the row count, each
 * row's label comes from the entry at that position, and a tap passes that same entry to
 * setLanguage. The null first entry means following the device's language, and it gets a localized
 * label instead of a locale name.
 */
package org.welnovel.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import java.util.Locale

/**
 * The app's language: the device's, or one of the languages the app tells apart (English,
 * simplified and traditional Chinese); the pick is kept by LocaleController.
 */
class LanguageFragment : BaseFragment() {

    /**
     * Row positions are indexes into this list, so adding an entry here adds a row and makes it
     * selectable with no other change.
     */
    private val locales: List<Locale?> = listOf(null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE)

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("Language", R.string.Language))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = FrameLayout(context)
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        val listView = RecyclerListView(context)
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.adapter = object : RecyclerListView.SelectionAdapter() {
            // Every row is tappable; no row is a header.
            override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true
            // There are four rows, one per entry, including the null one.
            override fun getItemCount(): Int = locales.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = TextSettingsCell(parent.context)
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                return RecyclerListView.ListHolder(cell)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val locale = locales[position]
                // Each language is named in its own language through getDisplayName(locale), so
                // the Chinese rows read in Chinese whatever the current app language is. The null
                // entry falls back to the localized LanguageSystem string.
                val name = locale?.getDisplayName(locale) ?: LocaleController.getString("LanguageSystem", R.string.LanguageSystem)
                (holder.itemView as TextSettingsCell).setText(name, position != locales.size - 1)
            }
        }
        // The tap passes the row's list entry, null for the device's language, before the screen
        // closes.
        listView.setOnItemClickListener { _, position ->
            LocaleController.getInstance().setLanguage(locales[position])
            finishFragment()
        }
        // The list fills the screen's width inside the gray background; the rows set their own
        // white background.
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = layout
        return layout
    }
}
