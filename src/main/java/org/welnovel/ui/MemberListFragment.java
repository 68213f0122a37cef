/*
 * Lists a group's participants fetched by one server request and acts on the tapped one.
 * onFragmentCreate reads the arguments and fails when the chat is not cached. onResume calls
 * loadParticipants, which replaces participants on the UI thread and rebinds the adapter. Taps go
 * through onMemberClick. For blocked users it sets empty banned rights and then reloads. For
 * others, when the user may add admins, it opens a one-item menu leading to AdminRightsDialog,
 * with MemberListRightsCallback as its delegate.
 */
package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.MenuItemHelper;
import org.welnovel.ui.Cells.UserCheckCell;
import org.welnovel.ui.chat.MemberListRightsCallback;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * A group's members as its manage screen opens them (arguments "chat_id" and "type"). TYPE_ADMINS:
 * every member, checked where an admin; tapping one other than the creator offers to set their
 * admin rights (AdminRightsDialog: none left makes them a plain member again). TYPE_BLOCKED: the
 * users the group removed with a ban, each checked; tapping one unblocks them. The list is loaded
 * from the server on every resume, so the changes made show when the screen comes back.
 */
public class MemberListFragment extends BaseFragment {

    /**
     * Values of the "type" argument; every check below compares against TYPE_BLOCKED, so any other
     * value gives the admin list.
     */
    public static final int TYPE_ADMINS = 0;
    public static final int TYPE_BLOCKED = 1;

    private int chatId;
    private int type;
    private TLRPC.Chat chat;
    /**
     * Replaced wholesale by each successful load; positions index both the adapter and the click
     * listener.
     */
    private final ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();
    private RecyclerListView listView;
    private ListAdapter adapter;

    public MemberListFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        // A missing type falls back to the admin list.
        type = arguments.getInt("type", TYPE_ADMINS);
        chat = getMessagesController().getChat(chatId);
        // Returns false when the chat is not cached, so creation stops; super runs only once the
        // chat is found.
        return chat != null && super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(type == TYPE_BLOCKED ? LocaleController.getString("GroupBlocked", R.string.GroupBlocked)
                : LocaleController.getString("setGroupAdmin", R.string.setGroupAdmin));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listView = new RecyclerListView(context, null, null);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setAdapter(adapter = new ListAdapter(context));
        // The position maps straight into participants, since there is one row per participant and
        // no header rows.
        listView.setOnItemClickListener((view, position) -> onMemberClick(participants.get(position)));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume, including the first one after createView, so rights changed in
        // AdminRightsDialog show on return.
        loadParticipants();
    }

    private void loadParticipants() {
        TLRPC.ChannelParticipantsRequest req = new TLRPC.ChannelParticipantsRequest();
        req.channel = getMessagesController().getInputChannel(chatId);
        // The kicked filter lists banned users; the recent filter lists members for the admin
        // screen.
        req.filter = type == TYPE_BLOCKED ? new TLRPC.ChannelParticipantsKicked() : new TLRPC.ChannelParticipantsRecent();
        // An empty query applies no name filter.
        req.filter.q = "";
        req.offset = 0;
        // Offset 0 with limit 200 and no paging, so at most 200 participants are shown.
        req.limit = 200;
        // The callback moves to the UI thread before touching participants and the adapter.
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                // On error, the previous list stays as it was.
                return;
            }
            TLRPC.TL_channelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse) response;
            // Users are cached first so onBindViewHolder and onMemberClick can look them up by
            // user_id.
            getMessagesController().putUsers(res.users, false);
            participants.clear();
            participants.addAll(res.participants);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private static boolean isAdmin(TLRPC.ChannelParticipant participant) {
        // The creator counts as an admin, so the creator's row is checked too.
        return participant instanceof TLRPC.TL_channelParticipantCreator || participant instanceof TLRPC.TL_channelParticipantAdmin;
    }

    private void onMemberClick(TLRPC.ChannelParticipant participant) {
        TLRPC.User user = getMessagesController().getUser(participant.user_id);
        // Ignores a tap whose user is not cached, or when there is no activity to show a dialog
        // in.
        if (user == null || getParentActivity() == null) {
            return;
        }
        if (type == TYPE_BLOCKED) {
            // no rights taken away any more: the user may be added again
            getMessagesController().setParticipantBannedRole(chatId, user, new TLRPC.ChatBannedRights(), this,
                    args -> loadParticipants());
            return;
        }
        // The creator's rights cannot be edited, and without the right to add admins the tap does
        // nothing.
        if (participant instanceof TLRPC.TL_channelParticipantCreator || !ChatObject.canAddAdmins(chat)) {
            return;
        }
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<Integer> actions = new ArrayList<>();
        // One menu entry; actions records its code 0 alongside items, and the callback receives
        // both actions and the tapped index.
        MenuItemHelper.addItem("SetAsAdmin", R.string.SetAsAdmin, items, 0, actions);
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setItems(items.toArray(new CharSequence[0]), (dialog, which) -> {
            // Opened with the participant's current admin rights, banned rights and rank, so the
            // dialog starts from them.
            AdminRightsDialog rightsDialog = new AdminRightsDialog(participant.user_id, chatId, participant.admin_rights,
                    participant.banned_rights, participant.rank, false, AdminRightsDialog.TYPE_ADMIN, true);
            rightsDialog.setDelegate(new MemberListRightsCallback(this, participant, actions, which, null));
            presentFragment(rightsDialog);
        });
        showDialog(builder.create());
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row is tappable.
            return true;
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserCheckCell cell = new UserCheckCell(context, false);
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.ChannelParticipant participant = participants.get(position);
            TLRPC.User user = getMessagesController().getUser(participant.user_id);
            if (user != null) {
                ((UserCheckCell) holder.itemView).setUser(user, type == TYPE_BLOCKED || isAdmin(participant), position != participants.size() - 1);
            }
        }
    }
}
