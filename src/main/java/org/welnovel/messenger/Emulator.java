package org.welnovel.messenger;

import android.os.Bundle;

import org.welnovel.ui.ChatActivity;

/**
 * Opens a chat screen on behalf of a screen that is not the chat list: it makes the ChatActivity
 * for the arguments (user_id, chat_id or enc_id, and message_id to scroll to) and tells the
 * observers of the given event, once the caller has shown it, that a chat screen was opened.
 */
public class Emulator {

    public static ChatActivity newFragment(NotificationCenter center, int event, Object[] args, Bundle bundle) {
        ChatActivity fragment = new ChatActivity(bundle);
        // Told once the caller has shown the new chat: a screen that closes on it (shared media)
        // would otherwise be gone before it could show the chat.
        AndroidUtilities.runOnUIThread(() -> center.postNotificationName(event, args));
        return fragment;
    }
}
