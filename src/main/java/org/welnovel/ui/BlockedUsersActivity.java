/*
 * When the fragment is created, it registers for blockedUsersDidLoad and asks the messages
 * controller to load the blocked list. The adapter reads controller.blockedUsers directly for its
 * row count and each row, so a notification only has to rebind. A tap confirms in a dialog and
 * then calls unblockUser with the id taken at tap time. The observer is removed on destroy.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The users this account has blocked (the messages controller's list, loaded from the server when
 * the page opens); tapping one asks, then unblocks them.
 */
public class BlockedUsersActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Null until createView runs. Notifications before then are dropped, because the adapter reads
     * the current list when it is created.
     */
    private RecyclerListView.SelectionAdapter adapter;

    @Override
    public boolean onFragmentCreate() {
        // Registering before the load request means even a load that finishes quickly still
        // reaches didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersDidLoad);
        getMessagesController().loadBlockedUsers();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // This undoes the registration from onFragmentCreate; otherwise the notification center
        // would keep calling this fragment after it is gone.
        getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersDidLoad);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The null check covers a load that ends before the view exists.
        if (id == NotificationCenter.blockedUsersDidLoad && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("BlockedUsers", R.string.BlockedUsers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                // The count comes live from the controller's list of user ids, so there is no copy
                // to keep in step.
                return getMessagesController().blockedUsers.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextSettingsCell cell = new TextSettingsCell(parent.getContext());
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                return new RecyclerListView.ListHolder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The id is looked up in the controller's user cache. An unknown user gives an
                // empty name rather than a failure, and every row but the last draws a divider.
                TLRPC.User user = getMessagesController().getUser(getMessagesController().blockedUsers.get(position));
                String name = user != null ? ContactsController.getUserName(user) : "";
                ((TextSettingsCell) holder.itemView).setText(name, position != getItemCount() - 1);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            // The list can change after rows were bound, so a stale position is ignored. Without a
            // parent activity the dialog cannot be built.
            if (position >= getMessagesController().blockedUsers.size() || getParentActivity() == null) {
                return;
            }
            // The id is taken now, so OK unblocks this user even if the list shifts while the
            // dialog is open.
            int userId = getMessagesController().blockedUsers.get(position);
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setMessage(LocaleController.getString("AreYouSureUnblockContact", R.string.AreYouSureUnblockContact))
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> getMessagesController().unblockUser(userId))
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        });
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
        fragmentView = layout;
        return layout;
    }
}
