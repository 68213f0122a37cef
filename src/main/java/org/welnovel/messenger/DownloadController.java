package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.welnovel.tgnet.ConnectionsManager;

/**
 * Automatic download settings of one account: which kinds of media load by themselves, per
 * network type, as a bit mask (1 photo, 2 voice, 4 video, 8 document, 16 music, 32 gif).
 */
public class DownloadController {

    public static final int AUTODOWNLOAD_TYPE_PHOTO = 1;
    public static final int AUTODOWNLOAD_TYPE_AUDIO = 2;

    private static final DownloadController[] Instance = new DownloadController[5];

    public final int currentAccount;
    private final SharedPreferences preferences;

    public static DownloadController getInstance(int num) {
        DownloadController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DownloadController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DownloadController(num);
                }
            }
        }
        return localInstance;
    }

    private DownloadController(int num) {
        currentAccount = num;
        preferences = AppContextHolder.getContext().getSharedPreferences(num == 0 ? "download" : "download" + num, Context.MODE_PRIVATE);
    }

    /**
     * The kinds of media that load by themselves on the current network: on Wi-Fi photos, voice
     * and gifs; on mobile photos and voice.
     */
    public int getAutodownloadMask() {
        if (ConnectionsManager.isConnectedToWiFi()) {
            return preferences.getInt("wifiMask", AUTODOWNLOAD_TYPE_PHOTO | AUTODOWNLOAD_TYPE_AUDIO | 32);
        }
        return preferences.getInt("mobileMask", AUTODOWNLOAD_TYPE_PHOTO | AUTODOWNLOAD_TYPE_AUDIO);
    }

    /**
     * Bytes of a kind of media received over a network type, kept with the account's statistics.
     */
    public void incrementReceivedBytesCount(int networkType, int dataType, int value) {
        StatsController.getInstance(currentAccount).increment("received_bytes_" + networkType + "_" + dataType, value);
    }

    public void incrementReceivedItemsCount(int networkType, int dataType, int value) {
        StatsController.getInstance(currentAccount).increment("received_" + networkType + "_" + dataType, value);
    }
}
