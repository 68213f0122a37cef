package org.welnovel.messenger;

/**
 * The caches of one account, one instance per account slot (0 to 4).
 */
public class CacheManager {

    private static final CacheManager[] instances = new CacheManager[5];

    public final int currentAccount;

    private CacheManager(int num) {
        currentAccount = num;
    }

    public static synchronized CacheManager getInstance(int num) {
        CacheManager instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new CacheManager(num);
        }
        return instance;
    }
}
