package org.welnovel.messenger;

import android.os.Bundle;

import org.welnovel.ui.ChatActivity;

/**
 * Opens a chat screen on behalf of a screen that is not the chat list: it makes the ChatActivity
 * for the arguments (user_id, chat_id or enc_id, and message_id to scroll to) and tells the
 * observers of the given event that a chat screen is being opened.
 */
public class Emulator {

    public static ChatActivity newFragment(NotificationCenter center, int event, Object[] args, Bundle bundle) {
        ChatActivity fragment = new ChatActivity(bundle);
        center.postNotificationName(event, args);
        return fragment;
    }
}
