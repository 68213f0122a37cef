/*
 * Gives access to the per-account instances of many messenger, config and storage classes for one
 * account index. Each getter first checks that currentAccount is between 0 and 4, then hands that
 * index to the returned class's own getInstance lookup, so each instance is keyed by account and
 * nothing is cached here. Callers must call setCurrentAccount with a valid index before any
 * checked getter, or it throws. Getter names do not follow the returned types, so go by the return
 * type when picking one. Two getters bypass part of this pattern: getUserConfig skips the check,
 * and getStorageController ignores the account.
 */
package org.welnovel.ui.ActionBar;

import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DialogActions;
import org.welnovel.messenger.DownloadController;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLoader2;
import org.welnovel.messenger.LocationHelper;
import org.welnovel.messenger.LtManager;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.NotificationSwitches;
import org.welnovel.messenger.QwManager;
import org.welnovel.messenger.RedPacketManager;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.VoiceToTextController;
import org.welnovel.messenger.ad.AdManager;
import org.welnovel.messenger.config.AppConfig2;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.config.ConfigB;
import org.welnovel.messenger.config.ConfigF;
import org.welnovel.messenger.pwdRp.PwdRpStore;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.query.BotDataStore;
import org.welnovel.messenger.query.DraftController;
import org.welnovel.messenger.query.FolderController;
import org.welnovel.messenger.query.PinnedController;
import org.welnovel.messenger.voip.db.CallRequestDBManager;
import org.welnovel.messenger.wallet.WalletRequestManager;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.moment.db.MomentDatabase;
import org.welnovel.ui.nearby.NearbyManager;

public class AccountInstance {

    /**
     * Starts at -1, which is outside the valid range 0 to 4, so every getter that checks throws
     * until setCurrentAccount stores a valid index.
     */
    public int currentAccount = -1;

    /**
     * Accepts indices 0 through 4 and throws a RuntimeException otherwise; for example, an index
     * of 5 fails with "Wrong account number 5".
     */
    private void checkAccountNumber() {
        if (currentAccount < 0 || currentAccount >= 5) {
            throw new RuntimeException("Wrong account number " + currentAccount + "\n");
        }

    }

    public ConfigF getConfigSettings() {
        checkAccountNumber();
        // getCurrentAccount repeats the range check, so any getter that calls it stays guarded
        // even without its own checkAccountNumber call.
        return ConfigF.Companion.getInstance(getCurrentAccount());
    }

    public LtManager getMessagesController() {
        checkAccountNumber();
        return LtManager.getInstance(getCurrentAccount());
    }

    public NotificationSwitches getLocationController() {
        checkAccountNumber();
        return NotificationSwitches.getInstance(getCurrentAccount());
    }

    public PwdRpStore getContactsBook() {
        checkAccountNumber();
        return PwdRpStore.Companion.getInstance(getCurrentAccount());
    }

    public RedPacketManager getUserController() {
        checkAccountNumber();
        return RedPacketManager.getInstance(getCurrentAccount());
    }

    /**
     * Returns the same per-account MediaDataController instance as getDialogsController.
     */
    public MediaDataController getMediaDataController() {
        checkAccountNumber();
        return MediaDataController.getInstance(getCurrentAccount());
    }

    public QwManager getDownloadController() {
        checkAccountNumber();
        return QwManager.getInstance(getCurrentAccount());
    }

    public SendMessagesHelper getNotificationController() {
        checkAccountNumber();
        return SendMessagesHelper.getInstance(getCurrentAccount());
    }

    public MediaDataController2 getStickersController() {
        checkAccountNumber();
        return MediaDataController2.getInstance(getCurrentAccount());
    }

    public AppConfig3 getPreferencesManager() {
        checkAccountNumber();
        return AppConfig3.Companion.getInstance(getCurrentAccount());
    }

    public DownloadController getChatController() {
        checkAccountNumber();
        return DownloadController.getInstance(getCurrentAccount());
    }

    /**
     * Same lookup as getMediaDataController, so both getters return one shared instance for a
     * given account.
     */
    public MediaDataController getDialogsController() {
        checkAccountNumber();
        return MediaDataController.getInstance(getCurrentAccount());
    }

    public UserConfig getFileLoader() {
        checkAccountNumber();
        return UserConfig.getInstance(getCurrentAccount());
    }

    public CallRequestDBManager getVoipDatabase() {
        checkAccountNumber();
        return CallRequestDBManager.Companion.getInstance(getCurrentAccount());
    }

    public VoiceToTextController getSecurityController() {
        checkAccountNumber();
        return VoiceToTextController.Companion.getInstance(getCurrentAccount());
    }

    public WalletRequestManager getWalletController() {
        checkAccountNumber();
        return WalletRequestManager.Companion.getInstance(getCurrentAccount());
    }

    /**
     * Stores the value without checking it, so an out-of-range index only fails later, at the next
     * checked getter call.
     */
    public void setCurrentAccount(int value) {
        currentAccount = value;
    }

    public org.welnovel.messenger.config.UserConfig getAppConfig() {
        checkAccountNumber();
        return org.welnovel.messenger.config.UserConfig.Companion.getInstance(getCurrentAccount());
    }

    public AdManager getAdController() {
        checkAccountNumber();
        return AdManager.Companion.getInstance(getCurrentAccount());
    }

    public BotDataStore getBotDataStore() {
        checkAccountNumber();
        return BotDataStore.getInstance(getCurrentAccount());
    }

    public org.welnovel.messenger.redpacket.RedPacketManager getRedPacketController() {
        checkAccountNumber();
        return org.welnovel.messenger.redpacket.RedPacketManager.getInstance(getCurrentAccount());
    }

    public ConnectionsManager getConnectionsManager() {
        checkAccountNumber();
        return ConnectionsManager.getInstance(getCurrentAccount());
    }

    public ContactsController getSearchController() {
        checkAccountNumber();
        return ContactsController.getInstance(getCurrentAccount());
    }

    /**
     * Checks the range on every read, so all getters that pass getCurrentAccount() to a lookup are
     * guarded by it.
     */
    public int getCurrentAccount() {
        checkAccountNumber();
        return currentAccount;
    }

    public MomentDatabase getMomentDatabase() {
        checkAccountNumber();
        return MomentDatabase.Companion.getInstance(getCurrentAccount());
    }

    public DialogActions getLocaleController() {
        checkAccountNumber();
        return DialogActions.Companion.getInstance(getCurrentAccount());
    }

    /**
     * Performs no range check and reads the field directly, so with the default -1 or any other
     * stored value, that index goes straight to ConfigB's instance lookup.
     */
    public ConfigB getUserConfig() {
        return ConfigB.Companion.getInstance(currentAccount);
    }

    public FileLoader2 getSmsController() {
        checkAccountNumber();
        return FileLoader2.getInstance(getCurrentAccount());
    }

    public DraftController getDraftController() {
        checkAccountNumber();
        return DraftController.getInstance(getCurrentAccount());
    }

    public FileLoader getSubscriptionController() {
        checkAccountNumber();
        return FileLoader.getInstance(getCurrentAccount());
    }

    /**
     * Returns the global NotificationCenter, which does not depend on the account, but the range
     * check still demands a valid index first.
     */
    public NotificationCenter getStorageController() {
        checkAccountNumber();
        return NotificationCenter.getGlobalInstance();
    }

    public LocationHelper getTopicController() {
        checkAccountNumber();
        return LocationHelper.getInstance(getCurrentAccount());
    }

    public AppConfig2 getLanguageConfig() {
        checkAccountNumber();
        return AppConfig2.Companion.getInstance(getCurrentAccount());
    }

    /**
     * Returns the same per-account NotificationCenter instance as getPhotoController.
     */
    public NotificationCenter getNotificationCenter() {
        checkAccountNumber();
        return NotificationCenter.getInstance(getCurrentAccount());
    }

    public MessagesController getMessageBroker() {
        checkAccountNumber();
        return MessagesController.getInstance(getCurrentAccount());
    }

    public FolderController getFolderController() {
        checkAccountNumber();
        return FolderController.getInstance(getCurrentAccount());
    }

    public PinnedController getPinnedController() {
        checkAccountNumber();
        return PinnedController.getInstance(getCurrentAccount());
    }

    public MessagesStorage getSocketController() {
        checkAccountNumber();
        return MessagesStorage.getInstance(getCurrentAccount());
    }

    public MomentsProtoController getPushController() {
        checkAccountNumber();
        return MomentsProtoController.Companion.getInstance(getCurrentAccount());
    }

    public NearbyManager getNearbyController() {
        checkAccountNumber();
        return NearbyManager.Companion.getInstance(getCurrentAccount());
    }

    /**
     * Same lookup as getNotificationCenter, so both getters return one instance per account.
     */
    public NotificationCenter getPhotoController() {
        checkAccountNumber();
        return NotificationCenter.getInstance(getCurrentAccount());
    }
}
