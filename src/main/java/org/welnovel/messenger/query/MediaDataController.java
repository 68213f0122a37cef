package org.welnovel.messenger.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.welnovel.messenger.AppContextHolder;
import org.welnovel.tgnet.TLRPC;

/**
 * Media and peer data of one account: how often each dialog is written to (its rating, for the
 * list of frequent contacts) and the bot infos received.
 */
public class MediaDataController {

    private static final MediaDataController[] Instance = new MediaDataController[5];

    public final int currentAccount;
    private final SharedPreferences preferences;
    private final HashMap<Integer, TLRPC.BotInfo> botInfos = new HashMap<>();

    public static MediaDataController getInstance(int num) {
        MediaDataController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MediaDataController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MediaDataController(num);
                }
            }
        }
        return localInstance;
    }

    private MediaDataController(int num) {
        currentAccount = num;
        preferences = AppContextHolder.getContext().getSharedPreferences(num == 0 ? "peer_ratings" : "peer_ratings" + num, Context.MODE_PRIVATE);
    }

    /**
     * Each message sent to a dialog raises its rating by one.
     */
    public void increasePeerRating(long dialogId) {
        if (dialogId == 0) {
            return;
        }
        String key = "rating_" + dialogId;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    public void putBotInfo(TLRPC.BotInfo botInfo) {
        if (botInfo == null) {
            return;
        }
        botInfos.put(botInfo.user_id, botInfo);
    }

    /**
     * Drops a user from the frequent contacts (its rating starts again from zero).
     */
    public void removeUser(int userId) {
        preferences.edit().remove("rating_" + userId).apply();
    }
}
