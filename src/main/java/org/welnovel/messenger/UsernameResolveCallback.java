/*
 * Handles the reply to a username lookup on the UI thread. First, whatever the outcome, the
 * progress dialog in the shared one-slot array is dismissed and cleared, and the fragment's
 * visible dialog is reset. On success, the returned users and chats are cached in memory and
 * storage. It then opens the first chat if there is one, otherwise the first user with the
 * caller's type. On error, a short toast says no username was found, but only if the fragment
 * still has an activity.
 */
package org.welnovel.messenger;

import android.widget.Toast;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;

class UsernameResolveCallback implements RequestDelegate {
    final MessagesController messagesController;
    /**
     * One-element array shared with the caller, so both see the same dialog slot; the result
     * handler clears it.
     */
    final AlertDialog2[] progressDialog;
    final BaseFragment fragment;
    final int type;

    UsernameResolveCallback(final MessagesController messagesController, final AlertDialog2[] progressDialog, final BaseFragment fragment, final int type) {
        this.messagesController = messagesController;
        this.progressDialog = progressDialog;
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new UsernameResolveResult(this, error, response));
    }

    class UsernameResolveResult implements Runnable {
        final UsernameResolveCallback callback;
        final TLRPC.TL_error error;
        final TlObject response;

        UsernameResolveResult(final UsernameResolveCallback callback, final TLRPC.TL_error error, final TlObject response) {
            this.callback = callback;
            this.error = error;
            this.response = response;
        }

        @Override
        public void run() {
            try {
                // A null slot or a failed dismiss is caught and ignored, so the clearing below
                // always runs.
                callback.progressDialog[0].dismiss();
            } catch (Exception ignore) {

            }
            callback.progressDialog[0] = null;
            callback.fragment.setVisibleDialog(null);
            if (error == null) {
                TLRPC.ChatsAndUsers res = (TLRPC.ChatsAndUsers) response;
                callback.messagesController.putUsers(res.users, false);
                callback.messagesController.putChats(res.chats, false);
                callback.messagesController.getMessagesStorage().putUsersAndChats(res.users, res.chats, false, true);
                // Chats take precedence over users; a chat is opened with type 1, a user with the
                // stored type.
                if (!res.chats.isEmpty()) {
                    MessagesController.openChatOrProfileWith(null, res.chats.get(0), callback.fragment, 1, false);
                } else if (!res.users.isEmpty()) {
                    TLRPC.User user = res.users.get(0);
                    MessagesController.openChatOrProfileWith(user, null, callback.fragment, callback.type, false);
                }
            } else {
                // The toast needs a live activity; without a fragment or activity, the error is
                // dropped silently.
                if (callback.fragment != null && callback.fragment.getParentActivity() != null) {
                    try {
                        Toast.makeText(callback.fragment.getParentActivity(), LocaleController.getString("NoUsernameFound", R.string.NoUsernameFound), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // A failure to show the toast is logged, not rethrown.
                        FileLog.error(callback.messagesController.currentAccount, e);
                    }
                }
            }
        }
    }
}
