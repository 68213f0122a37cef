package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.TLRPC;
import android.util.SparseArray;

import java.util.ArrayList;

import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.TLRPC;

/**
 * The signed-in user of one account slot (five slots), kept in the slot's SharedPreferences
 * ("userconfig", "userconfig1" ...). The selected slot and the lock mode are global.
 */
public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 5;
    public static final int DEFAULT_ACCOUNT = 0;

    public static int selectedAccount;
    public static boolean lockMode;

    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    private final Object sync = new Object();
    private final int currentAccount;
    private boolean configLoaded;

    public int clientUserId;
    public int contactsSavedCount;
    public int lastContactsSyncTime;
    public boolean gameGroupEnabled;
    /** Whether the account's wallet is open for use: it has its pay password (from the wallet's main info). */
    public boolean walletActivated;
    /** The account's password settings (bound e-mail) as last loaded. */
    public ApiTypes.PasswordSettings passwordSettings;
    private boolean hasAvatar;
    private TLRPC.User currentUser;
    /** Per folder: the top message id, date and peer id where the next page of dialogs starts. */
    private final SparseArray<int[]> dialogLoadOffsets = new SparseArray<>();

    public static UserConfig getInstance() {
        return getInstance(selectedAccount);
    }

    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    public UserConfig(int instance) {
        currentAccount = instance;
    }

    public static int getSelectedAccount() {
        return selectedAccount;
    }

    /** The slots with a signed-in user, in slot order. */
    public static ArrayList<Integer> getActivatedAccounts() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (getInstance(a).isClientActivated()) {
                result.add(a);
            }
        }
        return result;
    }

    public static ArrayList<Integer> getActiveAccounts() {
        return getActivatedAccounts();
    }

    /** The first slot without a user, -1 when all five are used. */
    public static int getFreeAccountIndex() {
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (!getInstance(a).isClientActivated()) {
                return a;
            }
        }
        return -1;
    }

    public static int activeAccountIndex() {
        return getFreeAccountIndex();
    }

    private static SharedPreferences globalPreferences() {
        return AppContextHolder.getContext().getSharedPreferences("userconfig_global", Context.MODE_PRIVATE);
    }

    public static boolean isLockEnabled() {
        return globalPreferences().getBoolean("lockEnabled", false);
    }

    public boolean isLocked() {
        return isLockEnabled() && lockMode;
    }

    private SharedPreferences getPreferences() {
        return AppContextHolder.getContext().getSharedPreferences(currentAccount == 0 ? "userconfig" : "userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    public void loadConfig() {
        synchronized (sync) {
            if (configLoaded) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            if (currentAccount == 0) {
                selectedAccount = globalPreferences().getInt("selectedAccount", 0);
                lockMode = globalPreferences().getBoolean("lockMode", false);
            }
            clientUserId = preferences.getInt("clientUserId", 0);
            contactsSavedCount = preferences.getInt("contactsSavedCount", 0);
            lastContactsSyncTime = preferences.getInt("lastContactsSyncTime", (int) (System.currentTimeMillis() / 1000) - 23 * 60 * 60);
            gameGroupEnabled = preferences.getBoolean("gameGroupEnabled", false);
            walletActivated = preferences.getBoolean("walletActivated", false);
            hasAvatar = preferences.getBoolean("hasAvatar", false);
            String user = preferences.getString("user", null);
            if (user != null) {
                try {
                    ByteStream data = new ByteStream(Base64.decode(user, Base64.DEFAULT));
                    currentUser = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                    data.release();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            if (currentUser != null) {
                clientUserId = currentUser.id;
            }
            configLoaded = true;
        }
    }

    public void saveConfig() {
        saveConfig(false);
    }

    public void saveConfig(boolean withFile) {
        synchronized (sync) {
            if (currentAccount == 0) {
                globalPreferences().edit().putInt("selectedAccount", selectedAccount).putBoolean("lockMode", lockMode).apply();
            }
            SharedPreferences.Editor editor = getPreferences().edit()
                    .putInt("clientUserId", clientUserId)
                    .putInt("contactsSavedCount", contactsSavedCount)
                    .putInt("lastContactsSyncTime", lastContactsSyncTime)
                    .putBoolean("gameGroupEnabled", gameGroupEnabled)
                    .putBoolean("walletActivated", walletActivated)
                    .putBoolean("hasAvatar", hasAvatar);
            if (currentUser != null) {
                ByteStream data = new ByteStream();
                currentUser.serializeToStream(data);
                editor.putString("user", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT));
            } else {
                editor.remove("user");
            }
            for (int a = 0; a < dialogLoadOffsets.size(); a++) {
                int[] offsets = dialogLoadOffsets.valueAt(a);
                for (int b = 0; b < offsets.length; b++) {
                    editor.putInt("dialogsLoadOffset" + dialogLoadOffsets.keyAt(a) + "_" + b, offsets[b]);
                }
            }
            editor.apply();
        }
    }

    /** The account's auto-delete time for the messages of new chats, in minutes (0: off). */
    public int getAutoDeleteMinutes() {
        return getPreferences().getInt("autoDeleteMinutes", 0);
    }

    public void setAutoDeleteMinutes(int minutes) {
        getPreferences().edit().putInt("autoDeleteMinutes", minutes).apply();
    }

    public boolean isClientActivated() {
        synchronized (sync) {
            loadConfig();
            return clientUserId != 0;
        }
    }

    public boolean isWalletActivated() {
        synchronized (sync) {
            loadConfig();
            return walletActivated;
        }
    }

    /**
     * Whether this account has a Web3 wallet (the server's URL config names its address), handed to
     * the callback; a scanned pay code is then opened in that wallet, else paid here.
     */
    public void checkWalletCreated(java.util.function.Consumer<Boolean> callback) {
        callback.accept(MessagesController.getInstance(currentAccount).isWeb3Enabled());
    }

    /** The account's wallet: one wallet an account, known by the account's user id. */
    public int getCurrentWalletId() {
        return getClientUserId();
    }

    /** Kept from each main info of the wallet: its pay password is set or not. */
    public void setWalletActivated(boolean activated) {
        synchronized (sync) {
            loadConfig();
            if (walletActivated != activated) {
                walletActivated = activated;
                saveConfig();
            }
        }
    }

    public int getClientUserId() {
        synchronized (sync) {
            loadConfig();
            return clientUserId;
        }
    }

    /**
     * Where the next page of a folder's dialogs starts (top message id, date, peer id); the array
     * is the stored one, changed in place and kept by saveConfig. Integer.MAX_VALUE as the id marks
     * a folder loaded to its end.
     */
    public int[] getDialogLoadOffsets(int folderId) {
        synchronized (sync) {
            int[] offsets = dialogLoadOffsets.get(folderId);
            if (offsets == null) {
                SharedPreferences preferences = getPreferences();
                offsets = new int[3];
                for (int a = 0; a < offsets.length; a++) {
                    offsets[a] = preferences.getInt("dialogsLoadOffset" + folderId + "_" + a, 0);
                }
                dialogLoadOffsets.put(folderId, offsets);
            }
            return offsets;
        }
    }

    public int getUserId() {
        return getClientUserId();
    }

    public int getCurrentUserId() {
        return getClientUserId();
    }

    public int getSelfId() {
        return getClientUserId();
    }

    public boolean isCurrentUserId(long userId) {
        return userId != 0 && userId == getClientUserId();
    }

    public TLRPC.User getCurrentUser() {
        synchronized (sync) {
            loadConfig();
            return currentUser;
        }
    }

    /** Signs the user in on this slot (or out, with null); call saveConfig to keep it. */
    public void setCurrentUser(TLRPC.User user) {
        synchronized (sync) {
            currentUser = user;
            clientUserId = user != null ? user.id : 0;
        }
    }

    public boolean isCurrentUser(TLRPC.User user) {
        return user != null && isCurrentUserId(user.id);
    }

    public boolean isCurrentUser(long userId) {
        return isCurrentUserId(userId);
    }

    public boolean isContact(TLRPC.User user) {
        return user != null && (user.contact || user.mutual_contact);
    }

    public boolean isPhoneBound() {
        TLRPC.User user = getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.phone);
    }

    public boolean hasUsername() {
        TLRPC.User user = getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.username);
    }

    public void setHasAvatar(boolean value) {
        hasAvatar = value;
        saveConfig(false);
    }

    /** The server's time now, in seconds. */
    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** An account signed in without a phone number or a username. */
    /** The emoji status the signed-in user has set; null for none. */
    public ApiTypes.EmojiStatusItem getEmojiStatus() {
        TLRPC.User user = getCurrentUser();
        TLRPC.MessageStatus status = user != null ? user.status : null;
        return status instanceof ApiTypes.EmojiStatusItem ? (ApiTypes.EmojiStatusItem) status : null;
    }

    /** Whether the server announces changes of the user's own status (MessagesController.checkStatusNotifyEnabled keeps it). */
    public boolean statusNotifyEnabled;

    /** The announcement of one's status changes can be closed only while the server makes it. */
    public boolean canCloseStatusNotify() {
        return statusNotifyEnabled;
    }

    public boolean isGuestMode() {
        return !isPhoneBound() && !hasUsername();
    }

    /** Registers the device's push token (kept since it was issued) with the server again. */
    public void refreshToken() {
        SharedPreferences preferences = AppContextHolder.getContext().getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        MessagesController.registerPushToken(preferences.getString("pushToken", null), preferences.getInt("pushType", 0));
    }

    /** Which client posts: the device and its system, sent along with a moment. */
    public String getClientInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE;
    }
}
