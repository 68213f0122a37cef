package org.welnovel.messenger.query;

/**
 * Handles the query replies of one account, one instance per account slot (0 to 4).
 */
public class QueryHandler {

    private static final QueryHandler[] instances = new QueryHandler[5];

    public final int currentAccount;

    private QueryHandler(int num) {
        currentAccount = num;
    }

    public static synchronized QueryHandler getInstance(int num) {
        QueryHandler instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QueryHandler(num);
        }
        return instance;
    }
}
