/*
 * Fragment whose createView returns the inherited fragmentView unchanged, building nothing.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.view.View
import org.welnovel.ui.ActionBar.BaseFragment

class BlankFragment : BaseFragment() {
    override fun createView(context: Context?): View {
        return fragmentView
    }
}
