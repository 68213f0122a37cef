package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its bot data store (getBotDataStore); no file calls more of it.
 */
public class BotDataStore {

    private static final BotDataStore[] instances = new BotDataStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private BotDataStore(int num) {
        currentAccount = num;
    }

    public static synchronized BotDataStore getInstance(int num) {
        BotDataStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new BotDataStore(num);
        }
        return instance;
    }
}
