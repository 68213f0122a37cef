package org.welnovel.messenger;

/**
 * The data of one account, one instance per account slot (0 to 4).
 */
public class DataManager {

    private static final DataManager[] instances = new DataManager[5];

    public final int currentAccount;

    private DataManager(int num) {
        currentAccount = num;
    }

    public static synchronized DataManager getInstance(int num) {
        DataManager instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new DataManager(num);
        }
        return instance;
    }
}
