package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

/**
 * Keeps an account's cached data about its own user in step with the server: after the user's
 * profile is changed here, syncUserData asks the server for the full user again, so every screen
 * reads what the server stored.
 */
public class UserDataController {

    private static final UserDataController[] instances = new UserDataController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static UserDataController getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new UserDataController(account);
            }
            return instances[account];
        }
    }

    private UserDataController(int account) {
        currentAccount = account;
    }

    public void syncUserData() {
        TLRPC.User self = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (self != null) {
            MessagesController.getInstance(currentAccount).loadFullUser(self, 0, true, null, false);
        }
    }
}
