package org.welnovel.ui.CallLog;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.EmptyView;

/**
 * One page of the call log: the calls in the user dialogs' histories, stored and on the server (the
 * call-ended service messages), newest first; calls in a row with the same user and of the same kind make one row.
 * CALL_TYPE_MISSED shows the missed calls only.
 */
public class CallLogPage extends FrameLayout {

    private final BaseFragment fragment;
    private final int callType;
    private final RecyclerListView listView;
    private final CallLogAdapter adapter;
    private final ArrayList<CallRecord> calls = new ArrayList<>();
    /** The call messages read so far, by dialog id (high bits) and message id. */
    private final java.util.HashMap<Long, TLRPC.Message2> found = new java.util.HashMap<>();

    public CallLogPage(Context context, BaseFragment fragment, int callType) {
        super(context);
        this.fragment = fragment;
        this.callType = callType;
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CallLogAdapter(fragment);
        adapter.setEndReached(true);
        adapter.setCalls(calls);
        listView.setAdapter(adapter);
        EmptyView emptyView = new EmptyView(context);
        emptyView.setText(LocaleController.getString("NoCallLog", R.string.NoCallLog));
        listView.setEmptyView(emptyView);
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
    }

    /** The pager puts the page up at first and again on each call-log update (ListViewPager.refreshAdapter). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadCalls();
    }

    public RecyclerListView getListView() {
        return listView;
    }

    /** The kind of a call as the adapter shows it: 0 outgoing, 1 incoming, 2 missed, -2 cancelled. */
    private static int kindOf(TLRPC.Message2 message) {
        int reason = message.action.discardReason;
        if (message.out) {
            return message.action.duration > 0 ? 0 : -2;
        }
        return reason == 1 || reason == 6 ? 2 : 1;
    }

    /**
     * Reads the calls again from the stored histories, then from the server's: a new device keeps
     * only each chat's last message, so each user dialog's history is asked for.
     */
    public void loadCalls() {
        int account = fragment != null ? fragment.getCurrentAccount() : UserConfig.selectedAccount;
        MessagesController controller = MessagesController.getInstance(account);
        found.clear();
        for (TLRPC.Dialog2 dialog : new ArrayList<>(controller.allDialogs)) {
            if (dialog.id <= 0 || (int) dialog.id == 0) {
                continue;
            }
            addCalls(MessagesStorage.getInstance(account).getMessages(dialog.id, 200, 0).messages, dialog.id);
            TLRPC.TLGetHistory req = new TLRPC.TLGetHistory();
            req.peer = controller.getInputPeer((int) dialog.id);
            req.limit = 200;
            ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.TLMessages) {
                    controller.putUsers(((TLRPC.TLMessages) response).users, false);
                    addCalls(((TLRPC.TLMessages) response).messages, dialog.id);
                    showCalls(controller);
                }
            }));
        }
        showCalls(controller);
    }

    /** Keeps the call-ended messages of a dialog, once each (by dialog and id). */
    private void addCalls(ArrayList<TLRPC.Message2> messages, long dialogId) {
        for (TLRPC.Message2 message : messages) {
            if (message.action instanceof TLRPC.ActionPhoneCallDiscarded
                    && (callType != CallLogFragment.CALL_TYPE_MISSED || kindOf(message) == 2)) {
                message.dialog_id = dialogId;
                found.put(dialogId << 32 | message.id, message);
            }
        }
    }

    private void showCalls(MessagesController controller) {
        ArrayList<TLRPC.Message2> sorted = new ArrayList<>(found.values());
        sorted.sort((a, b) -> Integer.compare(b.date, a.date));
        calls.clear();
        CallRecord last = null;
        for (TLRPC.Message2 message : sorted) {
            int userId = (int) message.dialog_id;
            int kind = kindOf(message);
            if (last != null && last.user.id == userId && last.count == kind) {
                last.messages.add(message);
                continue;
            }
            TLRPC.User user = controller.getUser(userId);
            if (user == null) {
                continue;
            }
            last = new CallRecord();
            last.user = user;
            last.count = kind;
            last.messages = new ArrayList<>();
            last.messages.add(message);
            calls.add(last);
        }
        adapter.notifyDataSetChanged();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The page is gone with its screen. */
    public void release() {
        calls.clear();
    }
}
