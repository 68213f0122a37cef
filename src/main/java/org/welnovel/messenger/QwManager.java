package org.welnovel.messenger;

/**
 * One account's instance that AccountInstance hands out (its getDownloadController); no file calls more of it.
 */
public class QwManager {

    private static final QwManager[] instances = new QwManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private QwManager(int num) {
        currentAccount = num;
    }

    public static synchronized QwManager getInstance(int num) {
        QwManager instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new QwManager(num);
        }
        return instance;
    }
}
