package org.welnovel.messenger.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;

/**
 * Tells every signed-in account when the network changes (networkStateChanged, with whether it is
 * connected) and when it comes back after a loss (networkRestored).
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private Boolean wasConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = AndroidUtilities.isNetworkAvailable(context);
        boolean restored = connected && Boolean.FALSE.equals(wasConnected);
        wasConnected = connected;
        for (int account : UserConfig.getActivatedAccounts()) {
            NotificationCenter center = NotificationCenter.getInstance(account);
            center.postNotificationName(NotificationCenter.networkStateChanged, connected);
            if (restored) {
                center.postNotificationName(NotificationCenter.networkRestored);
            }
        }
    }
}
