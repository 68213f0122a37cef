package org.welnovel.ui.knockknock

/** A screen told when it has come fully into view (BaseFragment.onTransitionEnd of its opening). */
interface IUpdateFragment {
    fun onBecomeFullyVisible()
}
