/*
 * Holds an account's five privacy switches both as public fields and in that account's main
 * preferences. A setter updates its field and stores the value immediately. The two lookup setters
 * also post a change notification on the calling thread. requestSettings refreshes every field
 * from storage and then posts privacySettingsLoaded through the UI thread; reset wipes the stored
 * keys before doing the same.
 */
package org.welnovel.messenger.config;

import android.content.SharedPreferences;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;

/**
 * An account's privacy switches (found by username or phone, recommended as a friend, business
 * card in chats, sensitive-content filter off), kept in the account's preferences. The load
 * methods read a switch into its field; a setter keeps the new value.
 */
public class PrivacyConfig {

    /**
     * One slot per account. An account below 0, or at or beyond MAX_ACCOUNT_COUNT, throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final PrivacyConfig[] instances = new PrivacyConfig[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Synchronized, so two threads asking for the same account at once get the same object.
     */
    public static synchronized PrivacyConfig getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new PrivacyConfig(account);
        }
        return instances[account];
    }

    private final int account;

    /**
     * These field defaults match the defaults the load methods pass, so a new object agrees with
     * storage that has no keys yet.
     */
    public boolean lookupByUsername = true;
    public boolean lookupByPhone = true;
    public boolean recommendFriend = true;
    public boolean sendBusinessCard = true;
    public boolean closeSensitiveFilter;

    private PrivacyConfig(int account) {
        this.account = account;
    }

    /**
     * Account 0 reads "mainconfig", account 1 reads "mainconfig1", and so on, following
     * AppConfig3's naming.
     */
    private SharedPreferences preferences() {
        return AppConfig3.Companion.getInstance(account).getPreferences();
    }

    /**
     * apply updates the in-memory store at once and writes to disk in the background, so a load
     * right after sees the new value.
     */
    private void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void loadLookupByUsername() {
        lookupByUsername = preferences().getBoolean("privacyLookupByUsername", true);
    }

    public void loadLookupByPhone() {
        lookupByPhone = preferences().getBoolean("privacyLookupByPhone", true);
    }

    public void loadRecommendFriend() {
        recommendFriend = preferences().getBoolean("privacyRecommendFriend", true);
    }

    public void loadSendBusinessCard() {
        sendBusinessCard = preferences().getBoolean("privacySendBusinessCard", true);
    }

    public void loadCloseSensitiveFilter() {
        closeSensitiveFilter = preferences().getBoolean("privacyCloseSensitiveFilter", false);
    }

    public void setLookupByUsername(boolean value) {
        lookupByUsername = value;
        put("privacyLookupByUsername", value);
        // Posted directly, so observers run on whichever thread called the setter.
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.usernameLookupChanged);
    }

    public void setLookupByPhone(boolean value) {
        lookupByPhone = value;
        put("privacyLookupByPhone", value);
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.phoneLookupChanged);
    }

    /**
     * Unlike the two lookup setters, this and the remaining setters post no notification.
     */
    public void setRecommendFriend(boolean value) {
        recommendFriend = value;
        put("privacyRecommendFriend", value);
    }

    public void setSendBusinessCard(boolean value) {
        sendBusinessCard = value;
        put("privacySendBusinessCard", value);
    }

    public void setCloseSensitiveFilter(boolean value) {
        closeSensitiveFilter = value;
        put("privacyCloseSensitiveFilter", value);
    }

    /** Drops the switches the account kept (on its log-out): they read as their defaults again. */
    public void reset() {
        // All five keys are removed in one edit, so no later read sees some of them gone and
        // others still there.
        preferences().edit().remove("privacyLookupByUsername").remove("privacyLookupByPhone").remove("privacyRecommendFriend")
                .remove("privacySendBusinessCard").remove("privacyCloseSensitiveFilter").apply();
        // Reloads the fields so they drop back to their defaults, and tells the screens.
        requestSettings();
    }

    /** Reads every switch again and tells the screens (privacySettingsLoaded) on the UI thread. */
    public void requestSettings() {
        loadLookupByUsername();
        loadLookupByPhone();
        loadRecommendFriend();
        loadSendBusinessCard();
        loadCloseSensitiveFilter();
        // The fields are read on the calling thread; only the notification is moved to the UI
        // thread.
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.privacySettingsLoaded));
    }
}
