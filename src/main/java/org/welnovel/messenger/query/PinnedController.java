package org.welnovel.messenger.query;

import org.welnovel.messenger.UserConfig;

/**
 * One account's store that AccountInstance hands out as its pinned controller (getPinnedController); no file calls more of it.
 */
public class PinnedController {

    private static final PinnedController[] instances = new PinnedController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private PinnedController(int num) {
        currentAccount = num;
    }

    public static synchronized PinnedController getInstance(int num) {
        PinnedController instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new PinnedController(num);
        }
        return instance;
    }
}
