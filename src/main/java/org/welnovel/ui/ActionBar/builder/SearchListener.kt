/*
 * Receives the search field's events. Every method has a default (a no-op for the callbacks, true
 * for isSearchEnabled), so an implementer overrides only what it needs.
 */
package org.welnovel.ui.ActionBar.builder

import android.widget.EditText

interface SearchListener {
    fun isSearchEnabled(): Boolean {
        return true
    }

    fun onTextChanged(text: EditText?) {
    }

    fun onSearchExpanded() {
    }

    fun onSearchCollapsed() {
    }

    fun onSearchStarted() {
    }

    fun onSearchCleared() {
    }

    fun onTextSubmitted(text: EditText?) {
    }
}
