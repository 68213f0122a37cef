package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which notification switches an account may turn on (friends, custom): both are allowed unless
 * the account's settings say otherwise.
 */
public class QyManager {

    private static final QyManager[] instances = new QyManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private QyManager(int num) {
        currentAccount = num;
    }

    public static synchronized QyManager getInstance(int num) {
        QyManager instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QyManager(num);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return AppContextHolder.getContext().getSharedPreferences(currentAccount == 0 ? "qyconfig" : "qyconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    public boolean isFriendsSwitchAllowed() {
        return preferences().getBoolean("friendsSwitchAllowed", true);
    }

    public boolean isCustomSwitchAllowed() {
        return preferences().getBoolean("customSwitchAllowed", true);
    }
}
