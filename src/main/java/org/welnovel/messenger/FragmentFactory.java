/*
 * Posts a notification with its arguments on the given center, then builds a ChatActivity from the
 * bundle.
 */
package org.welnovel.messenger;

import android.os.Bundle;

import org.welnovel.ui.ChatActivity;

public final class FragmentFactory {

    public static ChatActivity newFragment(NotificationCenter notificationCenter, int notification, Object[] args, Bundle bundle) {
        notificationCenter.postNotificationName(notification, args);
        return new ChatActivity(bundle);
    }

}
