package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.os.Bundle;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ChatActivity;

/**
 * Opens screens over a fragment: a dialog's chat, then the runnable set before, once the chat is
 * presented.
 */
public class FragmentNavigator {

    private final BaseFragment fragment;
    private Runnable pendingRunnable;

    FragmentNavigator(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
    }

    /**
     * The chat of a dialog id: a user's (positive low part), a group's (negative) or a secret
     * chat (high part); extras are added to its arguments.
     */
    public boolean openChatDialog(Context context, long dialogId, Bundle extras) {
        Bundle args = new Bundle();
        int lowerId = (int) dialogId;
        int highId = (int) (dialogId >> 32);
        if (lowerId > 0) {
            args.putInt("user_id", lowerId);
        } else if (lowerId < 0) {
            args.putInt("chat_id", -lowerId);
        } else {
            args.putInt("enc_id", highId);
        }
        if (extras != null) {
            args.putAll(extras);
        }
        Runnable runnable = pendingRunnable;
        pendingRunnable = null;
        if (!fragment.getMessagesController().checkCanOpenChat(args, fragment) || !fragment.presentFragment(new ChatActivity(args))) {
            return false;
        }
        if (runnable != null) {
            AndroidUtilities.runOnUIThread(runnable);
        }
        return true;
    }
}
