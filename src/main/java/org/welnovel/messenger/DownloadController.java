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

    /** The automatic download presets on mobile data, Wi-Fi and roaming (the data settings show and change them). */
    public final FileLoader2.Preset mobilePreset;
    public final FileLoader2.Preset wifiPreset;
    public final FileLoader2.Preset roamingPreset;

    private DownloadController(int num) {
        currentAccount = num;
        preferences = AppContextHolder.getContext().getSharedPreferences(num == 0 ? "download" : "download" + num, Context.MODE_PRIVATE);
        mobilePreset = new FileLoader2.Preset(preferences.getString("mobilePreset", null),
                new FileLoader2.Preset(AUTODOWNLOAD_TYPE_PHOTO | AUTODOWNLOAD_TYPE_AUDIO, 1024 * 1024, 10 * 1024 * 1024, 1024 * 1024, true));
        wifiPreset = new FileLoader2.Preset(preferences.getString("wifiPreset", null),
                new FileLoader2.Preset(AUTODOWNLOAD_TYPE_PHOTO | AUTODOWNLOAD_TYPE_AUDIO | 32, 1024 * 1024, 15 * 1024 * 1024, 3 * 1024 * 1024, true));
        roamingPreset = new FileLoader2.Preset(preferences.getString("roamingPreset", null),
                new FileLoader2.Preset(AUTODOWNLOAD_TYPE_PHOTO, 1024 * 1024, 1024 * 1024, 1024 * 1024, false));
    }

    public FileLoader2.Preset getCurrentMobilePreset() {
        return mobilePreset;
    }

    public FileLoader2.Preset getCurrentWiFiPreset() {
        return wifiPreset;
    }

    public FileLoader2.Preset getCurrentRoamingPreset() {
        return roamingPreset;
    }

    /** Keeps the three presets; the masks getAutodownloadMask reads follow them. */
    public void saveAutoDownloadSettings() {
        preferences.edit()
                .putString("mobilePreset", mobilePreset.toString())
                .putString("wifiPreset", wifiPreset.toString())
                .putString("roamingPreset", roamingPreset.toString())
                .putInt("mobileMask", mobilePreset.getMask())
                .putInt("wifiMask", wifiPreset.getMask())
                .apply();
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
