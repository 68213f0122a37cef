package org.welnovel.ui;

import org.welnovel.messenger.config.AppConfig3;

/**
 * What one account has seen of its friends' moments.
 */
public final class MomentPrefs {

    private MomentPrefs() {
    }

    /** No moment notice (like, comment, new moment) is waiting to be seen. */
    public static boolean isMomentRead(int account) {
        return AppConfig3.Companion.getInstance(account).getMomentPrefs().getInt("momentUnreadMessageCount", 0) == 0;
    }
}
