/*
 * Contract a builder implements: take a search listener, reset its items, and detach.
 */
package org.welnovel.ui.ActionBar.builder

interface ActionBuilderListener {
    fun attachTo(listener: SearchListener)

    fun reset()

    fun detach()
}
