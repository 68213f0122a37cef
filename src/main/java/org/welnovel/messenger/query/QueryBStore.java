package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its bot data store (getBotDataStore); no file calls more of it.
 */
public class QueryBStore {

    private static final QueryBStore[] instances = new QueryBStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private QueryBStore(int num) {
        currentAccount = num;
    }

    public static synchronized QueryBStore getInstance(int num) {
        QueryBStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryBStore(num);
        }
        return instance;
    }
}
