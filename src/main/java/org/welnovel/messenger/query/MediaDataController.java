package org.welnovel.messenger.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.ConnectionsManager;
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
    private final ArrayList<TLRPC.StickerSetCovered> stickerSets = new ArrayList<>();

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
    /**
     * Loads the sticker sets installed on this account (their ids are kept on the device), each
     * from the server; stickersDidLoad tells the screens once every set has answered.
     */
    public void loadAllStickerSets() {
        ArrayList<Long> ids = new ArrayList<>();
        for (String id : preferences.getString("installedStickerSets", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.parseLong(id));
            }
        }
        ArrayList<TLRPC.StickerSetCovered> loaded = new ArrayList<>();
        int[] left = {ids.size()};
        if (ids.isEmpty()) {
            onStickerSetsLoaded(loaded);
            return;
        }
        for (long id : ids) {
            TLRPC.TL_getStickerSet req = new TLRPC.TL_getStickerSet();
            TLRPC.TL_inputStickerSetID input = new TLRPC.TL_inputStickerSetID();
            input.id = id;
            req.stickerset = input;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.StickerSetCovered) {
                    loaded.add((TLRPC.StickerSetCovered) response);
                }
                if (--left[0] == 0) {
                    onStickerSetsLoaded(loaded);
                }
            }));
        }
    }

    private void onStickerSetsLoaded(ArrayList<TLRPC.StickerSetCovered> loaded) {
        stickerSets.clear();
        stickerSets.addAll(loaded);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersDidLoad);
    }

    public void removeUser(int userId) {
        preferences.edit().remove("rating_" + userId).apply();
    }
}
