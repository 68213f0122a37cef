package org.welnovel.messenger;

import org.welnovel.messenger.ad.AdManager;
import org.welnovel.messenger.config.AccountConfig;
import org.welnovel.messenger.config.AccountSettings;
import org.welnovel.messenger.config.AppConfig2;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.config.UserSettings;
import org.welnovel.messenger.pwdRp.PwdRpStore;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.query.QueryCache;
import org.welnovel.messenger.query.QueryHandler;
import org.welnovel.messenger.query.QueryInfoStore;
import org.welnovel.messenger.query.QueryLoader;
import org.welnovel.messenger.query.QueryStore;
import org.welnovel.messenger.redpacket.RedPacketManager;
import org.welnovel.messenger.voip.db.CallRequestDBManager;
import org.welnovel.messenger.wallet.WalletRequestManager;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.moment.db.MomentDatabase;
import org.welnovel.ui.nearby.NearbyManager;

/**
 * Gives access to the managers of one account.
 */
public class AccountInstanceHolder {

    /**
     * Every getter except getGlobalNotificationCenter looks up its manager by this id on each
     * call. Nothing is cached here, so assigning this public field sends later calls to another
     * account's managers.
     */
    public int accountId;

    public AccountInstanceHolder(int accountId) {
        this.accountId = accountId;
    }

    /**
     * Kotlin-side singletons are reached through their Companion, but the lookup is still keyed by
     * accountId like the rest.
     */
    public PwdRpStore getPwdRpStore() {
        return PwdRpStore.Companion.getInstance(accountId);
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(accountId);
    }

    public QueryInfoStore getQueryInfoStore() {
        return QueryInfoStore.getInstance(accountId);
    }

    public StateManager getStateManager() {
        return StateManager.getInstance(accountId);
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(accountId);
    }

    public MediaDataController2 getMediaDataController2() {
        return MediaDataController2.getInstance(accountId);
    }

    /**
     * Despite the name, this returns the instance for accountId, not one shared by all accounts.
     */
    public AppConfig3 getGlobalConfig() {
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
     * The getter names here and in getWalletStore and getMomentStore differ from the returned
     * types; search by type when tracing callers.
     */
    public CallRequestDBManager getVoipDbStore() {
        return CallRequestDBManager.Companion.getInstance(accountId);
    }

    public WalletRequestManager getWalletStore() {
        return WalletRequestManager.Companion.getInstance(accountId);
    }

    public UserSettings getUserSettings() {
        return UserSettings.Companion.getInstance(accountId);
    }

    public AdManager getAdManager() {
        return AdManager.Companion.getInstance(accountId);
    }

    public QueryStore getQueryStore() {
        return QueryStore.getInstance(accountId);
    }

    public RedPacketManager getRedPacketManager() {
        return RedPacketManager.getInstance(accountId);
    }

    public ConnectionsManager getConnections() {
        return ConnectionsManager.getInstance(accountId);
    }

    public ContactsController getContactsController() {
        return ContactsController.getInstance(accountId);
    }

    public int getAccountId() {
        return accountId;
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

    public QueryCache getQueryCache() {
        return QueryCache.getInstance(accountId);
    }

    public FileLoader getFileLoader() {
        return FileLoader.getInstance(accountId);
    }

    /**
     * Ignores accountId: every holder gets the same shared center, unlike getNotificationCenter.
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

    public QueryLoader getQueryLoader() {
        return QueryLoader.getInstance(accountId);
    }

    public QueryHandler getQueryHandler() {
        return QueryHandler.getInstance(accountId);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(accountId);
    }

    public MomentsProtoController getMomentsProtoController() {
        return MomentsProtoController.Companion.getInstance(accountId);
    }

    public NearbyManager getNearbyManager() {
        return NearbyManager.Companion.getInstance(accountId);
    }

    /**
     * Per-account center; observers registered here miss events posted on the global one, and the
     * reverse.
     */
    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(accountId);
    }

    public AccountSettings getAccountSettings() {
        return AccountSettings.Companion.getInstance(accountId);
    }

    public CacheManager getCacheManager() {
        return CacheManager.getInstance(accountId);
    }

    public NotificationSwitches getNotificationSwitches() {
        return NotificationSwitches.getInstance(accountId);
    }
}
