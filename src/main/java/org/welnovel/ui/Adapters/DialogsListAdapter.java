package org.welnovel.ui.Adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The base of the lists of an account's dialogs that screens pick chats from (the share screen):
 * the dialogs of a type, as MessagesController keeps them, and the ids picked so far. Subclasses
 * make and bind the rows. Types: 0 all dialogs, 1 server dialogs only, 2 and 4 groups only,
 * 3 dialogs a message can be shared or forwarded to (saved messages first).
 */
public abstract class DialogsListAdapter extends RecyclerListView.SelectionAdapter {

    private static final int SHARE_DIALOGS_TYPE = 3;

    protected final int currentAccount;
    protected final Context context;
    private final int dialogsType;
    private final ArrayList<Long> selectedDialogs;
    private View emptyView;
    private boolean attached;
    private boolean observing;

    public DialogsListAdapter(int currentAccount, Context context, int type, boolean onlySelect) {
        this.currentAccount = currentAccount;
        this.context = context;
        this.dialogsType = type;
        selectedDialogs = onlySelect ? new ArrayList<>() : null;
    }

    /** The type a share screen lists: every dialog a message can be sent to. */
    public static int getShareDialogsType() {
        return SHARE_DIALOGS_TYPE;
    }

    /** The picked dialog ids; null when the list is not a picker. */
    public ArrayList<Long> getSelectedDialogs() {
        return selectedDialogs;
    }

    public ArrayList<TLRPC.Dialog2> getDialogsArray() {
        return dialogsOfType(currentAccount, dialogsType);
    }

    static ArrayList<TLRPC.Dialog2> dialogsOfType(int account, int type) {
        MessagesController controller = MessagesController.getInstance(account);
        switch (type) {
            case 1:
                return controller.dialogsServerOnly;
            case 2:
            case 4:
                return controller.dialogsGroupsOnly;
            case 3:
                return controller.dialogsForward;
            default:
                return controller.getDialogs(0);
        }
    }

    /** The view shown in place of the list while this adapter is attached and has no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (!observing) {
            observing = true;
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }
            });
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null && attached) {
            emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        attached = true;
        updateEmptyView();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        attached = false;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public int getItemCount() {
        return getDialogsArray().size();
    }
}
