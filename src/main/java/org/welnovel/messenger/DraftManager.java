package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The moment composer's draft of one account: the JSON the composer writes when the user keeps
 * an unsent moment, read back when it opens again. An empty string means no draft.
 */
public class DraftManager {

    private static final String KEY = "momentDraft";
    private static final DraftManager[] instances = new DraftManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int account;

    private DraftManager(int account) {
        this.account = account;
    }

    public static synchronized DraftManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new DraftManager(account);
        }
        return instances[account];
    }

    private SharedPreferences preferences() {
        return AppContextHolder.getContext().getSharedPreferences(KEY + account, Context.MODE_PRIVATE);
    }

    public String getDraft() {
        return preferences().getString(KEY, "");
    }

    public void saveDraft(String draft) {
        preferences().edit().putString(KEY, draft).apply();
    }

    public void clearDraft() {
        preferences().edit().remove(KEY).apply();
    }
}
