package org.welnovel.messenger.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;

/**
 * Tells every signed-in account when the network changes (networkStateChanged, with whether it is
 * connected) and when it comes back after a loss (networkRestored; the account's connection then
 * looks its server addresses up afresh).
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
                ConnectionsManager.getInstance(account).onNetworkRestored();
                center.postNotificationName(NotificationCenter.networkRestored);
            }
        }
    }
}
