package org.welnovel.messenger.query;

/**
 * Query results of one account, one instance per account slot (0 to 4).
 */
public class QueryStore {

    private static final QueryStore[] instances = new QueryStore[5];

    public final int currentAccount;

    private QueryStore(int num) {
        currentAccount = num;
    }

    public static synchronized QueryStore getInstance(int num) {
        QueryStore instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryStore(num);
        }
        return instance;
    }
}
