/*
 * Runs after a profile photo upload. Through the callback's fragment it posts an interface update
 * with a fixed mask and a main-user-changed notification, then saves the user config.
 */
package org.welnovel.ui;

import org.welnovel.messenger.NotificationCenter;

class PhotoUploadDone implements Runnable {
    final PhotoUploadCallback callback;

    PhotoUploadDone(final PhotoUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1535);
        callback.fragment.getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
        callback.fragment.getUserConfig().saveConfig(true);
    }
}
