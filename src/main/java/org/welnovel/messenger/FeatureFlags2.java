package org.welnovel.messenger;

import android.content.Context;

/**
 * Which animations and effects are on: a bit mask in the global settings ("liteMode"), all on
 * unless the user turns some off.
 */
public final class FeatureFlags2 {

    private FeatureFlags2() {
    }

    public static boolean isEnabled(int flags) {
        Context context = AppContextHolder.getContext();
        int mask = context == null ? -1 : context.getSharedPreferences("mainconfig_global", Context.MODE_PRIVATE).getInt("liteMode", -1);
        return (mask & flags) == flags;
    }
}
