/*
 * Hands out one account's managers by passing the stored account index to each manager's static
 * getInstance on every call, caching nothing itself. Most getters are one-line lookups keyed by
 * accountId. getGlobalNotificationCenter is the exception: it ignores the index. A few getters are
 * second names for others, so different names can return the same object. The only state is the
 * account index, so two holders with the same index reach the same managers.
 */
package org.welnovel.messenger;

import org.welnovel.messenger.config.AccountConfig;
import org.welnovel.messenger.config.AccountSettings;
import org.welnovel.messenger.config.AppConfig2;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.config.ConfigE;
import org.welnovel.messenger.config.UserSettings;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.voip.db.CallRequestDBManager;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.moment.db.MomentDatabase;

/**
 * Gives access to the managers of one account.
 */
public class AccountInstanceHolder {

    /**
     * Public and writable, so changing it after construction redirects every later getter that
     * passes accountId to the other account's managers. The next call looks the manager up again.
     */
    public int accountId;

    /**
     * No range check is made here; each manager's getInstance receives the value as given.
     */
    public AccountInstanceHolder(int accountId) {
        this.accountId = accountId;
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(accountId);
    }

    /**
     * Returns the instance for accountId, not one shared by all accounts.
     */
    public AppConfig3 getAccountAppConfig() {
        return AppConfig3.Companion.getInstance(accountId);
    }

    public DownloadController getDownloadController() {
        return DownloadController.getInstance(accountId);
    }

    public MediaDataController getMediaDataController() {
        return MediaDataController.getInstance(accountId);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(accountId);
    }

    /**
     * The getter names here and in getMomentStore differ from the returned
     * types; search by type when tracing callers.
     */
    public CallRequestDBManager getVoipDbStore() {
        return CallRequestDBManager.Companion.getInstance(accountId);
    }

    public UserSettings getUserSettings() {
        return UserSettings.Companion.getInstance(accountId);
    }

    public ConnectionsManager getConnections() {
        return ConnectionsManager.getInstance(accountId);
    }

    public ContactsController getContactsController() {
        return ContactsController.getInstance(accountId);
    }

    /**
     * Same value as getCurrentAccount and the public field; all three names read one int.
     */
    public int getAccountId() {
        return accountId;
    }

    /** The account id under the name the Kotlin managers read it by. */
    public int getCurrentAccount() {
        return accountId;
    }

    /**
     * Delegates to getConnections, so both names return the same ConnectionsManager for this
     * account.
     */
    public ConnectionsManager getConnectionsManager() {
        return getConnections();
    }

    public MomentDatabase getMomentStore() {
        return MomentDatabase.Companion.getInstance(accountId);
    }

    public AccountConfig getAccountConfig() {
        return AccountConfig.Companion.getInstance(accountId);
    }

    public FileLoader2 getFileLoader2() {
        return FileLoader2.getInstance(accountId);
    }

    public FileLoader getFileLoader() {
        return FileLoader.getInstance(accountId);
    }

    /**
     * Returns the one global center no matter what accountId holds. Use getNotificationCenter for
     * the center scoped to this account.
     */
    public NotificationCenter getGlobalNotificationCenter() {
        return NotificationCenter.getGlobalInstance();
    }

    public LocationHelper getLocationHelper() {
        return LocationHelper.getInstance(accountId);
    }

    public AppConfig2 getAppConfig2() {
        return AppConfig2.Companion.getInstance(accountId);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(accountId);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(accountId);
    }

    public MomentsProtoController getMomentsProtoController() {
        return MomentsProtoController.Companion.getInstance(accountId);
    }

    /**
     * Keyed by accountId, so observers added here are separate from those on the global center.
     * getMessagesControllerForAccount returns this same object.
     */
    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(accountId);
    }

    public AccountSettings getAccountSettings() {
        return AccountSettings.Companion.getInstance(accountId);
    }

    public ConfigE getConfigE() {
        return ConfigE.Companion.getInstance(accountId);
    }

    public QyManager getQyManager() {
        return QyManager.getInstance(accountId);
    }

    /** The account's notification center, under the name its posters use. */
    public NotificationCenter getMessagesControllerForAccount() {
        return getNotificationCenter();
    }

    public NotificationSwitches getNotificationSwitches() {
        return NotificationSwitches.getInstance(accountId);
    }

    public SecretChatHelper getSecretChatHelper() {
        return SecretChatHelper.getInstance(accountId);
    }

    public NotificationsController getNotificationsController() {
        return NotificationsController.getInstance(accountId);
    }
}
