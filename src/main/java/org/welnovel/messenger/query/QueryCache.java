package org.welnovel.messenger.query;

/**
 * Caches the query replies of one account, one instance per account slot (0 to 4).
 */
public class QueryCache {

    private static final QueryCache[] instances = new QueryCache[5];

    public final int currentAccount;

    private QueryCache(int num) {
        currentAccount = num;
    }

    public static synchronized QueryCache getInstance(int num) {
        QueryCache instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryCache(num);
        }
        return instance;
    }
}
