package org.welnovel.messenger;

/**
 * Per-account keeper of what full-screen media is doing: the moment media viewer reports when its
 * video starts playing and when the viewer closes, and AccountInstance hands the account's
 * instance out. It keeps whether a viewer video plays and what
 * the viewer passed with it (null when it names nothing).
 */
public class LtManager {

    private static final LtManager[] Instance = new LtManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private boolean mediaPlaying;
    private Object playingSource;

    public static LtManager getInstance(int num) {
        LtManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (LtManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new LtManager(num);
                }
            }
        }
        return localInstance;
    }

    private LtManager(int num) {
        currentAccount = num;
    }

    public static void onMediaPlaybackStarted(Object source) {
        LtManager manager = getInstance(UserConfig.selectedAccount);
        manager.mediaPlaying = true;
        manager.playingSource = source;
    }

    public static void onMediaViewerClosed(Object source) {
        LtManager manager = getInstance(UserConfig.selectedAccount);
        manager.mediaPlaying = false;
        manager.playingSource = null;
    }
}
