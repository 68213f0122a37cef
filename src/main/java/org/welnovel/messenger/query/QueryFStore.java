package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its folder controller (getFolderController); no file calls more of it.
 */
public class QueryFStore {

    private static final QueryFStore[] instances = new QueryFStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private QueryFStore(int num) {
        currentAccount = num;
    }

    public static synchronized QueryFStore getInstance(int num) {
        QueryFStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryFStore(num);
        }
        return instance;
    }
}
