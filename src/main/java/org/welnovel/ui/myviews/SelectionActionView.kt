/*
 * Shows a selection bar with a selected count and cancel and delete icons, themed when it is
 * created. Callers supply the click actions through setCallbacks; until it is called, the icons
 * have no click listeners.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.databinding.SelectionActionBinding
import org.welnovel.ui.ActionBar.Theme

class SelectionActionView(context: Context) : FrameLayout(context) {

    private val binding: SelectionActionBinding

    init {
        binding = SelectionActionBinding.inflate(LayoutInflater.from(context), this, true)
        binding.ivCancel.setColorFilter(Theme.getColor("key_global_light_color"))
        binding.ivDelete.setColorFilter(Theme.getColor("key_global_light_color"))
        binding.tvSelectedCount.setTextColor(Theme.getColor("key_dialog_select_count_color"))
    }

    private fun onCancelClicked(onCancelClick: () -> Unit, view: View) {
        onCancelClick()
    }

    private fun onDeleteClicked(onDeleteClick: () -> Unit, view: View) {
        onDeleteClick()
    }

    /**
     * Each call replaces both click listeners. The clicked view is passed along to the private
     * handlers, but the supplied actions never receive it.
     */
    fun setCallbacks(onCancelClick: () -> Unit, onDeleteClick: () -> Unit) {
        binding.ivCancel.setOnClickListener { view -> onCancelClicked(onCancelClick, view) }
        binding.ivDelete.setOnClickListener { view -> onDeleteClicked(onDeleteClick, view) }
    }

    /**
     * Shows the count as plain decimal text; for example, 3 becomes "3".
     */
    fun setSelectedCount(count: Int) {
        binding.tvSelectedCount.text = count.toString()
    }

}
