package org.welnovel.messenger.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

/**
 * Media and peer data of one account: how often each dialog is written to (its rating, for the
 * list of frequent contacts) and the bot infos received.
 */
public class MediaDataController {

    private static final MediaDataController[] Instance = new MediaDataController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private final SharedPreferences preferences;
    private final HashMap<Integer, TLRPC.BotInfo> botInfos = new HashMap<>();
    private final ArrayList<TLRPC.StickerSetCovered> stickerSets = new ArrayList<>();
    private final HashMap<Long, TLRPC.StickerSetCovered> knownSets = new HashMap<>();
    private final ArrayList<TLRPC.TL_stickerSetCovered> featuredSets = new ArrayList<>();
    private int stickerType;
    private int stickerLoadGeneration;
    private final HashMap<Integer, ArrayList<TLRPC.Document>> recentStickers = new HashMap<>();

    /** The robots offered in the chat attach panel's robot list (RobotListView), and the bots of its attach menu. */
    public final ArrayList<TLRPC.RobotEntry> robots = new ArrayList<>();
    public final ArrayList<TLRPC.User> attachBots = new ArrayList<>();

    /** Recent-sticker list types. */
    public static final int TYPE_MASK = 1;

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
     * Loads the sticker sets installed on this account (their ids are kept on the device), each
     * from the server; stickersDidLoad tells the screens once every set has answered.
     */
    public void loadAllStickerSets() {
        ArrayList<Long> ids = installedIds();
        ArrayList<TLRPC.StickerSetCovered> loaded = new ArrayList<>();
        TLRPC.StickerSetCovered[] answered = new TLRPC.StickerSetCovered[ids.size()];
        int generation = ++stickerLoadGeneration;
        int[] left = {ids.size()};
        if (ids.isEmpty()) {
            onStickerSetsLoaded(loaded);
            return;
        }
        for (int a = 0; a < ids.size(); a++) {
            final int index = a;
            long id = ids.get(a);
            TLRPC.TL_getStickerSet req = new TLRPC.TL_getStickerSet();
            TLRPC.TL_inputStickerSetID input = new TLRPC.TL_inputStickerSetID();
            input.id = id;
            req.stickerset = input;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (generation != stickerLoadGeneration) {
                    return;
                }
                if (response instanceof TLRPC.StickerSetCovered) {
                    answered[index] = (TLRPC.StickerSetCovered) response;
                }
                if (--left[0] == 0) {
                    for (TLRPC.StickerSetCovered set : answered) {
                        if (set != null) {
                            loaded.add(set);
                        }
                    }
                    onStickerSetsLoaded(loaded);
                }
            }));
        }
    }

    private void onStickerSetsLoaded(ArrayList<TLRPC.StickerSetCovered> loaded) {
        stickerSets.clear();
        stickerSets.addAll(loaded);
        for (TLRPC.StickerSetCovered set : loaded) {
            knownSets.put(set.set.id, set);
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersDidLoad, 0);
    }

    /**
     * Type 0 loads the installed sets again (stickersDidLoad), type 2 the sets the store offers
     * (featuredStickersDidLoad, then getStickerSetsList).
     */
    public void loadStickers(int type) {
        if (type != 2) {
            loadAllStickerSets();
            return;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_getFeaturedStickerSets(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.Vector)) {
                return;
            }
            featuredSets.clear();
            for (Object object : ((TLRPC.Vector) response).objects) {
                if (object instanceof TLRPC.TL_stickerSetCovered) {
                    TLRPC.TL_stickerSetCovered set = (TLRPC.TL_stickerSetCovered) object;
                    featuredSets.add(set);
                    knownSets.put(set.set.id, set);
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.featuredStickersDidLoad, stickerType);
        }));
    }

    public void setStickerType(int type) {
        stickerType = type;
    }

    public void resetStickerSets() {
        featuredSets.clear();
    }

    /** The sets the store offers, as the last loadStickers(2) got them. */
    public ArrayList<TLRPC.TL_stickerSetCovered> getStickerSetsList() {
        return featuredSets;
    }

    /** The installed sets in a new order (their ids). */
    public void reorderStickerSets(ArrayList<Long> ids) {
        saveInstalledIds(ids);
        loadAllStickerSets();
    }

    /** The stickers used lately, of a type (TYPE_MASK ...); one list per type, kept while the app runs. */
    public ArrayList<TLRPC.Document> getRecentStickers(int type) {
        ArrayList<TLRPC.Document> list = recentStickers.get(type);
        if (list == null) {
            recentStickers.put(type, list = new ArrayList<>());
        }
        return list;
    }

    /** The installed sets of a type (0, stickers). */
    public ArrayList<TLRPC.StickerSetCovered> getStickerSets(int type) {
        return stickerSets;
    }

    public boolean isStickerPackInstalled(long id) {
        return installedIds().contains(id);
    }

    public boolean isStickerSetInstalled(long id) {
        return isStickerPackInstalled(id);
    }

    /** A set the server answered (installed or looked at), or null. */
    public TLRPC.StickerSetCovered getStickerSetById(long id) {
        return knownSets.get(id);
    }

    public TLRPC.StickerSetCovered getStickerSetByName(String shortName) {
        for (TLRPC.StickerSetCovered set : knownSets.values()) {
            if (set.set.short_name != null && set.set.short_name.equalsIgnoreCase(shortName)) {
                return set;
            }
        }
        return null;
    }

    public TLRPC.TL_stickerSetCovered getStickerSetCovered(long id) {
        TLRPC.StickerSetCovered set = knownSets.get(id);
        return set instanceof TLRPC.TL_stickerSetCovered ? (TLRPC.TL_stickerSetCovered) set : null;
    }

    /**
     * Installs (toggle 1 or 2) or removes (toggle 0) a set on this account; the installed sets are
     * then loaded again and stickersDidLoad and stickerSetInstalled tell the screens.
     */
    public void toggleStickerSet(TLRPC.StickerSet set, int toggle, org.welnovel.ui.ActionBar.BaseFragment fragment, boolean showSettings) {
        if (set == null) {
            return;
        }
        ArrayList<Long> ids = installedIds();
        ids.remove(set.id);
        if (toggle != 0) {
            ids.add(set.id);
        }
        saveInstalledIds(ids);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickerSetInstalled, set.id, toggle != 0);
        loadAllStickerSets();
    }

    public void installStickerSet(TLRPC.StickerSet set, int toggle, org.welnovel.ui.ActionBar.BaseFragment fragment, boolean showSettings) {
        toggleStickerSet(set, toggle, fragment, showSettings);
    }

    private void saveInstalledIds(ArrayList<Long> ids) {
        StringBuilder value = new StringBuilder();
        for (long id : ids) {
            value.append(value.length() == 0 ? "" : ",").append(id);
        }
        preferences.edit().putString("installedStickerSets", value.toString()).apply();
    }

    private ArrayList<Long> installedIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (String id : preferences.getString("installedStickerSets", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
    }

    /** Loads the robots the account has collected from the server; robotListUpdated tells the list to rebuild. */
    public void loadRobots() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new ApiTypes.GetCollectedBotsQuery(""), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof ApiTypes.CollectedBotsList)) {
                return;
            }
            robots.clear();
            ArrayList<TLRPC.User> users = new ArrayList<>();
            for (ApiTypes.CollectedBot bot : ((ApiTypes.CollectedBotsList) response).collectedBots) {
                TLRPC.RobotEntry entry = new TLRPC.RobotEntry();
                entry.peer = new TLRPC.TL_peerUser();
                entry.peer.user_id = bot.bot_id;
                robots.add(entry);
                users.add(bot.user);
            }
            MessagesController.getInstance(currentAccount).putUsers(users, false);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.robotListUpdated);
        }));
    }

    /** Takes the user's robot off the robot list, and off the account's collected bots on the server; robotListUpdated tells the list to rebuild. */
    public void removeRobot(int userId) {
        for (int a = robots.size() - 1; a >= 0; a--) {
            if (robots.get(a).peer != null && robots.get(a).peer.user_id == userId) {
                robots.remove(a);
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(new ApiTypes.BotInstalledRequest(userId, false), (response, error) -> {
        });
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.robotListUpdated);
    }

    /**
     * Drops a user from the frequent contacts (its rating starts again from zero).
     */
    public void removeUser(int userId) {
        preferences.edit().remove("rating_" + userId).apply();
    }

    /**
     * Loads up to count messages of a chat whose media is of the kind type (MediaDataController2),
     * older than maxId, newest first, from the messages the chat keeps on the device (fromCache;
     * the server keeps no media index to search). Posts mediaDidLoad with the chat id, the number
     * found, the messages, classGuid, the type and whether the history ran out.
     */
    public void loadMedia(long dialogId, int count, int maxId, int type, boolean fromCache, int classGuid) {
        Utilities.globalQueue.postRunnable(() -> {
            ArrayList<MessageObject> found = new ArrayList<>();
            int offset = maxId;
            boolean endReached = false;
            while (found.size() < count) {
                TLRPC.TLMessages page = MessagesStorage.getInstance(currentAccount).getMessages(dialogId, 100, offset);
                if (page.messages.isEmpty()) {
                    endReached = true;
                    break;
                }
                for (TLRPC.Message2 message : page.messages) {
                    offset = message.id;
                    if (found.size() < count && MediaDataController2.getMediaType(message) == type) {
                        found.add(new MessageObject(currentAccount, message, false));
                    }
                }
                if (page.messages.size() < 100) {
                    endReached = true;
                    break;
                }
            }
            final boolean end = endReached;
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.mediaDidLoad, dialogId, found.size(), found, classGuid, type, end));
        });
    }

    /**
     * Asks how often each sticker set was used (type 0 or 1 picks the kind the server counts);
     * stickerUsageDidLoad carries the amounts by set id.
     */
    public void loadStickerUsage(int type) {
        org.welnovel.tgnet.TlTypes.GetStickersUsageRequest req = new org.welnovel.tgnet.TlTypes.GetStickersUsageRequest();
        req.inputStickerType = type == 0 ? new org.welnovel.tgnet.TlTypes.InputStickerTypeFirst() : new org.welnovel.tgnet.TlTypes.InputStickerTypeSecond();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof org.welnovel.tgnet.TlTypes.StickerUsageAmounts) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickerUsageDidLoad,
                        ((org.welnovel.tgnet.TlTypes.StickerUsageAmounts) response).stickers);
            }
        }));
    }

    /**
     * The bot's info as kept here (it comes with the bot's full user record): botInfoDidLoad tells
     * it with classGuid; nothing is posted while none is kept.
     */
    public void loadBotInfo(int uid, boolean cache, int classGuid) {
        TLRPC.BotInfo botInfo = botInfos.get(uid);
        if (botInfo != null) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.botInfoDidLoad, botInfo, classGuid);
        }
    }

    /**
     * Counts the chat's messages kept on the device whose media is of the kind type, and posts
     * mediaCountDidLoad with the chat id, the count, classGuid and the type.
     */
    public void loadMediaCounts(long dialogId, int type, int classGuid, boolean fromCache) {
        Utilities.globalQueue.postRunnable(() -> {
            int count = 0;
            int offset = 0;
            while (true) {
                TLRPC.TLMessages page = MessagesStorage.getInstance(currentAccount).getMessages(dialogId, 100, offset);
                for (TLRPC.Message2 message : page.messages) {
                    offset = message.id;
                    if (MediaDataController2.getMediaType(message) == type) {
                        count++;
                    }
                }
                if (page.messages.size() < 100) {
                    break;
                }
            }
            final int total = count;
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.mediaCountDidLoad, dialogId, total, classGuid, type));
        });
    }

    // ------------------------------------------------------------------ the chat's emoji panel

    private final ArrayList<TLRPC.Document> recentGifs = new ArrayList<>();
    private final ArrayList<Long> unreadStickerSets = new ArrayList<>();

    /** The GIFs sent lately, newest first (kept while the app runs). */
    public ArrayList<TLRPC.Document> getRecentDocuments() {
        return recentGifs;
    }

    public void removeRecentGif(TLRPC.Document document) {
        recentGifs.remove(document);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.recentDocumentsDidLoad, true, 0);
    }

    /** Tells the panels to read the recent stickers of a type again (recentDocumentsDidLoad). */
    public void loadRecentStickersSet(int type) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.recentDocumentsDidLoad, false, type);
    }

    /** Tells the panels to read the favourite stickers (type 2) again. */
    public void refreshRecentStickers() {
        loadRecentStickersSet(2);
    }

    /** The ids of the offered packs the user has not looked at yet. */
    public ArrayList<Long> getUnreadStickers() {
        unreadStickerSets.clear();
        for (TLRPC.TL_stickerSetCovered set : featuredSets) {
            if (!isStickerPackInstalled(set.set.id)) {
                unreadStickerSets.add(set.set.id);
            }
        }
        return unreadStickerSets;
    }

    /** The account's settings of the panels. */
    public org.welnovel.messenger.config.AppConfig3 getAppConfig() {
        return org.welnovel.messenger.config.AppConfig3.Companion.getInstance();
    }

    /** Loads the installed (type 0) or offered (type 2) packs; the cache and hash flags change nothing here. */
    public void loadStickers(int type, boolean cache, boolean useHash, boolean force, boolean scheduleIfLoading) {
        loadStickers(type);
    }

    /** A known pack with a sticker for the emoji, or null. */
    public TLRPC.StickerSetCovered getStickerSetByEmoji(String emoji) {
        for (TLRPC.StickerSetCovered set : knownSets.values()) {
            for (int a = 0; set.documents != null && a < set.documents.size(); a++) {
                if (emoji != null && emoji.equals(org.welnovel.messenger.MessageObject.getStickerEmoji(set.documents.get(a)))) {
                    return set;
                }
            }
        }
        return null;
    }
}
