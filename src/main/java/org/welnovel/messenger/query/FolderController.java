package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its folder controller (getFolderController); no file calls more of it.
 */
public class FolderController {

    private static final FolderController[] instances = new FolderController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private FolderController(int num) {
        currentAccount = num;
    }

    public static synchronized FolderController getInstance(int num) {
        FolderController instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new FolderController(num);
        }
        return instance;
    }
}
