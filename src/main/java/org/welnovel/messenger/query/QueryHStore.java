package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its pinned controller (getPinnedController); no file calls more of it.
 */
public class QueryHStore {

    private static final QueryHStore[] instances = new QueryHStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private QueryHStore(int num) {
        currentAccount = num;
    }

    public static synchronized QueryHStore getInstance(int num) {
        QueryHStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryHStore(num);
        }
        return instance;
    }
}
