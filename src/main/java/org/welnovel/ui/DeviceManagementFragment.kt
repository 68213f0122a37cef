/*
 * Shows the account's sessions in a list and lets the user end any session except the current one.
 * createView builds the list and then calls loadSessions, which asks the server for the sessions
 * and, on the UI thread, replaces the shared sessions list and refreshes the adapter.
 * confirmTerminate asks for confirmation and sends a reset request carrying the chosen session's
 * hash; on success it loads the list again. The adapter and the click handler read sessions
 * directly, so that list is changed only on the UI thread.
 */
package org.welnovel.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

/**
 * The devices signed in to the account (its sessions, as the server lists them), this one first;
 * tapping another device asks, then ends its session.
 */
class DeviceManagementFragment : BaseFragment() {

    /**
     * Filled only by loadSessions, on the UI thread; the adapter and the click handler read it by
     * position.
     */
    private val sessions = ArrayList<ApiTypes.Authorization>()
    /**
     * Kept so that loadSessions can refresh the list when a response arrives; it is null until
     * createView runs.
     */
    private var adapter: RecyclerListView.SelectionAdapter? = null

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("DevideManagement", R.string.DevideManagement))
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
        val listAdapter = object : RecyclerListView.SelectionAdapter() {
            // Every row can be tapped, the current session's included; the click handler ignores
            // that one.
            override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true
            override fun getItemCount(): Int = sessions.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = TextSettingsCell(parent.context)
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                return RecyclerListView.ListHolder(cell)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val session = sessions[position]
                // Joins the non-empty parts with spaces: model "Pixel", an empty platform and
                // version "1.2" give "Pixel 1.2".
                val name = listOf(session.device_model, session.platform, session.app_version).filter { !it.isNullOrEmpty() }.joinToString(" ")
                // The current session shows a label instead of its last-active date. The last row
                // is drawn without a divider.
                val value = if (session.current) LocaleController.getString("CurrentSession", R.string.CurrentSession)
                    else LocaleController.formatDate(session.date_active.toLong())
                (holder.itemView as TextSettingsCell).setTextAndValue(name, value, position != sessions.size - 1)
            }
        }
        adapter = listAdapter
        listView.adapter = listAdapter
        // A position outside the current list is ignored, and tapping the current session does
        // nothing.
        listView.setOnItemClickListener { _, position ->
            val session = sessions.getOrNull(position) ?: return@setOnItemClickListener
            if (!session.current) {
                confirmTerminate(session)
            }
        }
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = layout
        // Runs after the adapter and fragmentView are set, so the response has an adapter to
        // refresh.
        loadSessions()
        return layout
    }

    private fun loadSessions() {
        // A response of any other type, errors included, leaves the list unchanged.
        connectionsManager.sendRequest(TLRPC.GetAuthorizationsRequest()) { response, _ ->
            if (response is TLRPC.AuthorizationsList) {
                AndroidUtilities.runOnUIThread {
                    sessions.clear()
                    // Sorting descending on a Boolean puts the current session (true) first, and
                    // the stable sort keeps the server's order among the rest.
                    sessions.addAll(response.authorizations.sortedByDescending { it.current })
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun confirmTerminate(session: ApiTypes.Authorization) {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setMessage(LocaleController.getString("TerminateSessionQuestion", R.string.TerminateSessionQuestion))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
            val req = TLRPC.ResetAuthorizationRequest()
            // The server is told which session to end by its hash.
            req.hash = session.hash
            connectionsManager.sendRequest(req) { _, error ->
                if (error == null) {
                    // Only a successful reset reloads the list; on failure nothing is shown and
                    // the list stays as it was.
                    AndroidUtilities.runOnUIThread { loadSessions() }
                }
            }
        }
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        showDialog(builder.create())
    }
}
