package org.welnovel.messenger.query;

/**
 * Loads the queries of one account, one instance per account slot (0 to 4).
 */
public class QueryLoader {

    private static final QueryLoader[] instances = new QueryLoader[5];

    public final int currentAccount;

    private QueryLoader(int num) {
        currentAccount = num;
    }

    public static synchronized QueryLoader getInstance(int num) {
        QueryLoader instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryLoader(num);
        }
        return instance;
    }
}
