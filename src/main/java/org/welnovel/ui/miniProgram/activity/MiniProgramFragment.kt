package org.welnovel.ui.miniProgram.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.miniProgram.widget.pullextend.ExtendListHeader

/**
 * The mini-program center in a screen of its own (PageNavigationKt.toggleMiniProgramPage): the
 * center the chat list pulls down, laid out for a screen (its own title and back button), open and
 * loaded from the start.
 */
class MiniProgramFragment : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar.setAddToContainer(false)
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_mini_program, null)
        val center = view.findViewById<ExtendListHeader>(R.id.miniProgramCenter)
        center.setBackListener { finishFragment() }
        center.onRefresh()
        fragmentView = view
        return view
    }
}
