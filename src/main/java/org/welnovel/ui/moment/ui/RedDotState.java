package org.welnovel.ui.moment.ui;

import org.welnovel.messenger.config.AppConfig3;

/**
 * The red dot on the moments compose button: shown until the user has opened the compose screen
 * once from it; kept per account in the moment preferences.
 */
public class RedDotState {
    private static final String KEY = "composeRedDotVisible";
    private final int account;

    public RedDotState(int account) {
        this.account = account;
    }

    public boolean isRedDotVisible() {
        return AppConfig3.Companion.getInstance(account).getMomentPrefs().getBoolean(KEY, true);
    }

    public void setRedDotVisible(boolean visible) {
        AppConfig3.Companion.getInstance(account).getMomentPrefs().edit().putBoolean(KEY, visible).apply();
    }
}
