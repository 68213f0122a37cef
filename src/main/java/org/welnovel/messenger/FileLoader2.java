package org.welnovel.messenger;

/**
 * Tracks the file loads of one account and the observers waiting for them.
 */
public class FileLoader2 {

    private static final FileLoader2[] Instance = new FileLoader2[5];

    public final int currentAccount;

    public static FileLoader2 getInstance(int num) {
        FileLoader2 localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader2.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader2(num);
                }
            }
        }
        return localInstance;
    }

    private FileLoader2(int num) {
        currentAccount = num;
    }
}
