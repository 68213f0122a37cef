package org.welnovel.messenger;

/**
 * The state of one account, one instance per account slot (0 to 4).
 */
public class StateManager {

    private static final StateManager[] instances = new StateManager[5];

    public final int currentAccount;

    private StateManager(int num) {
        currentAccount = num;
    }

    public static synchronized StateManager getInstance(int num) {
        StateManager instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new StateManager(num);
        }
        return instance;
    }
}
