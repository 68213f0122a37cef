package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

class BotListFragment : BaseFragment() {

    private lateinit var listView: RecyclerListView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: BotAdapter

    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // Unlike the layout-based screen, the base fragment adds the action bar to the container
        // here.
        actionBar.setAddToContainer(true)
        actionBar.setTitle("机器人")
        actionBar.setActionBarMenuOnClickListener(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 is handled as the back button and closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Back presses are never blocked by this screen.
     */
    override fun allowBackPressed(): Boolean {
        return true
    }

    override fun onPauseFragment() {
        super.onPauseFragment()
    }

    override fun createView(context: Context): View {
        val mainView = FrameLayout(context)
        fragmentView = mainView

        setupActionBar()

        listView = RecyclerListView(context, null, null)
        // -1 is MATCH_PARENT, so the list fills the frame.
        mainView.addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP))
        // adapter and layoutManager are lateinit. Both must be assigned before createView runs, or
        // reading them throws UninitializedPropertyAccessException.
        listView.setAdapter(adapter)
        listView.setLayoutManager(layoutManager)

        return mainView
    }

    /**
     * Inner, so it can reach the fragment's members.
     */
    inner class BotAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(viewHolder: RecyclerView.ViewHolder?): Boolean {
            TODO("not implemented")
        }

        override fun getItemCount(): Int {
            TODO("not implemented")
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            TODO("not implemented")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            TODO("not implemented")
        }

    }
}
