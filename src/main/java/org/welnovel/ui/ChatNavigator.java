package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Opens a dialog's chat from a fragment (BaseFragment.getNavigator): a user's chat for a positive
 * lower id, a group's for a negative one, a secret chat for a zero lower id (the id's high part).
 * A runnable set beforehand runs once the chat has been presented.
 */
public class ChatNavigator {

    private final BaseFragment fragment;
    private Runnable pendingRunnable;

    public ChatNavigator(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
    }

    /** extra, when given, is copied into the chat's arguments. */
    public boolean openChatDialog(Context context, long dialogId, Bundle extra) {
        Bundle args = new Bundle();
        if (extra != null) {
            args.putAll(extra);
        }
        int lowerId = (int) dialogId;
        int highId = (int) (dialogId >> 32);
        if (lowerId > 0) {
            args.putInt("user_id", lowerId);
        } else if (lowerId < 0) {
            args.putInt("chat_id", -lowerId);
        } else {
            args.putInt("enc_id", highId);
        }
        boolean presented = fragment.presentFragment(new ChatActivity(args));
        Runnable runnable = pendingRunnable;
        pendingRunnable = null;
        if (runnable != null) {
            AndroidUtilities.runOnUIThread(runnable);
        }
        return presented;
    }
}
