package org.welnovel.messenger;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;

/**
 * An account's security state for the account-security screen: how many devices are signed in
 * (asked from the server, kept in the account's preferences), whether signing in on several
 * devices is allowed, and the app passcode (set: the screen locks the app when it opens).
 */
public class SecurityController {

    private static final SecurityController[] instances = new SecurityController[UserConfig.MAX_ACCOUNT_COUNT];

    public static synchronized SecurityController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new SecurityController(account);
        }
        return instances[account];
    }

    private final int account;
    private int deviceCount = -1;
    private boolean multiDeviceLogin = true;
    private boolean refreshing;

    private SecurityController(int account) {
        this.account = account;
        reload();
    }

    private SharedPreferences preferences() {
        return AppConfig3.Companion.getInstance(account).getPreferences();
    }

    /** Reads the kept device count and the multi-device switch again. */
    public void reload() {
        SharedPreferences preferences = preferences();
        deviceCount = preferences.getInt("authorizationsNum", -1);
        multiDeviceLogin = preferences.getBoolean("allowMultiDeviceLogin", true);
    }

    /** The number of devices signed in to the account, -1 while not known. */
    public int getDeviceCount() {
        return deviceCount;
    }

    /** Asks the server how many devices are signed in; the answer is kept and DEVICE_COUNT_UPDATED posted. */
    public void refreshState() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        ConnectionsManager.getInstance(account).sendRequest(new ApiTypes.GetAuthorizationsCount(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            refreshing = false;
            if (error == null && response instanceof ApiTypes.AuthorizationsCount) {
                deviceCount = ((ApiTypes.AuthorizationsCount) response).number;
                preferences().edit().putInt("authorizationsNum", deviceCount).apply();
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.DEVICE_COUNT_UPDATED);
            }
        }));
    }

    public boolean isMultiDeviceLogin() {
        return multiDeviceLogin;
    }

    /** Keeps the multi-device switch and tells the screens (MULTI_DEVICE_UPDATED). */
    public void setMultiDeviceLogin(boolean allow) {
        multiDeviceLogin = allow;
        preferences().edit().putBoolean("allowMultiDeviceLogin", allow).apply();
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.MULTI_DEVICE_UPDATED);
    }

    /** Whether an app passcode is set. */
    public boolean isPasscodeEnabled() {
        return !TextUtils.isEmpty(preferences().getString("passcodeHash", null));
    }

    /** Sets the app passcode (kept as its SHA-256 hash), or removes it for null. */
    public void setPasscode(String passcode) {
        if (passcode == null) {
            preferences().edit().remove("passcodeHash").remove("appLocked").apply();
        } else {
            preferences().edit().putString("passcodeHash", Utilities.bytesToHex(Utilities.computeSHA256(passcode.getBytes()))).apply();
        }
    }

    /** Locks the app behind its passcode (lockStateChanged tells the screens). */
    public void lockApp() {
        if (!isPasscodeEnabled()) {
            return;
        }
        preferences().edit().putBoolean("appLocked", true).apply();
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.lockStateChanged, true);
    }

    /**
     * Where the two-step screen can send its codes: asks for the account's login settings
     * (MessagesController.loadBindInfo), keeps them in UserConfig.passwordSettings (the screen reads
     * the bound e-mail there) and posts keyStatusLoaded with whether the phone is bound and whether
     * an e-mail is bound (from the answer, else from the settings kept before).
     */
    public void checkKeyStatus() {
        MessagesController.getInstance(account).loadBindInfo(0, result -> {
            UserConfig userConfig = UserConfig.getInstance(account);
            if (result != null && result.length > 0 && result[0] instanceof ApiTypes.PasswordSettings) {
                userConfig.passwordSettings = (ApiTypes.PasswordSettings) result[0];
            }
            boolean emailBound = userConfig.passwordSettings != null && !TextUtils.isEmpty(userConfig.passwordSettings.email);
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.keyStatusLoaded, userConfig.isPhoneBound(), emailBound);
        });
    }
}
