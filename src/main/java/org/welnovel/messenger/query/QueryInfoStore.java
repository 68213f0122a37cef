package org.welnovel.messenger.query;

/**
 * Query infos of one account, one instance per account slot (0 to 4).
 */
public class QueryInfoStore {

    private static final QueryInfoStore[] instances = new QueryInfoStore[5];

    public final int currentAccount;

    private QueryInfoStore(int num) {
        currentAccount = num;
    }

    public static synchronized QueryInfoStore getInstance(int num) {
        QueryInfoStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryInfoStore(num);
        }
        return instance;
    }
}
